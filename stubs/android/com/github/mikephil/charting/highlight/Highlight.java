// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this project's callers.
package com.github.mikephil.charting.highlight;

/**
 * A highlighted value of a chart.
 */
public class Highlight {
}
