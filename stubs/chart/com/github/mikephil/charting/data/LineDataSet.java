// Part of a small stand-in for the MPAndroidChart API, written for this app; it has only the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A labelled list of entries with a colour and line width. The entries are copied, so the x and y
 * bounds are worked out once here. Circles, value text size and axis dependency are recorded
 * only; the chart draws neither circles nor values, and places every set by the left axis.
 */
public class LineDataSet implements ILineDataSet {

    private final List<Entry> mEntries;
    private final String mLabel;
    private float mXMin;
    private float mXMax;
    private float mYMin;
    private float mYMax;
    private int mColor = Color.BLUE;
    private float mLineWidth = 1f;
    private boolean mDrawCircles = true;
    private float mValueTextSize = 10f;
    private YAxis.AxisDependency mAxisDependency = YAxis.AxisDependency.LEFT;

    public LineDataSet(List<Entry> entries, String label) {
        mEntries = entries == null ? new ArrayList<Entry>() : new ArrayList<>(entries);
        mLabel = label;
        boolean first = true;
        for (Entry e : mEntries) {
            if (first || e.getX() < mXMin) mXMin = e.getX();
            if (first || e.getX() > mXMax) mXMax = e.getX();
            if (first || e.getY() < mYMin) mYMin = e.getY();
            if (first || e.getY() > mYMax) mYMax = e.getY();
            first = false;
        }
    }

    @Override
    public String getLabel() {
        return mLabel;
    }

    @Override
    public float getXMin() {
        return mXMin;
    }

    @Override
    public float getXMax() {
        return mXMax;
    }

    @Override
    public float getYMin() {
        return mYMin;
    }

    @Override
    public float getYMax() {
        return mYMax;
    }

    public void setColor(int color) {
        mColor = color;
    }

    @Override
    public int getColor() {
        return mColor;
    }

    /** The thickness of the drawn band, in pixels. */
    public void setLineWidth(float width) {
        mLineWidth = width;
    }

    @Override
    public float getLineWidth() {
        return mLineWidth;
    }

    public void setDrawCircles(boolean enabled) {
        mDrawCircles = enabled;
    }

    public void setValueTextSize(float size) {
        mValueTextSize = size;
    }

    public void setAxisDependency(YAxis.AxisDependency dependency) {
        mAxisDependency = dependency;
    }

    @Override
    public String toString() {
        return "LineDataSet " + mLabel + " [" + mXMin + ", " + mXMax + "], " + mEntries.size() + " entries";
    }
}
