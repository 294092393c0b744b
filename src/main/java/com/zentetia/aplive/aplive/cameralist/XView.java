/*
 * Placeholder view that draws the nocamera drawable stretched to its measured size; the camera
 * card shows it when a camera has no image URL.
 */
package com.zentetia.aplive.aplive.cameralist;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zentetia.aplive.aplive.R;

public class XView extends View {

    /**
     * This constructor is the one used when the view is inflated from XML.
     */
    public XView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    public XView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        Paint paint = new Paint();

        // draw the "no camera" image scaled to the view size
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.nocamera);
        // Scaled on each draw to the measured width and height with filtering, so its proportions
        // follow the view, not the image.
        Bitmap bmpResized = Bitmap.createScaledBitmap(bmp,width,height,true);

        canvas.drawBitmap(bmpResized,0,0,paint);
    }

}
