// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.data;

/** One value at one x index. The fields are read by the charts. */
public class Entry {

    public final float val;
    public final int xIndex;

    public Entry(float val, int xIndex) {
        this.val = val;
        this.xIndex = xIndex;
    }
}
