// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.components;

import android.graphics.Color;

/** What the x and y axes share. The fields are read by the charts; text sizes are in dp. */
public abstract class AxisBase {

    public int textColor = Color.BLACK;
    public float textSize = 10f;
    public int gridColor = Color.GRAY;
    public boolean drawGridLines = true;

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }
}
