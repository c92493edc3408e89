/*
 * Time-picker callback that stores the picked hour (0 to 23) and minute as the night-time end in
 * the activity's prefs, paired with the start listener.
 */
package com.lanbetor.music.settings;

import android.app.TimePickerDialog;
import android.widget.TimePicker;

final class TimeSetSecondListener implements TimePickerDialog.OnTimeSetListener {
    final LanbeTorSettingsActivity activity;

    TimeSetSecondListener(LanbeTorSettingsActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public final void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        this.activity.prefs.setNighttimeEndHour(hourOfDay);
        this.activity.prefs.setNighttimeEndMinutes(minute);
    }
}
