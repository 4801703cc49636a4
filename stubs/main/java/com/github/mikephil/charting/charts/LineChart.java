// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Each data set is a polyline through its entries. The chart shows a window of x indices: at
 * most the whole data, held between the visible range's minimum and maximum. zoom narrows or
 * widens the window and a drag moves it.
 */
public class LineChart extends BarLineChartBase<LineData> {

    private float range = Float.MAX_VALUE;
    private float minRange = 1;
    private float maxRange = Float.MAX_VALUE;
    private float start;
    private float lastX;
    private boolean dragEnabled = true;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    /** The window changes through zoom only; there is no pinch gesture. */
    public void setScaleXEnabled(boolean enabled) {
    }

    /** The y scale always follows the left axis' limits. */
    public void setScaleYEnabled(boolean enabled) {
    }

    /** There is no pinch gesture. */
    public void setPinchZoom(boolean enabled) {
    }

    public void setVisibleXRange(float minXRange, float maxXRange) {
        minRange = minXRange;
        maxRange = maxXRange;
    }

    public void setVisibleXRangeMinimum(float minXRange) {
        minRange = minXRange;
    }

    /** The line is drawn at once, without animation. */
    public void animateX(int durationMillis) {
    }

    /** Scales the window by 1 / scaleX, keeping the index under x in place. */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        // scaleY and y are ignored here; MPAndroidChart also scales the y axis by scaleY around y.
        float old = visibleRange();
        range = old / scaleX;
        start += (getWidth() > 0 ? x / getWidth() : 0) * (old - visibleRange());
        invalidate();
    }

    /** Holds the window within the limits and the data, and returns its width in x indices. */
    private float visibleRange() {
        int last = data == null ? 0 : data.xVals.size() - 1;
        range = Math.max(Math.max(minRange, 1), Math.min(range, Math.min(maxRange, last)));
        start = Math.max(0, Math.min(start, last - range));
        return range;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || !dragEnabled || data == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            // While part of the data is hidden, a drag pans the chart rather than its parents.
            if (visibleRange() < data.xVals.size() - 1) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && plot.width() > 0) {
            start += (lastX - event.getX()) / plot.width() * visibleRange();
            invalidate();
        }
        lastX = event.getX();
        return true;
    }

    @Override
    protected List<String> xLabels() {
        return data.xVals;
    }

    @Override
    protected float[] valueRange() {
        float[] range = null;
        for (ILineDataSet set : data.dataSets) {
            for (Entry entry : ((LineDataSet) set).entries) {
                range = range == null ? new float[]{entry.val, entry.val}
                        : new float[]{Math.min(range[0], entry.val), Math.max(range[1], entry.val)};
            }
        }
        return range;
    }

    @Override
    protected float xPosition(int i) {
        return plot.left + (i - start) / visibleRange() * plot.width();
    }

    @Override
    protected void drawPlot(Canvas canvas) {
        float range = visibleRange();
        for (ILineDataSet item : data.dataSets) {
            LineDataSet set = (LineDataSet) item;
            Path path = new Path();
            int shown = 0;
            for (Entry entry : set.entries) {
                if (entry.xIndex >= start - 1 && entry.xIndex <= start + range + 1) {
                    float x = xPosition(entry.xIndex);
                    float y = yPosition(entry.val);
                    if (shown++ == 0) {
                        path.moveTo(x, y);
                    } else {
                        path.lineTo(x, y);
                    }
                }
            }
            paint.setColor(set.color);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(dp(set.lineWidth));
            canvas.drawPath(path, paint);
            paint.setStyle(Paint.Style.FILL);
            for (Entry entry : set.entries) {
                if (entry.xIndex >= start && entry.xIndex <= start + range) {
                    if (set.drawCircles) {
                        canvas.drawCircle(xPosition(entry.xIndex), yPosition(entry.val), dp(3), paint);
                    }
                    if (set.drawValues && shown <= maxVisibleValueCount) {
                        drawValue(canvas, entry.val, xPosition(entry.xIndex), yPosition(entry.val), 9f);
                    }
                }
            }
        }
    }

    @Override
    protected void addLegendEntries(List<String> labels, List<Integer> colors) {
        for (ILineDataSet item : data.dataSets) {
            labels.add(((LineDataSet) item).label);
            colors.add(((LineDataSet) item).color);
        }
    }
}
