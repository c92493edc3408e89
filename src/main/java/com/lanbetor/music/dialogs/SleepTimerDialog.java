/*
 * Builds the sleep timer dialog from saved player settings: a minute count changed by four step
 * buttons, two option checkboxes, and a start or stop button. The current minute value lives as an
 * Integer tag on the state view; the step listeners share it and SleepStartStopListener reads it
 * when starting. While a timer is active, the step buttons and checkboxes are disabled. The state
 * line then shows the remaining time from the playback service when it can be fetched.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

public final class SleepTimerDialog extends BaseDialogFragment {
	public static SleepTimerDialog newInstance(SkinHelper skinHelper) {
		SleepTimerDialog dialog = new SleepTimerDialog();
		Bundle args = new Bundle();

		putPlayerColor(args, skinHelper);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();

		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated with no parent; builder.setView below places it in the dialog.
		View content = inflater.inflate(R.layout.sleep_timer, null);

		PlayerSettings settings = PlayerSettings.create(activity);
		Resources r = activity.getResources();
		boolean sleepActive = settings.isSleepTimerActive();
		String minuteText = r.getString(R.string.sleep_timer_unit);

		final TextView stateView = (TextView)content.findViewById(R.id.sleep_state);
		final int sleepMinutes = settings.getSleepTimer();
		// Autoboxed to Integer; the step and start listeners cast the tag back, so it must stay an
		// Integer.
		stateView.setTag(sleepMinutes);

		final TextView timeoutView = (TextView)content.findViewById(R.id.sleep_timeout);
		// The number is joined directly to the unit string, the same way the step listeners format
		// it.
		timeoutView.setText(sleepMinutes + minuteText);

		CheckBox fadeOutBox = (CheckBox)content.findViewById(R.id.sleep_fadeout);
		fadeOutBox.setChecked(settings.isSleepFadeout());

		CheckBox afterQueueBox = (CheckBox)content.findViewById(R.id.sleep_after_ended);
		afterQueueBox.setChecked(settings.isSleepAfterEnd());

		Button minusFive = (Button)content.findViewById(R.id.sleep_minusfive);
		minusFive.setOnClickListener(new SleepMinusFiveListener(this, stateView, timeoutView, minuteText));

		final Button minusOne = (Button)content.findViewById(R.id.sleep_minusone);
		minusOne.setOnClickListener(new SleepMinusOneListener(this, stateView, timeoutView, minuteText));

		Button plusOne = (Button)content.findViewById(R.id.sleep_plusone);
		plusOne.setOnClickListener(new SleepPlusOneListener(this, stateView, timeoutView, minuteText));

		Button plusFive = (Button)content.findViewById(R.id.sleep_plusfive);
		plusFive.setOnClickListener(new SleepPlusFiveListener(this, stateView, timeoutView, minuteText));

		// Inputs are locked while a timer runs, because the only action offered is stopping, and
		// the stop path saves none of these values.
		if(sleepActive) {
			String status = null;
			IPlaybackService pServ = MusicUtils.service;

			minusOne.setEnabled(false);
			minusFive.setEnabled(false);
			plusOne.setEnabled(false);
			plusFive.setEnabled(false);
			fadeOutBox.setEnabled(false);
			afterQueueBox.setEnabled(false);

			// A missing service or a failed call leaves status null, and the generic active text
			// is used instead.
			if(pServ != null) {
				try {
					status = pServ.getSleepTimer() + r.getString(R.string.sleep_timer_remaining);
				} catch(Exception e) {
					// guess we'll have to go without it
				}
			}
			if(status == null) {
				status = r.getString(R.string.sleep_timer_state_active);
			}
			stateView.setText(r.getString(R.string.sleep_timer_state) + status);
		} else {
			stateView.setText(r.getString(R.string.sleep_timer_state) + r.getString(R.string.sleep_timer_state_inactive));
		}

		String buttonLabel;
		// The label matches the branch SleepStartStopListener takes, since both use the same
		// sleepActive value.
		if(sleepActive) {
			buttonLabel = r.getString(R.string.sleep_timer_stop);
		} else {
			buttonLabel = r.getString(R.string.sleep_timer_start);
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		Dialog dialog;
		// Both listeners dismiss the dialog themselves.
		builder.setTitle(r.getString(R.string.sleep_timer_title))
			.setPositiveButton(buttonLabel, new SleepStartStopListener(this, sleepActive, settings, stateView, fadeOutBox, afterQueueBox))
			.setNegativeButton(r.getString(R.string.cancel), new SleepCancelListener(this));

		builder.setView(content);
		dialog = builder.create();
		return dialog;
	}
}
