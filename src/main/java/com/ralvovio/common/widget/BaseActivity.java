/*
 * Base activity that sets up an optional toolbar, hides the keyboard on request and indexes
 * attached BaseFragment instances by their tag. After inflation, setContentView adopts the toolbar
 * as the support action bar and routes its navigation click to finish by default. onAttachFragment
 * fills a two-level sparse map keyed by parent id and index, and onDestroy drops both maps.
 */
package com.ralvovio.common.widget;

import android.os.Bundle;
import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.ralvovio.demo.CollectionUtil;
import com.ralvovio.demo.CommonUtils;
import com.ralvovio.demo.PlusIds;

public class BaseActivity extends AppCompatActivity {

    protected Toolbar toolbar;

    /**
     * Maps parent id to index to fragment; it is built lazily from tags of the form
     * "parentId:index".
     */
    private SparseArray<SparseArray<BaseFragment>> fragmentCache;
    private SparseIntArray tagIndexes;

    public void hideSoftInput() {
        if (CommonUtils.isActivityAlive(self())) {
            // The keyboard is toggled only when a focused view exists and is an EditText.
            if (getCurrentFocus() == null) {
                return;
            }
            View focusedView = getCurrentFocus();
            if (focusedView instanceof EditText)
                CommonUtils.toggleSoftInput(getCurrentFocus(), false);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (!BaseFragment.class.isInstance(fragment)) {
            return;
        }

        //缓存 parentId & childId
        if (fragment.getTag() != null) {
            // A tag such as "12:3" gives parentId 12 and index 3; tags without a colon, or whose
            // parent id does not convert to a positive number, are ignored.
            String[] tags = fragment.getTag().split(":");
            if (tags.length > 1) {
                int parentId = CollectionUtil.toInt(tags[0]);
                if (parentId > 0) {
                    int index = CollectionUtil.toInt(tags[1]);
                    if (fragmentCache == null) {
                        fragmentCache = new SparseArray<>();
                    }
                    SparseArray<BaseFragment> child = fragmentCache.get(parentId);
                    if (fragmentCache.get(parentId) == null) {
                        child = new SparseArray<>();
                        fragmentCache.put(parentId, child);
                    }
                    // Only the first fragment attached for a slot is kept; a later one with the
                    // same tag leaves the entry unchanged.
                    if (child.get(index) == null) {
                        child.put(index, (BaseFragment) fragment);
                    }
                }
            }
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (fragmentCache != null) {
            fragmentCache.clear();
            fragmentCache = null;
        }
        if (tagIndexes != null) {
            tagIndexes.clear();
            tagIndexes = null;
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);

        // The toolbar is adopted only when the view with that id is a Toolbar; otherwise toolbar
        // stays null and setToolbarTitle does nothing.
        if (findViewById(PlusIds.toolbar) instanceof Toolbar) {
            toolbar = findViewById(PlusIds.toolbar);
        }

        if (toolbar != null) {
            setSupportActionBar(toolbar);
            toolbar.setNavigationOnClickListener(createNavigationListener());
        }
    }

    protected View.OnClickListener createNavigationListener() {
        return this::onBackClick;
    }

    private void onBackClick(View view) {
        finish();
    }

    protected void setToolbarTitle(String title) {
        if (toolbar != null) {
            toolbar.setTitle(title);
            getSupportActionBar().setTitle(title);
        }
    }

    protected BaseActivity self() {
        return this;
    }
}
