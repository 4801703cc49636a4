// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.components;

/** The x labels, drawn below the chart. */
public class XAxis extends AxisBase {

    /**
     * The library also has TOP and others.
     */
    public enum XAxisPosition { BOTTOM }

    /** How many labels are left out after each one drawn; -1 leaves out as many as overlap. */
    public int labelsToSkip = -1;

    /** The labels are always drawn below the chart, the one position the app uses. */
    public void setPosition(XAxisPosition position) {
    }

    public void setLabelsToSkip(int count) {
        labelsToSkip = count;
    }
}
