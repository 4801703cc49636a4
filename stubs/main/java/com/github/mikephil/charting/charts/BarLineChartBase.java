// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;

import java.util.List;

/**
 * A chart with x labels below and a value axis on each side. The data is drawn against the left
 * axis, inside the plot area.
 */
public abstract class BarLineChartBase<D> extends Chart<D> {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private boolean drawGridBackground;
    private int gridBackgroundColor = Color.rgb(240, 240, 240);
    private boolean drawBorders;
    protected int borderColor = Color.BLACK;
    protected int maxVisibleValueCount = 100;
    /** The plot area and the left axis' range, as of the last drawing. */
    protected final RectF plot = new RectF();
    private float yMin, yMax;

    public BarLineChartBase(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    /** Values are written only while no more entries than this are shown. */
    public void setMaxVisibleValueCount(int count) {
        maxVisibleValueCount = count;
    }

    public void setDrawGridBackground(boolean enabled) {
        drawGridBackground = enabled;
    }

    public void setGridBackgroundColor(int color) {
        gridBackgroundColor = color;
    }

    public void setDrawBorders(boolean enabled) {
        drawBorders = enabled;
    }

    protected abstract List<String> xLabels();

    /** The smallest and the largest value, or null when there is none. */
    protected abstract float[] valueRange();

    /** The x of index i in the plot area. */
    protected abstract float xPosition(int i);

    /** Draws the data; the canvas is clipped to the plot area. */
    protected abstract void drawPlot(Canvas canvas);

    protected float yPosition(float value) {
        return plot.bottom - (value - yMin) / (yMax - yMin) * plot.height();
    }

    /** Writes a value centred above (x, y). */
    protected void drawValue(Canvas canvas, float value, float x, float y, float textSize) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(textSize));
        canvas.drawText(valueFormat.format(value), x, y - dp(2), paint);
    }

    private float[] range(YAxis axis) {
        float[] values = valueRange();
        float min = !Float.isNaN(axis.axisMinValue) ? axis.axisMinValue
                : axis.startAtZero || values == null ? 0 : values[0];
        // No extra room is added above or below the data here, while the library's value axis by
        // default leaves some space at the top and bottom of its range.
        float max = !Float.isNaN(axis.axisMaxValue) ? axis.axisMaxValue : values == null ? min : values[1];
        return new float[]{min, max > min ? max : min + 1};
    }

    private float labelValue(float[] range, YAxis axis, int i) {
        // Labels split the range into equal steps with no rounding, so a range of 0 to 7 with 6
        // labels reads 0, 1.4, 2.8, 4.2, 5.6, 7, while the library rounds the step to a tidy
        // interval.
        return range[0] + i * (range[1] - range[0]) / Math.max(1, axis.labelCount - 1);
    }

    private float labelWidth(YAxis axis, float[] range) {
        if (!axis.drawLabels) {
            return 0;
        }
        paint.setTextSize(dp(axis.textSize));
        float widest = 0;
        for (int i = 0; i < axis.labelCount; i++) {
            widest = Math.max(widest, paint.measureText(valueFormat.format(labelValue(range, axis, i))));
        }
        return widest + dp(6);
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        // Every data set is scaled to the left axis here, and the right axis only gets labels from
        // the same data, while the library scales each set against the axis it depends on.
        float[] left = range(axisLeft);
        float[] right = range(axisRight);
        yMin = left[0];
        yMax = left[1];
        float leftWidth = labelWidth(axisLeft, left);
        float rightWidth = labelWidth(axisRight, right);
        paint.setTextSize(dp(axisLeft.textSize));
        float top = paint.getFontSpacing() / 2;
        paint.setTextSize(dp(xAxis.textSize));
        plot.set(area.left + leftWidth, area.top + top, area.right - rightWidth, area.bottom - paint.getFontSpacing());
        if (drawGridBackground) {
            paint.setColor(gridBackgroundColor);
            canvas.drawRect(plot, paint);
        }
        drawYAxis(canvas, axisLeft, left, plot.left, Paint.Align.RIGHT, -dp(3));
        drawYAxis(canvas, axisRight, right, plot.right, Paint.Align.LEFT, dp(3));
        drawXAxis(canvas);
        canvas.save();
        canvas.clipRect(plot);
        drawPlot(canvas);
        canvas.restore();
        if (drawBorders) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            paint.setColor(borderColor);
            canvas.drawRect(plot, paint);
        }
    }

    private void drawYAxis(Canvas canvas, YAxis axis, float[] range, float x, Paint.Align align, float gap) {
        paint.setStrokeWidth(1);
        paint.setTextSize(dp(axis.textSize));
        paint.setTextAlign(align);
        for (int i = 0; i < axis.labelCount; i++) {
            float y = plot.bottom - i * plot.height() / Math.max(1, axis.labelCount - 1);
            if (axis.drawGridLines) {
                paint.setColor(axis.gridColor);
                canvas.drawLine(plot.left, y, plot.right, y, paint);
            }
            if (axis.drawLabels) {
                paint.setColor(axis.textColor);
                canvas.drawText(valueFormat.format(labelValue(range, axis, i)), x + gap,
                        y - (paint.ascent() + paint.descent()) / 2, paint);
            }
        }
        if (axis.drawAxisLine) {
            paint.setColor(axis.gridColor);
            canvas.drawLine(x, plot.top, x, plot.bottom, paint);
        }
    }

    private void drawXAxis(Canvas canvas) {
        List<String> labels = xLabels();
        int count = labels.size();
        paint.setTextSize(dp(xAxis.textSize));
        paint.setTextAlign(Paint.Align.CENTER);
        int step = xAxis.labelsToSkip + 1;
        if (step < 1 && count > 1) {
            float width = Math.max(paint.measureText(labels.get(0)), paint.measureText(labels.get(count - 1)));
            step = Math.max(1, (int) Math.ceil((width + dp(6)) / Math.abs(xPosition(1) - xPosition(0))));
        }
        for (int i = 0; i < count; i += Math.max(1, step)) {
            float x = xPosition(i);
            if (x < plot.left - 1 || x > plot.right + 1) {
                continue;
            }
            if (xAxis.drawGridLines) {
                paint.setColor(xAxis.gridColor);
                canvas.drawLine(x, plot.top, x, plot.bottom, paint);
            }
            paint.setColor(xAxis.textColor);
            canvas.drawText(labels.get(i), x, plot.bottom - paint.ascent(), paint);
        }
        paint.setColor(xAxis.gridColor);
        canvas.drawLine(plot.left, plot.bottom, plot.right, plot.bottom, paint);
    }
}
