// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.interfaces.datasets;

/** The element type of the data's list of data sets. */
public interface IBarDataSet {
}
