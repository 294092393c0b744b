// Part of a small stand-in for the MPAndroidChart API, written for this app; it has only the members the app calls.
package com.github.mikephil.charting.components;

/** A chart part that can be switched on and off. */
public abstract class ComponentBase {

    private boolean mEnabled = true;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }
}
