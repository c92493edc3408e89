/*
 * Opens the reverb preset list dialog when the view is clicked, passing the activity's skin helper
 * into the dialog's arguments.
 */
package com.lanbetor.music.equalizer;

import android.view.View;

final class ChangeReverbClickListener implements View.OnClickListener{
	final EqualizerActivity activity;

	ChangeReverbClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		PresetListDialogFragment.newInstance(activity.skinHelper).show(activity.getSupportFragmentManager(), "ChangeReverbFragment");
	}
	
}
