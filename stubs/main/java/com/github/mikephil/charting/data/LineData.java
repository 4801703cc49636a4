// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/** The x labels and the line data sets. The fields are read by LineChart. */
public class LineData {

    public final List<String> xVals;
    public final List<ILineDataSet> dataSets;

    public LineData(List<String> xVals, List<ILineDataSet> dataSets) {
        this.xVals = xVals;
        this.dataSets = dataSets;
    }
}
