/*
 * A chart marker whose text always reads "Between <start> and <end>". The two times are fixed when
 * the marker is constructed, whatever entry is highlighted. The marker is drawn centred
 * horizontally above the touched point.
 */
package com.zentetia.aplive.aplive.views;

import android.content.Context;
import android.widget.TextView;

import com.zentetia.aplive.aplive.R;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class ExportMarkerView extends MarkerView{

    private static final String TAG = "ExportMarkerView";

    private TextView tvContent;
    private float mStartTime = 0;
    private float mEndTime = 0;

    private MPPointF mOffset;

    public ExportMarkerView(Context context, int layoutResource, float startTime, float endTime) {
        super(context, layoutResource);

        this.mStartTime = startTime;
        this.mEndTime = endTime;

        tvContent = (TextView) findViewById(R.id.content_text);
    }

    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        // Float concatenation prints values such as 12.0, not 12.
        tvContent.setText("Between " + mStartTime + " and " + mEndTime);

        // The superclass call comes after the text is set, so the layout is measured with the new
        // text.
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // The offset is computed on the first call and then reused. For example, a width of 201
        // and a height of 80 give (-100, -80), because the halving uses integer division.
        if(mOffset == null){
            mOffset = new MPPointF(-(getWidth() / 2), -getHeight());
        }

        return mOffset;
    }


}
