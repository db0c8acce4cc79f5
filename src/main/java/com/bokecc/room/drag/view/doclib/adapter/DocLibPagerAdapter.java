/*
 * Serves a fixed list of ProgressDialogFragment pages to a ViewPager by index.
 */
package com.bokecc.room.drag.view.doclib.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bokecc.room.drag.view.doclib.ProgressDialogFragment;

import java.util.ArrayList;

/**
 * The library's tabs, one fragment a page. The pager tells each tab whether the user sees it
 * (setUserVisibleHint), which the tabs' refresh relies on.
 */
public class DocLibPagerAdapter extends FragmentPagerAdapter {

    private final ArrayList<ProgressDialogFragment> fragments;

    public DocLibPagerAdapter(FragmentManager fm, ArrayList<ProgressDialogFragment> fragments) {
        // With this behavior, pages off screen are resumed too, and only setUserVisibleHint tells
        // them apart.
        super(fm, BEHAVIOR_SET_USER_VISIBLE_HINT);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        // Returns the same instance each time. The pager asks for a page only when its position
        // has no fragment yet.
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
