/*
 * Holds the pen settings of a paint tool (width, colour, opacity) and passes every change to a
 * PaintToolContract, which receives the ranges, the starting values and each update. Call
 * setDefaults or resetDefaultValues first. Until then the three pen fields are zero, and
 * okButtonPressed would send zeros. The width is stored one higher than the seek bar position, so
 * a bar running from 0 maps to widths from 1.
 */
package com.zentetia.aplive.aplive.videoeditor;

import android.content.SharedPreferences;
import android.graphics.Color;

import com.zentetia.aplive.aplive.main.Utils;

public class PaintToolPresenter{

    private PaintToolContract mPaintToolContract;
    private SharedPreferences mSharedPreferences;
    private String mCameraIp;
    private int mSeekBarPenWidth;

    /**
     * Passed to updateDefaultRanges as the width range; the default width of 1 corresponds to seek
     * bar position 0.
     */
    private static final int DEFAULT_PEN_WIDTH_MAX = 4;
    private int DEFAULT_PEN_WIDTH = 1;
    private static final int DEFAULT_SEEKBAR_PEN_WIDTH = 0;
    private int DEFAULT_PEN_COLOUR = Color.BLACK;

    private static final int DEFAULT_PEN_OPACITY_MAX = 100;
    private static final int DEFAULT_PEN_OPACITY = 0;

    private int mPenWidth;
    private int mPenColour;
    private int mPenOpacity;

    private static final String TAG = "PaintToolPresenter";

    public PaintToolPresenter(PaintToolContract ptc, SharedPreferences sp, String cameraIp) {
        mPaintToolContract = ptc;
        mSharedPreferences = sp;
        mCameraIp = cameraIp;
    }

    /**
     * Reads the saved colour and width under the keys "penColor" and "penWidth", falling back to
     * black and 1. Opacity is not read from storage and always starts at DEFAULT_PEN_OPACITY.
     */
    public void setDefaults(){
        mPaintToolContract.updateDefaultRanges(DEFAULT_PEN_WIDTH_MAX, DEFAULT_PEN_OPACITY_MAX);
        mPenColour = Utils.getIntFromSharedPreferences("penColor", DEFAULT_PEN_COLOUR);
        mPenWidth=  Utils.getIntFromSharedPreferences("penWidth", DEFAULT_PEN_WIDTH);
        // Converts the width to a seek bar position, for example a stored width of 3 gives
        // position 2.
        mSeekBarPenWidth = mPenWidth - 1;
        mPenOpacity = DEFAULT_PEN_OPACITY;
        mPaintToolContract.updateDefaultValues(mSeekBarPenWidth, mPenWidth, mPenColour, mPenOpacity);
    }

    /**
     * Unlike setDefaults, this ignores stored values and does not resend the ranges.
     */
    public void resetDefaultValues(){
        mSeekBarPenWidth = DEFAULT_SEEKBAR_PEN_WIDTH;
        mPenWidth = DEFAULT_PEN_WIDTH;
        mPenColour = DEFAULT_PEN_COLOUR;
        mPenOpacity = DEFAULT_PEN_OPACITY;
        mPaintToolContract.updateDefaultValues(mSeekBarPenWidth, mPenWidth, mPenColour, mPenOpacity);
    }

    public void penWidthChanged(int newWidth){
        // Reverses the offset from setDefaults, so bar position 2 gives width 3.
        mPenWidth = newWidth + 1;
        mPaintToolContract.updatePenWidth(mPenWidth);
    }

    public void penColourChanged(int colour){
        mPenColour = colour;
        mPaintToolContract.updatePenColour(mPenColour);
    }

    public void penOpacityChanged(int opacity){
        mPenOpacity = opacity;
        mPaintToolContract.updatePenOpacity(mPenOpacity);
    }

    public void okButtonPressed(){
        mPaintToolContract.returnValuesToParent(mPenWidth, mPenColour, mPenOpacity);
    }

    public void colourButtonPressed() {
        mPaintToolContract.openColourPicker(mPenColour);
    }
}
