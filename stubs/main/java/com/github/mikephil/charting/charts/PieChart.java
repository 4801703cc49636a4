// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

import java.util.List;

/**
 * One slice per entry, from the rotation angle clockwise, sized by its share of the total, with
 * the hole drawn over the centre. Each non-empty slice's value (its percentage when percent
 * values are used) is written in the slice when the value text size is above 0.
 */
public class PieChart extends Chart<PieData> {

    private boolean usePercentValues;
    private boolean drawHole = true;
    private float holeRadius = 50f;
    private int holeColor = Color.WHITE;
    private float rotationAngle = 270f;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** The stand-in writes no log. */
    public void setLogEnabled(boolean enabled) {
    }

    public void setUsePercentValues(boolean enabled) {
        usePercentValues = enabled;
    }

    /** In percent of the pie's radius. */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    /** No see-through ring is drawn round the hole. */
    public void setTransparentCircleRadius(float percent) {
    }

    public void setHoleColor(int color) {
        holeColor = color;
    }

    public void setDrawHoleEnabled(boolean enabled) {
        drawHole = enabled;
    }

    /** The app sets no centre text, so there is none to style or draw. */
    public void setCenterTextColor(int color) {
    }

    /** The app sets no centre text. */
    public void setCenterTextSize(float size) {
    }

    /** The app sets no centre text. */
    public void setCenterTextTypeface(Typeface typeface) {
    }

    /** The app sets no centre text. */
    public void setDrawCenterText(boolean enabled) {
    }

    public void setRotationAngle(float angle) {
        rotationAngle = angle;
    }

    /** The pie is not turned by touch. */
    public void setRotationEnabled(boolean enabled) {
    }

    /** The pie is drawn at once, without animation. */
    public void animateXY(int durationMillisX, int durationMillisY) {
    }

    public void notifyDataSetChanged() {
        // Only redraws, whereas the library also recomputes the data's range, the offsets and the
        // legend.
        invalidate();
    }

    @Override
    protected void drawData(Canvas canvas, RectF area) {
        List<Entry> entries = data.dataSet.entries;
        List<Integer> colors = data.dataSet.colors;
        float total = 0;
        for (Entry entry : entries) {
            total += entry.val;
        }
        float radius = Math.min(area.width(), area.height()) / 2;
        float cx = area.centerX();
        float cy = area.centerY();
        RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        float angle = rotationAngle;
        for (int i = 0; i < entries.size(); i++) {
            float sweep = total == 0 ? 0 : entries.get(i).val / total * 360f;
            paint.setColor(colors.get(i % colors.size()));
            canvas.drawArc(oval, angle, sweep, true, paint);
            angle += sweep;
        }
        float hole = drawHole ? holeRadius / 100f : 0;
        if (drawHole) {
            paint.setColor(holeColor);
            canvas.drawCircle(cx, cy, radius * hole, paint);
        }
        if (data.valueTextSize <= 0 || total == 0) {
            return;
        }
        paint.setColor(data.valueTextColor);
        paint.setTextSize(dp(data.valueTextSize));
        paint.setTypeface(data.valueTypeface);
        paint.setTextAlign(Paint.Align.CENTER);
        float textRadius = radius * (1 + hole) / 2;
        angle = rotationAngle;
        for (Entry entry : entries) {
            float sweep = entry.val / total * 360f;
            double middle = Math.toRadians(angle + sweep / 2);
            float value = usePercentValues ? entry.val / total * 100 : entry.val;
            String text = data.valueFormatter != null ? data.valueFormatter.getFormattedValue(value) : valueFormat.format(value);
            if (entry.val > 0) {
                // Only the value is written, whereas the library by default also writes the
                // slice's x label.
                canvas.drawText(text, cx + (float) Math.cos(middle) * textRadius, cy + (float) Math.sin(middle) * textRadius, paint);
            }
            angle += sweep;
        }
    }

    @Override
    protected void addLegendEntries(List<String> labels, List<Integer> colors) {
        for (int i = 0; i < data.xVals.size(); i++) {
            labels.add(data.xVals.get(i));
            colors.add(data.dataSet.colors.get(i % data.dataSet.colors.size()));
        }
    }
}
