// Part of a small stand-in for the MPAndroidChart API, written for this app; it has only the members the app calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.listener.ChartTouchListener.ChartGesture;
import com.github.mikephil.charting.listener.OnChartGestureListener;

/**
 * Shows each data set as a horizontal band through a viewport over the data's x range. The
 * viewport is kept in double, as x values can reach about 1.7e12 while the interesting ones are
 * near 60000. A one-finger drag pans the viewport; there is no pinch zoom, fling or tap handling.
 */
public class LineChart extends View {

    private static final int LABEL_COUNT = 5;

    private LineData mData;
    private double mViewMin;
    private double mViewRange;
    private double mVisibleXRangeMaximum = Double.POSITIVE_INFINITY;

    private final Description mDescription = new Description();
    private final Legend mLegend = new Legend();
    private final XAxis mXAxis = new XAxis();
    private final YAxis mAxisLeft = new YAxis();
    private final YAxis mAxisRight = new YAxis();

    private OnChartGestureListener mGestureListener;
    private ChartGesture mLastGesture = ChartGesture.NONE;
    private boolean mDragged;
    private float mTouchStartX;
    private float mTouchStartY;
    private float mLastX;

    // Recorded only: there is no grid background, y scaling or fling to switch off.
    private boolean mDrawGridBackground = true;
    private boolean mScaleYEnabled = true;
    private boolean mDragDecelerationEnabled = true;

    private final Paint mBandPaint = new Paint();
    private final Paint mLabelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows data, fitting the viewport to its x range (no wider than the visible maximum). */
    public void setData(LineData data) {
        mData = data;
        mViewMin = data == null ? 0 : data.getXMin();
        mViewRange = widestRange();
        applyLimits();
        invalidate();
    }

    public LineData getData() {
        return mData;
    }

    public LineData getLineData() {
        return mData;
    }

    /** Keeps the viewport inside the data's current x range and the visible maximum. */
    public void notifyDataSetChanged() {
        applyLimits();
        invalidate();
    }

    public void setVisibleXRangeMaximum(float maxXRange) {
        mVisibleXRangeMaximum = maxXRange;
        applyLimits();
        invalidate();
    }

    /**
     * Divides the visible x range by scaleX, keeping its centre. A scale that would show more than
     * the widest allowed view (0 or less included) shows that widest view. scaleY, x and y are
     * not used.
     */
    public void zoom(float scaleX, float scaleY, float x, float y) {
        double centre = mViewMin + mViewRange / 2;
        double range = mViewRange / scaleX;
        double widest = widestRange();
        mViewRange = scaleX > 0 && range < widest ? range : widest;
        mViewMin = centre - mViewRange / 2;
        applyLimits();
        invalidate();
    }

    /** Moves the viewport so xValue is in the middle, as far as the data's x range allows. */
    public void centerViewTo(float xValue, float yValue, YAxis.AxisDependency axis) {
        mViewMin = xValue - mViewRange / 2;
        applyLimits();
        invalidate();
    }

    public float getLowestVisibleX() {
        return (float) (mData == null ? mViewMin : Math.max(mViewMin, mData.getXMin()));
    }

    public float getVisibleXRange() {
        return (float) mViewRange;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        mGestureListener = listener;
    }

    public void setDragDecelerationEnabled(boolean enabled) {
        mDragDecelerationEnabled = enabled;
    }

    public void setDrawGridBackground(boolean enabled) {
        mDrawGridBackground = enabled;
    }

    public void setScaleYEnabled(boolean enabled) {
        mScaleYEnabled = enabled;
    }

    public Description getDescription() {
        return mDescription;
    }

    public Legend getLegend() {
        return mLegend;
    }

    public XAxis getXAxis() {
        return mXAxis;
    }

    public YAxis getAxisLeft() {
        return mAxisLeft;
    }

    public YAxis getAxisRight() {
        return mAxisRight;
    }

    private double widestRange() {
        if (mData == null) return 0;
        return Math.min((double) mData.getXMax() - mData.getXMin(), mVisibleXRangeMaximum);
    }

