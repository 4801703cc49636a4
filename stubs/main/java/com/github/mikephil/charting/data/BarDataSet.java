// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** The fields are read by BarChart. Stack value i takes colour i. */
public class BarDataSet implements IBarDataSet {

    public final List<BarEntry> entries;
    public final String label;
    public float barSpacePercent = 15f;
    public int[] colors = {Color.rgb(140, 234, 255)};
    public String[] stackLabels = {};

    public BarDataSet(List<BarEntry> entries, String label) {
        // A null list is kept as null here, where the library's data set puts an empty list in its
        // place.
        this.entries = entries;
        this.label = label;
    }

    public void setBarSpacePercent(float percent) {
        barSpacePercent = percent;
    }

    public void setColors(int[] colors) {
        this.colors = colors;
    }

    public void setStackLabels(String[] labels) {
        stackLabels = labels;
    }
}
