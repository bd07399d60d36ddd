// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this project's callers.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.highlight.Highlight;

/**
 * A pie chart's view: its data, centre text and settings.
 */
public class PieChart extends Chart<PieData> {
    private CharSequence centerText;
    private float holeRadius;
    private boolean highlightPerTapEnabled = true;
    private boolean rotationEnabled = true;

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCenterText(CharSequence centerText) {
        this.centerText = centerText;
    }

    public CharSequence getCenterText() {
        return centerText;
    }

    /**
     * Radius of the hole, in percent of the chart's radius.
     */
    public void setHoleRadius(float percent) {
        holeRadius = percent;
    }

    public void setHighlightPerTapEnabled(boolean enabled) {
        highlightPerTapEnabled = enabled;
    }

    public void setRotationEnabled(boolean enabled) {
        rotationEnabled = enabled;
    }

    /**
     * Nothing is drawn, so nothing is highlighted; null clears the highlight.
     */
    public void highlightValue(Highlight highlight) {
    }
}
