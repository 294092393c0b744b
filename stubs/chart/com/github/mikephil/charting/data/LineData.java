// Part of a small stand-in for the MPAndroidChart API, written for this app; it has only the members the app calls.
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/** The data sets a LineChart shows, and the x range they cover together. */
public class LineData {

    private final List<ILineDataSet> mDataSets = new ArrayList<>();
    private float mXMin;
    private float mXMax;

    public LineData() {
    }

    public void addDataSet(ILineDataSet set) {
        if (set == null) return;
        mDataSets.add(set);
        notifyDataChanged();
    }

    /** Returns false, changing nothing, when set is null or not in this data. */
    public boolean removeDataSet(ILineDataSet set) {
        if (set == null || !mDataSets.remove(set)) return false;
        notifyDataChanged();
        return true;
    }

    /** The first data set with this label, or null. */
    public ILineDataSet getDataSetByLabel(String label, boolean ignorecase) {
        for (ILineDataSet set : mDataSets) {
            String l = set.getLabel();
            if (label == null ? l == null : (ignorecase ? label.equalsIgnoreCase(l) : label.equals(l))) {
                return set;
            }
        }
        return null;
    }

    public int getDataSetCount() {
        return mDataSets.size();
    }

    public List<ILineDataSet> getDataSets() {
        return mDataSets;
    }

    /** Works the x range out again from the data sets; it is 0 to 0 when there are none. */
    public void notifyDataChanged() {
        mXMin = 0f;
        mXMax = 0f;
        for (int i = 0; i < mDataSets.size(); i++) {
            ILineDataSet set = mDataSets.get(i);
            if (i == 0 || set.getXMin() < mXMin) mXMin = set.getXMin();
            if (i == 0 || set.getXMax() > mXMax) mXMax = set.getXMax();
        }
    }

    public float getXMin() {
        return mXMin;
    }

    public float getXMax() {
        return mXMax;
    }
}
