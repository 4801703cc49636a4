// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.Collections;
import java.util.List;

/** The fields are read by PieChart. Slice i takes colour i, the colours repeating. */
public class PieDataSet {

    public final List<Entry> entries;
    public final String label;
    public List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));

    public PieDataSet(List<Entry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public void setColors(List<Integer> colors) {
        this.colors = colors;
    }

    /** Slices are drawn without gaps. */
    public void setSliceSpace(float space) {
    }

    /** Slices are not highlighted, so they never shift. */
    public void setSelectionShift(float shift) {
    }
}
