/*
 * Shows a DatePickerDialog preset to the year, month and day that newInstance stores in the
 * arguments, along with the player color. onCreateDialog reads these values back and attaches a
 * DatePickerDateSetListener, which hands the chosen date to the host activity.
 */
package com.lanbetor.music.playlist;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.lanbetor.music.dialogs.BaseDialogFragment;
import com.lanbetor.music.rows.SkinHelper;

public final class DatePickerFragment extends BaseDialogFragment {
	public static DatePickerFragment newInstance(SkinHelper theme, int year, int month, int day) { 
		DatePickerFragment df = new DatePickerFragment();
        Bundle args = new Bundle();
        args.putInt("year", year);
        args.putInt("month", month);
        args.putInt("day", day);
        putPlayerColor(args, theme);
        df.setArguments(args);
        return df;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
    	// Because of this cast, the fragment must be shown from an SPLEditActivity; any other host
    	// throws ClassCastException here.
    	SPLEditActivity activity = (SPLEditActivity) getActivity();
        int year = getArguments().getInt("year");
        int month = getArguments().getInt("month");
        int day = getArguments().getInt("day");

        return new DatePickerDialog(activity,
                    new DatePickerDateSetListener(this, activity), year, month, day);
    }
}
