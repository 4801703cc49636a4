// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/** The x labels and the bar data sets. The fields are read by BarChart. */
public class BarData {

    public final List<String> xVals;
    public final List<IBarDataSet> dataSets;
    public float valueTextSize = 9f;
    public boolean drawValues = true;

    public BarData(List<String> xVals, List<IBarDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }

    public void setValueTextSize(float size) {
        valueTextSize = size;
    }

    public void setDrawValues(boolean enabled) {
        drawValues = enabled;
    }
}
