/*
 * Builds one equal-width TextView per title. A tap passes the tab's index to
 * ViewPager.setCurrentItem, and the pager's page-change callback marks the tab at that index as
 * selected, which TAB_COLORS turns into its colour. setViewPager must run before setCurrentTab,
 * because viewPager is null until then.
 */
package com.bokecc.room.drag.view.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * The tab strip of a ViewPager: one title a page, side by side. Tapping a title shows its page;
 * the title of the page shown is selected.
 */
public class SlidingTabLayout extends LinearLayout {

    /** The shown page's title in blue, the others in grey. */
    private static final ColorStateList TAB_COLORS = new ColorStateList(
            new int[][]{{android.R.attr.state_selected}, {}}, new int[]{0xFF1E88E5, 0xFF666666});

    private ViewPager viewPager;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager viewPager, ArrayList<String> titles) {
        this.viewPager = viewPager;
        // Rebuilds the strip from titles; child i stands for page i, which selectTab relies on.
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextColor(TAB_COLORS);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    setCurrentTab(position);
                }
            });
            // A width of 0 with weight 1 splits the strip's width evenly among the tabs.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // Sets the first selection, because the listener fires only on later page changes.
        selectTab(viewPager.getCurrentItem());
    }

    public void setCurrentTab(int position) {
        viewPager.setCurrentItem(position);
    }

    private void selectTab(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // A position outside the tabs' range leaves every tab unselected.
            getChildAt(i).setSelected(i == position);
        }
    }
}
