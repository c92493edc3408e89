/*
 * Handles the sleep dialog's start/stop button. If the timer was active when the dialog opened, it
 * stops the timer; otherwise it saves the chosen minutes and options and starts it. Settings are
 * committed first, then the playback service, when bound, is told the new state, and the dialog is
 * closed.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.TextView;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.settings.PlayerSettings;

final class SleepStartStopListener implements DialogInterface.OnClickListener {
	final SleepTimerDialog outer;
	final boolean sleepActive;
	final PlayerSettings settings;
	final TextView stateView;
	final CheckBox fadeOutBox;
	final CheckBox afterEndedBox;	
	SleepStartStopListener(SleepTimerDialog dialog, boolean active, PlayerSettings playerSettings, TextView state, CheckBox fadeOut, CheckBox afterEnded)
	{
		outer = dialog;
		sleepActive = active;
		settings = playerSettings;
		stateView = state;
		fadeOutBox = fadeOut;
		afterEndedBox = afterEnded;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		IPlaybackService pServ;
		boolean other = false;
		pServ = MusicUtils.service;
		// sleepActive was captured when the dialog was built, so the action matches the label the
		// button was given then.
		if(sleepActive) {
			settings.setSleepTimerActive(false);
			settings.commit();
			if(pServ != null) {
				// Service failures are swallowed; the committed settings still hold the new state.
				try {
					pServ.setSleepTimerActive(other);
				} catch(Exception exception) {
				}
			}
		} else {
			// The minutes come from the state view's tag, which the plus and minus listeners keep
			// up to date.
			settings.setSleepTimer(((Integer)stateView.getTag()).intValue());
			settings.setSleepTimerActive(true);
			settings.setSleepFadeout(fadeOutBox.isChecked());
			settings.setSleepAfterEnd(afterEndedBox.isChecked());
			settings.commit();
			if(pServ != null) {
				try {
					pServ.setSleepTimerActive(true);
				} catch(Exception exception) {

				}
			}
		}
		dialog.dismiss();
	}
}
