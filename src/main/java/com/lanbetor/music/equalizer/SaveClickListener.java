/*
 * Opens the save preset dialog with id 4 when the view is clicked, under a tag distinct from the
 * rename dialog's tag.
 */
package com.lanbetor.music.equalizer;

import android.view.View;

final class SaveClickListener implements View.OnClickListener {
	final EqualizerActivity activity;

	SaveClickListener(EqualizerActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(final View v) {
		SavePresetDialogFragment.newInstance(activity.skinHelper, 4).show(activity.getSupportFragmentManager(), "SaveRenamePresetFragment_Save");
	}
}
