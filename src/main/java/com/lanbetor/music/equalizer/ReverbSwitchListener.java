/*
 * Enables or disables the equalizer to match the activity's toggle button whenever the view is
 * clicked; it reads the toggle's state, not v.
 */
package com.lanbetor.music.equalizer;

import android.view.View;

final class ReverbSwitchListener implements View.OnClickListener {
	final EqualizerActivity activity;

	ReverbSwitchListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final View v) {
		if (activity.toggleButton.isChecked()) {
			activity.equalizer.setEnabled(true);
		} else {
			activity.equalizer.setEnabled(false);
		}
	}
}
