// Part of a small stand-in for the MPAndroidChart API, written for this app; it has only the members the app calls.
package com.github.mikephil.charting.highlight;

/** A highlighted value; the app only passes it through to MarkerView.refreshContent. */
public class Highlight {
}
