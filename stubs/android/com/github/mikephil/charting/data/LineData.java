// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this project's callers.
package com.github.mikephil.charting.data;

/**
 * The lines of a line chart.
 */
public class LineData extends ChartData<LineDataSet> {
}
