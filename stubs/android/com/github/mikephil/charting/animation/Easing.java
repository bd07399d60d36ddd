// Stand-in for the MPAndroidChart library (com.github.mikephil.charting), written from this project's callers.
package com.github.mikephil.charting.animation;

/**
 * Easing curves for chart animations.
 */
public class Easing {

    public enum EasingOption {
        EaseInOutCirc
    }
}
