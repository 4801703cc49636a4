// Stand-in for SmartTabLayout (com.ogaclejapan.smarttablayout).
package com.ogaclejapan.smarttablayout;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A scrolling row of the pager's page titles. A tap on a title shows that page; the current
 * page's title is shown bright and scrolled into the middle.
 */
public class SmartTabLayout extends HorizontalScrollView {

    private final LinearLayout row;
    private ViewPager pager;
    private final ViewPager.OnPageChangeListener follower = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            showCurrent();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    public SmartTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        addView(row);
    }

    /**
     * A null pager throws here, where the library leaves the strip empty. A pager without an
     * adapter still gets the page listener and an empty row, where the library adds neither.
     */
    public void setViewPager(final ViewPager viewPager) {
        pager = viewPager;
        row.removeAllViews();
        PagerAdapter adapter = viewPager.getAdapter();
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setTextColor(Color.WHITE);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(padding, padding / 2, padding, padding / 2);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(page);
                }
            });
            row.addView(tab, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        viewPager.addOnPageChangeListener(follower);
        showCurrent();
    }

    private void showCurrent() {
        final int current = pager.getCurrentItem();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Only the alpha marks the current tab here. The library also marks it as selected and
            // draws an indicator line under it.
            row.getChildAt(i).setAlpha(i == current ? 1f : 0.5f);
        }
        post(new Runnable() {
            @Override
            public void run() {
                View tab = row.getChildAt(current);
                if (tab != null) {
                    smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
                }
            }
        });
    }
}
