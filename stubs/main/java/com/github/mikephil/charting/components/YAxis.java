// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.components;

/**
 * A value axis. Without set limits it runs from 0 (or the smallest value, when not starting at
 * zero) to the largest value; its labels are evenly spaced from the bottom to the top.
 */
public class YAxis extends AxisBase {

    public boolean startAtZero = true;
    public float axisMaxValue = Float.NaN;
    public float axisMinValue = Float.NaN;
    public int labelCount = 6;
    public boolean drawLabels = true;
    public boolean drawAxisLine = true;

    public void setStartAtZero(boolean startAtZero) {
        this.startAtZero = startAtZero;
    }

    public void setAxisMaxValue(float max) {
        axisMaxValue = max;
    }

    public void setAxisMinValue(float min) {
        axisMinValue = min;
    }

    /** The labels are always evenly spaced, so {@code force} changes nothing. */
    public void setLabelCount(int count, boolean force) {
        // The library keeps the count within 2 to 25; this stub does not.
        labelCount = count;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }
}
