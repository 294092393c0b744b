/*
 * Declares the view side of the paint tool: setting slider ranges and defaults, showing the
 * current pen width, colour and opacity, opening the colour picker, and returning the final
 * values.
 */
package com.zentetia.aplive.aplive.videoeditor;

public interface PaintToolContract {

    public void updateDefaultRanges(int maxPenWidth, int maxPenOpacity);

    public void updateDefaultValues(int defaultPenWidthProgress, int defaultPenWidthValue, int defaultPenColour, int defaultPenOpacityProgress);

    public void updatePenWidth(int penWidth);

    public void updatePenColour(int penColour);

    public void updatePenOpacity(int penOpacity);

    public void returnValuesToParent(int penWidth, int penColour, int penOpacity);

    public void openColourPicker(int penColour);
}
