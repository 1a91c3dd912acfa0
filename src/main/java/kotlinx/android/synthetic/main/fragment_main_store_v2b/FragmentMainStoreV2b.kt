package kotlinx.android.synthetic.main.fragment_main_store_v2b

import androidx.fragment.app.Fragment
import com.ralvovio.demo.R
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView

/** The views of layout fragment_main_store_v2b that its fragment names. */
val Fragment.recycler: PlusDefaultRecyclerView
    get() = requireView().findViewById(R.id.recycler)
