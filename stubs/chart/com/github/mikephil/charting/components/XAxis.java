// Part of a small stand-in for the MPAndroidChart API, written for this app; it has only the members the app calls.
package com.github.mikephil.charting.components;

/** The horizontal axis; its labels are drawn inside the chart, along the bottom. */
public class XAxis extends AxisBase {

    public enum XAxisPosition {
        BOTTOM_INSIDE
    }

    private XAxisPosition mPosition = XAxisPosition.BOTTOM_INSIDE;

    public void setPosition(XAxisPosition position) {
        mPosition = position;
    }
}
