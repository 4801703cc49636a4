/*
 * Builds three equal-width text segments in code and colours the selected one white with dark
 * text, the others the reverse. A tap recolours first, then calls the listener if one is set.
 * select() on its own only recolours, as the constructor does to start on Day, so the listener is
 * not called.
 */
package com.norlanor.nitetronic.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norlanor.nitetronic.login.R;

/**
 * Three segments, Day | Month | Year; a tap selects one and tells the listener its index.
 */
public class SegmentControl extends LinearLayout {

    public interface OnSegmentControlClickListener {
        void onSegmentControlClick(int index);
    }

    private static final int[] LABELS = {R.string.segment_day, R.string.segment_month, R.string.segment_year};
    private OnSegmentControlClickListener listener;

    public SegmentControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < LABELS.length; i++) {
            final int index = i;
            TextView segment = new TextView(context);
            segment.setText(LABELS[i]);
            segment.setGravity(Gravity.CENTER);
            // Padding is in pixels, not density-independent units.
            segment.setPadding(0, 16, 0, 16);
            segment.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(index);
                    if (listener != null) {
                        listener.onSegmentControlClick(index);
                    }
                }
            });
            // Width 0 with weight 1 gives each segment the same share of the width.
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(0);
    }

    public void setOnSegmentControlClickListener(OnSegmentControlClickListener listener) {
        this.listener = listener;
    }

    /**
     * An index outside 0-2 leaves every segment unselected.
     */
    public void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            segment.setBackgroundColor(i == index ? Color.WHITE : Color.rgb(29, 48, 79));
            segment.setTextColor(i == index ? Color.rgb(29, 48, 79) : Color.WHITE);
        }
    }
}
