/*
 * Shows a date picker dialog that opens on today's date, passes the chosen year, month and day to
 * a listener set beforehand, and then closes itself.
 */
package com.lordevo.elmahy.fragments;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.lordevo.elmahy.listeners.IDatePickerListener;

import java.util.Calendar;

public class DatePickerFragment extends DialogFragment implements
        DatePickerDialog.OnDateSetListener {

    /**
     * Receives the picked date; it must be set through setIDatePickerListener before the user
     * picks a date, because onDateSet calls it without a null check.
     */
    IDatePickerListener IDatePickerListener;

    public void setIDatePickerListener(IDatePickerListener listener){
        IDatePickerListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current date as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        // Calendar.MONTH counts from 0, so March is 2.
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        // Create a new instance of DatePickerDialog and return it
        return new DatePickerDialog(getActivity(), this, year, month, day);
    }

    @Override
    public void onDateSet(DatePicker view, int year, int month, int day) {
        // The month stays zero-based here.
        IDatePickerListener.setDate(year, month,day);
        dismiss();
    }
}
