/*
 * Turns a chart axis value into clock time as "HH:mm:ss" in the default locale and time zone. The
 * value is treated as an offset in seconds from the reference timestamp given at construction. One
 * Date instance is reused for every label.
 */
package com.zentetia.aplive.aplive.videoeditor;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeAxisValueFormatter implements IAxisValueFormatter {

    private static final String TAG = "TimeAxisValueFormatter";

    private DateFormat mDataFormat;
    private Date mDate;

    private long referenceTimestamp;

    public TimeAxisValueFormatter(long referenceTimestamp) {
        this.referenceTimestamp = referenceTimestamp;
        mDataFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        mDate = new Date();
    }

    @Override
    public String getFormattedValue(float value, AxisBase axis) {

        // For example, reference 1000 and value 30.7 give 1030, because the cast drops the
        // fraction.
        long convertedTimestamp = referenceTimestamp + (long) value;

        return getHour(convertedTimestamp);
    }

    private String getHour(long timestamp){
        try{
            // The sum is taken as seconds, and Date needs milliseconds, so 1030 becomes 1030000.
            mDate.setTime(timestamp*1000);
            return mDataFormat.format(mDate);
        }
        catch(Exception ex){
            // A failed conversion shows as "xx" instead of throwing into the chart's drawing.
            return "xx";
        }
    }
}
