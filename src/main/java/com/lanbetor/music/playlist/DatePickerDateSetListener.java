/*
 * Forwards the date picked for a rule to SPLEditActivity.setRuleDate unchanged. The month stays
 * zero-based as DatePickerDialog reports it, so January arrives as 0.
 */
package com.lanbetor.music.playlist;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

final class DatePickerDateSetListener implements DatePickerDialog.OnDateSetListener {

    final DatePickerFragment fragment;

    final SPLEditActivity activity;

    DatePickerDateSetListener(DatePickerFragment fragment, SPLEditActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final void onDateSet(DatePicker view, int year, int month, int day) {
        activity.setRuleDate(year, month, day);
    }

}
