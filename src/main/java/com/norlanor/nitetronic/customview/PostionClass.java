package com.norlanor.nitetronic.customview;

/**
 * A point of the head-position curve in CustomChart.
 */
public class PostionClass {
    private float xData;
    private float yData;

    /**
     * Fixed at construction; there are no setters.
     */
    public PostionClass(float xData, float yData) {
        this.xData = xData;
        this.yData = yData;
    }

    public float getxData() {
        return xData;
    }

    public float getyData() {
        return yData;
    }
}
