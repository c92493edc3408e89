/*
 * Time-picker callback that stores the picked hour (0 to 23) and minute as the night-time start in
 * the activity's prefs; the start and end are written by separate listeners.
 */
package com.lanbetor.music.settings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimeSetListener implements TimePickerDialog.OnTimeSetListener {
    final LanbeTorSettingsActivity activity;

    TimeSetListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        this.activity.prefs.setNighttimeStartHour(hourOfDay);
        this.activity.prefs.setNighttimeStartMinutes(minute);
    }
}
