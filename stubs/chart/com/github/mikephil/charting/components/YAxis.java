// Part of a small stand-in for the MPAndroidChart API, written for this app; it has only the members the app calls.
package com.github.mikephil.charting.components;

/** A vertical axis; the left one's minimum and maximum map data y values to the chart's height. */
public class YAxis extends AxisBase {

    public enum AxisDependency {
        LEFT, RIGHT
    }
}
