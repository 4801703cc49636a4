// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.data;

/** A stack of values at one x index; its value is their sum. */
public class BarEntry extends Entry {

    public final float[] vals;

    public BarEntry(float[] vals, int xIndex) {
        super(sum(vals), xIndex);
        this.vals = vals;
    }

    private static float sum(float[] vals) {
        float sum = 0;
        for (float v : vals) {
            sum += v;
        }
        return sum;
    }
}
