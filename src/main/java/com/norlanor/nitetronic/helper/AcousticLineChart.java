package com.norlanor.nitetronic.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.charts.LineChart;

/**
 * The Day page's sound chart. It keeps its touches, so a drag pans the chart instead of paging.
 */
public class AcousticLineChart extends LineChart {

    public AcousticLineChart(Context context) {
        super(context);
    }

    public AcousticLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcousticLineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Asked on every event, since the parent clears the request at each new gesture. Without
        // it the pager takes horizontal drags.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.onTouchEvent(event);
    }
}
