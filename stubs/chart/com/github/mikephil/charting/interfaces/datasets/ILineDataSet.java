// Part of a small stand-in for the MPAndroidChart API, written for this app; it has only the members the app calls.
package com.github.mikephil.charting.interfaces.datasets;

/** What the chart and the app read from a line data set. */
public interface ILineDataSet {

    String getLabel();

    /** Smallest x of the entries, 0 when there are none. */
    float getXMin();

    /** Largest x of the entries, 0 when there are none. */
    float getXMax();

    float getYMin();

    float getYMax();

    int getColor();

    float getLineWidth();
}
