/*
 * Handles the choice made in the preset actions dialog. Item 0 opens the save dialog with id 2.
 * Any other item deletes activity.selectedPreset, updates the preset label, shows a toast and
 * refreshes the bands.
 */
package com.lanbetor.music.equalizer;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lanbetor.music.R;

final class PresetActionClickListener implements DialogInterface.OnClickListener{
	final PresetActionsDialogFragment dialog;
	final EqualizerActivity activity;

	PresetActionClickListener(PresetActionsDialogFragment dialog, EqualizerActivity activity) {
		this.dialog = dialog;
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialogInterface, final int which) {
		// The actions dialog closes in every case before the chosen action runs.
		dialog.dismiss();
		if(which ==0){//rename
			SavePresetDialogFragment.newInstance(activity.skinHelper, 2).show(activity.getSupportFragmentManager(), "SaveRenamePresetFragment");
		}else{//delete
			activity.equalizer.deletePreset(activity.selectedPreset);
			activity.presetLabel.setText(activity.equalizer.getCurrentPresetName());
			Toast.makeText(activity, R.string.preset_deleted_msg, Toast.LENGTH_SHORT).show();
			activity.refreshBands();
		}
	}
}
