// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.components;

import android.graphics.Color;

/**
 * The colour and name of each data set (or stack, or slice), in a row below the chart or in a
 * column left of it. The fields are read by the charts; sizes are in dp.
 */
public class Legend {

    /**
     * Only two of the library's positions; it also has others, such as RIGHT_OF_CHART.
     */
    public enum LegendPosition { BELOW_CHART_LEFT, LEFT_OF_CHART }

    public enum LegendForm { SQUARE, CIRCLE }

    public boolean enabled = true;
    public float formSize = 8f;
    public float textSize = 10f;
    public int textColor = Color.BLACK;
    public LegendPosition position = LegendPosition.BELOW_CHART_LEFT;
    public LegendForm form = LegendForm.SQUARE;
    public float xEntrySpace = 6f;
    public float yEntrySpace = 0f;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setFormSize(float size) {
        formSize = size;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setPosition(LegendPosition position) {
        this.position = position;
    }

    public void setForm(LegendForm form) {
        this.form = form;
    }

    public void setXEntrySpace(float space) {
        xEntrySpace = space;
    }

    public void setYEntrySpace(float space) {
        yEntrySpace = space;
    }
}
