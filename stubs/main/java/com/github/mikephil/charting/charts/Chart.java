// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Legend;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * What the charts share: without data it shows the no-data text (and its description below);
 * with data, the description at the bottom right, the legend, and the data in the space left.
 */
public abstract class Chart<D> extends View {

    protected final Paint paint = new Paint();
    protected final DecimalFormat valueFormat = new DecimalFormat("#.#");
    protected D data;
    protected String noDataText = "No chart data available.";
    protected boolean touchEnabled = true;
    private String noDataTextDescription = "";
    /**
     * An empty description draws nothing, which is this stub's default; the library's chart starts
     * with a default description text that shows until it is replaced.
     */
    private String description = "";
    private final Legend legend = new Legend();

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setData(D data) {
        this.data = data;
        invalidate();
    }

    public Legend getLegend() {
        return legend;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setNoDataTextDescription(String text) {
        noDataTextDescription = text;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    protected float dp(float value) {
        return value * getResources().getDisplayMetrics().density;
    }

    /** Adds a name and a colour for each legend entry. */
    protected abstract void addLegendEntries(List<String> labels, List<Integer> colors);

    protected abstract void drawData(Canvas canvas, RectF area);

    @Override
    protected void onDraw(Canvas canvas) {
        RectF area = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        paint.reset();
        paint.setAntiAlias(true);
        paint.setTextSize(dp(12f));
        if (data == null) {
            paint.setColor(Color.rgb(247, 189, 51));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(noDataText, area.centerX(), area.centerY(), paint);
            canvas.drawText(noDataTextDescription, area.centerX(), area.centerY() + paint.getFontSpacing(), paint);
            return;
        }
        if (!description.isEmpty()) {
            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(description, area.right, area.bottom - paint.descent(), paint);
            area.bottom -= paint.getFontSpacing();
        }
        if (legend.enabled) {
            drawLegend(canvas, area);
        }
        paint.setTextAlign(Paint.Align.LEFT);
        drawData(canvas, area);
    }

    /** Draws the legend below the area or left of it, and takes its room out of the area. */
    private void drawLegend(Canvas canvas, RectF area) {
        List<String> labels = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        addLegendEntries(labels, colors);
        // Only the left-of-chart position is told apart here, and every other position is drawn
        // along the bottom from the left; likewise any form but a circle is drawn as a square.
        boolean left = legend.position == Legend.LegendPosition.LEFT_OF_CHART;
        paint.setTextSize(dp(legend.textSize));
        paint.setTextAlign(Paint.Align.LEFT);
        float form = dp(legend.formSize);
        float line = Math.max(form, paint.getFontSpacing());
        float x = area.left;
        float y = left ? area.top : area.bottom - line;
        float widest = 0;
        for (int i = 0; i < labels.size(); i++) {
            paint.setColor(colors.get(i));
            if (legend.form == Legend.LegendForm.CIRCLE) {
                canvas.drawCircle(x + form / 2, y + line / 2, form / 2, paint);
            } else {
                canvas.drawRect(x, y + (line - form) / 2, x + form, y + (line + form) / 2, paint);
            }
            paint.setColor(legend.textColor);
            canvas.drawText(labels.get(i), x + form + dp(3), y + line / 2 - (paint.ascent() + paint.descent()) / 2, paint);
            float width = form + dp(3) + paint.measureText(labels.get(i)) + dp(legend.xEntrySpace);
            if (left) {
                y += line + dp(legend.yEntrySpace);
                widest = Math.max(widest, width);
            } else {
                x += width;
            }
        }
        if (left) {
            area.left += widest;
        } else {
            area.bottom -= line + dp(legend.yEntrySpace);
        }
    }
}
