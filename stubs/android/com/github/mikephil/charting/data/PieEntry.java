// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this project's callers.
package com.github.mikephil.charting.data;

/**
 * A pie slice: its value (the y), and a label or any data of the caller's.
 */
public class PieEntry extends Entry {
    private String label;
    private Object data;

    public PieEntry(float value, Object data) {
        super(0, value);
        this.data = data;
    }

    public PieEntry(float value, String label) {
        super(0, value);
        this.label = label;
    }

    public Object getData() {
        return data;
    }
}
