// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this project's callers.
package com.github.mikephil.charting.components;

/**
 * The chart's legend of its data sets.
 */
public class Legend extends ComponentBase {
}
