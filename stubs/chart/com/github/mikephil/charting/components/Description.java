// Part of a small stand-in for the MPAndroidChart API, written for this app; it has only the members the app calls.
package com.github.mikephil.charting.components;

/** The chart's description; this stand-in never draws one. */
public class Description extends ComponentBase {
}
