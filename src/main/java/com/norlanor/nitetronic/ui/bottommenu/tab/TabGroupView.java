package com.norlanor.nitetronic.ui.bottommenu.tab;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The bottom menu: a row of TabViews, one for each page. A tap tells the listener; the current
 * tab is highlighted, and while the pages are swiped the highlight moves with them.
 */
public class TabGroupView extends LinearLayout {

    public interface OnItemClickListener {
        void onClick(int position, TabView tabLayout);
    }

    private static final int SELECTED = Color.WHITE;
    private static final int NORMAL = Color.GRAY;
    private OnItemClickListener listener;

    public TabGroupView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every child must be a TabView, because both the click handler and setCurrentItem cast to
        // it.
        for (int i = 0; i < getChildCount(); i++) {
            final int position = i;
            getChildAt(i).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The highlight moves before the listener is told, so the listener already
                    // sees the new tab selected.
                    setCurrentItem(position);
                    if (listener != null) {
                        listener.onClick(position, (TabView) v);
                    }
                }
            });
        }
        // The first tab starts highlighted until a page or a tap moves it.
        setCurrentItem(0);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    public void setCurrentItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TabView) getChildAt(i)).setTextColor(i == position ? SELECTED : NORMAL);
        }
    }

    /**
     * Fades the tab at position out and the next one in, as far as the swipe has gone.
     */
    public void onPageScrolling(int position, float positionOffset) {
        // An offset of 0 means the pages have settled, so there is nothing to blend. The last tab
        // has no next tab to fade in.
        if (positionOffset > 0 && position + 1 < getChildCount()) {
            ((TabView) getChildAt(position)).setTextColor(mix(SELECTED, NORMAL, positionOffset));
            ((TabView) getChildAt(position + 1)).setTextColor(mix(NORMAL, SELECTED, positionOffset));
        }
    }

    /**
     * Blends each channel linearly and drops alpha. WHITE to GRAY (0x88) at 0.5 gives 255 + (136 -
     * 255) * 0.5 = 195.5, truncated to 195.
     */
    private static int mix(int from, int to, float fraction) {
        return Color.rgb((int) (Color.red(from) + (Color.red(to) - Color.red(from)) * fraction),
                (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * fraction),
                (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * fraction));
    }
}
