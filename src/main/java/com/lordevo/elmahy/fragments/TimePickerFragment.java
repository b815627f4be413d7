/*
 * Shows a time picker dialog in 12-hour display that opens on the current hour and minute, passes
 * the chosen time to a listener set beforehand, and then closes itself.
 */
package com.lordevo.elmahy.fragments;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.TimePicker;

import com.lordevo.elmahy.listeners.ITimePickerListener;

import java.util.Calendar;

public class TimePickerFragment extends DialogFragment implements
        TimePickerDialog.OnTimeSetListener {

    /**
     * Receives the picked time; it must be set through setITimePickerListener before the user
     * picks, because onTimeSet calls it without a null check.
     */
    ITimePickerListener ITimePickerListener;

    public void setITimePickerListener(ITimePickerListener listener){
        ITimePickerListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the current time as the default values for the picker
        final Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        int min = c.get(Calendar.MINUTE);
        // Create a new instance of TimePickerDialog and return it
        return new TimePickerDialog(getActivity(), this, hour, min,
                false);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

        // hourOfDay is 0 to 23 even though the dialog shows AM/PM, so 3 PM arrives as 15.
        ITimePickerListener.setTime(hourOfDay, minute);
        dismiss();
    }
}
