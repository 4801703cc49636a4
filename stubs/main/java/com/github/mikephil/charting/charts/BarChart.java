// Stand-in for MPAndroidChart 2.2.x (com.github.mikephil.charting).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.util.List;

/**
 * One slot per x label; each entry is a bar in its slot, its stack values drawn one above the
 * other in the data set's colours. Several data sets share a slot side by side.
 */
public class BarChart extends BarLineChartBase<BarData> {

    /**
     * This stub handles no touch, so its bars cannot be dragged, zoomed or tapped to highlight one
     * as they can in the library's bar chart.
     */
    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public void setNoDataText(String text) {
        noDataText = text;
    }

    /** The stand-in writes no log. */
    public void setLogEnabled(boolean enabled) {
    }

    public void setBorderColor(int color) {
        borderColor = color;
    }

    /** No shadow is drawn behind the bars. */
    public void setDrawBarShadow(boolean enabled) {
    }

    @Override
    protected List<String> xLabels() {
        return data.xVals;
    }

    @Override
    protected float[] valueRange() {
        float[] range = null;
        for (IBarDataSet set : data.dataSets) {
            for (BarEntry entry : ((BarDataSet) set).entries) {
                range = range == null ? new float[]{entry.val, entry.val}
                        : new float[]{Math.min(range[0], entry.val), Math.max(range[1], entry.val)};
            }
        }
        return range;
    }

    @Override
    protected float xPosition(int i) {
        return plot.left + plot.width() * (i + 0.5f) / data.xVals.size();
    }

    @Override
    protected void drawPlot(Canvas canvas) {
        float slot = plot.width() / Math.max(1, data.xVals.size());
        for (int k = 0; k < data.dataSets.size(); k++) {
            BarDataSet set = (BarDataSet) data.dataSets.get(k);
            float space = slot * set.barSpacePercent / 100;
            float width = (slot - space) / data.dataSets.size();
            for (BarEntry entry : set.entries) {
                float x = plot.left + slot * entry.xIndex + space / 2 + width * k;
                float base = 0;
                for (int s = 0; s < entry.vals.length; s++) {
                    paint.setColor(set.colors[s % set.colors.length]);
                    canvas.drawRect(x, yPosition(base + entry.vals[s]), x + width, yPosition(base), paint);
                    base += entry.vals[s];
                }
                if (data.drawValues && set.entries.size() <= maxVisibleValueCount) {
                    drawValue(canvas, entry.val, x + width / 2, yPosition(entry.val), data.valueTextSize);
                }
            }
        }
    }

    @Override
    protected void addLegendEntries(List<String> labels, List<Integer> colors) {
        for (IBarDataSet item : data.dataSets) {
            BarDataSet set = (BarDataSet) item;
            if (set.stackLabels.length == 0) {
                labels.add(set.label);
                colors.add(set.colors[0]);
            }
            for (int i = 0; i < set.stackLabels.length; i++) {
                labels.add(set.stackLabels[i]);
                colors.add(set.colors[i % set.colors.length]);
            }
        }
    }
}