    private void applyLimits() {
        if (mData == null) {
            mViewMin = 0;
            mViewRange = 0;
            return;
        }
        double min = mData.getXMin();
        double max = mData.getXMax();
        double widest = widestRange();
        if (!(mViewRange > 0) || mViewRange > widest) mViewRange = widest;
        if (Double.isNaN(mViewMin) || mViewMin + mViewRange > max) mViewMin = max - mViewRange;
        if (mViewMin < min) mViewMin = min;
    }

    /**
     * A one-finger drag pans the viewport: dragging right shows lower x values. The listener hears
     * the start on ACTION_DOWN, a translation after each move and the end on ACTION_UP or
     * ACTION_CANCEL; dX and dY are the pixels moved since the finger went down.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mTouchStartX = event.getX();
                mTouchStartY = event.getY();
                mLastX = mTouchStartX;
                mDragged = false;
                if (mGestureListener != null) mGestureListener.onChartGestureStart(event, mLastGesture);
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                mLastX = event.getX(event.getActionIndex() == 0 ? 1 : 0);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() != 1) return true;
                float x = event.getX();
                if (getWidth() > 0) {
                    mViewMin -= (x - mLastX) / (double) getWidth() * mViewRange;
                    applyLimits();
                    invalidate();
                }
                mLastX = x;
                mDragged = true;
                if (mGestureListener != null) {
                    mGestureListener.onChartTranslate(event, x - mTouchStartX, event.getY() - mTouchStartY);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mLastGesture = mDragged ? ChartGesture.DRAG : ChartGesture.NONE;
                if (mGestureListener != null) mGestureListener.onChartGestureEnd(event, mLastGesture);
                return true;
            default:
                return true;
        }
    }

    /**
     * The background colour is the View's own, drawn before this. Each data set is a band from its
     * smallest to its largest x, as thick as its line width; its y (the middle of its y values) is
     * placed by the left axis' minimum and maximum, or mid-height when those are not set. X labels
     * come from the x axis' formatter, evenly spaced along the bottom.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (mData == null || width <= 0 || height <= 0 || !(mViewRange > 0)) return;

        for (ILineDataSet set : mData.getDataSets()) {
            float lineWidth = set.getLineWidth();
            if (lineWidth <= 0) continue;
            double left = Math.max(0, xToPixel(set.getXMin(), width));
            double right = Math.min(width, xToPixel(set.getXMax(), width));
            if (right < left) continue;
            float y = yToPixel((set.getYMin() + set.getYMax()) / 2f, height);
            mBandPaint.setColor(set.getColor());
            canvas.drawRect((float) left, y - lineWidth / 2f, (float) right, y + lineWidth / 2f, mBandPaint);
        }

        if (mXAxis.isEnabled() && mXAxis.isDrawLabelsEnabled()) {
            mLabelPaint.setTextSize(mXAxis.getTextSize() * getResources().getDisplayMetrics().density);
            mLabelPaint.setColor(mXAxis.getTextColor());
            mLabelPaint.setTextAlign(Paint.Align.CENTER);
            float baseline = height - mLabelPaint.descent() - 2f;
            for (int i = 0; i < LABEL_COUNT; i++) {
                double value = mViewMin + mViewRange * (i + 0.5) / LABEL_COUNT;
                float granularity = mXAxis.getGranularity();
                if (mXAxis.isGranularityEnabled() && granularity > 0) {
                    value = Math.round(value / granularity) * (double) granularity;
                }
                String label = mXAxis.getValueFormatter().getFormattedValue((float) value, mXAxis);
                canvas.drawText(label, (float) xToPixel(value, width), baseline, mLabelPaint);
            }
        }
    }

    private double xToPixel(double x, int width) {
        return (x - mViewMin) / mViewRange * width;
    }

    private float yToPixel(float y, int height) {
        if (!mAxisLeft.hasAxisRange()) return height / 2f;
        float min = mAxisLeft.getAxisMinimum();
        float max = mAxisLeft.getAxisMaximum();
        return height - (y - min) / (max - min) * height;
    }
}
