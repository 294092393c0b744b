// Part of a small stand-in for the MPAndroidChart API, written for this app; it has only the members the app calls.
package com.github.mikephil.charting.listener;

/** Holds the gesture kinds reported to OnChartGestureListener. */
public final class ChartTouchListener {

    public enum ChartGesture {
        NONE, DRAG
    }

    private ChartTouchListener() {
    }
}
