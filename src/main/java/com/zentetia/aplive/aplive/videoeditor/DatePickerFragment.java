package com.zentetia.aplive.aplive.videoeditor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.DatePicker;

import androidx.fragment.app.DialogFragment;

import com.zentetia.aplive.aplive.R;

import java.util.Calendar;

/**
 * Shows a date picker and reports the picked date to the target fragment. That fragment must
 * implement DatePickerDialogListener, or the cast in onDateSet fails.
 */
public class DatePickerFragment extends DialogFragment
        implements DatePickerDialog.OnDateSetListener {

    private static final String TAG = "DatePickerFragment";

    /**
     * Picks the callback: 1 goes to onSetDate1 and 2 goes to onSetDate2. Any other value reports
     * nothing but still dismisses.
     */
    private int mDateToSet;

    public interface DatePickerDialogListener {
        void onSetDate1(int year, int month, int day);

        void onSetDate2(int year, int month, int day);
    }

    public DatePickerFragment() {
    }

    public static DatePickerFragment newInstance(int date) {
        DatePickerFragment fragment = new DatePickerFragment();
        fragment.mDateToSet = date;
        Bundle args = new Bundle();
        args.putInt("dateToSet", date);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A dialog recreated after rotation gets its field back from the arguments.
        mDateToSet = getArguments().getInt("dateToSet");
        // Use the current date as the default date in the picker
        final Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), R.style.DatePickerStyle, this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // Do something with the date chosen by the user
        DatePickerDialogListener listener = (DatePickerDialogListener) getTargetFragment();

        switch (mDateToSet) {
            case 1:
                // DatePicker months are zero-based, so March arrives as 2 and is passed on as 3.
                listener.onSetDate1(year, month + 1, day);
                break;
            case 2:
                listener.onSetDate2(year, month + 1, day);
                break;
        }

        dismiss();
    }
}
