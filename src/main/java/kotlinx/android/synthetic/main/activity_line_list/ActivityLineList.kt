package kotlinx.android.synthetic.main.activity_line_list

import android.app.Activity
import com.ralvovio.demo.R
import com.ralvovio.demo.widget.plus.PlusDefaultRecyclerView

/** The views of layout activity_line_list that its activity names. */
val Activity.recycler: PlusDefaultRecyclerView
    get() = findViewById(R.id.recycler)
