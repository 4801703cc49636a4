// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The fields are read by LineChart. */
public class LineDataSet implements ILineDataSet {

    public final List<Entry> entries;
    public final String label;
    public float lineWidth = 1f;
    public int color = Color.rgb(140, 234, 255);
    public boolean drawCircles = true;
    public boolean drawValues = true;

    public LineDataSet(List<Entry> entries, String label) {
        // A null list is kept as null here, where the library's data set puts an empty list in its
        // place.
        this.entries = entries;
        this.label = label;
    }

    public void setLineWidth(float width) {
        // The width is kept as given in dp. The library clamps it to between 0.2 and 10 dp and
        // converts it to pixels.
        lineWidth = width;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setDrawCircles(boolean enabled) {
        drawCircles = enabled;
    }

    /** Values are not highlighted on touch. */
    public void setHighlightEnabled(boolean enabled) {
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
