/*
 * Handles a tap in the equalizer preset list used below API 14. position holds the dialog id. With
 * 0 it loads lookup[i] and refreshes the label and bands. Any other id stores lookup[i] as
 * selectedPreset and opens the rename/delete dialog.
 */
package com.lanbetor.music.equalizer;

import android.content.DialogInterface;

final class PresetSelectDialogClickListener implements DialogInterface.OnClickListener{
	final PresetSelectDialogFragment dialog;
	final int position;
	private final EqualizerActivity activity;
	/**
	 * lookup is the same array the list displays, so the tapped index i addresses it directly.
	 */
	final String[] lookup;

	PresetSelectDialogClickListener(PresetSelectDialogFragment dialog, int position, EqualizerActivity activity, String[] lookup) {
		this.dialog = dialog;
		this.position = position;
		this.activity = activity;
		this.lookup = lookup;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int i) {
		this.dialog.dismiss();
		if(position == 0){//choose preset
			activity.equalizer.loadPreset(lookup[i]);
			activity.presetLabel.setText(activity.equalizer.getCurrentPresetName());
			activity.refreshBands();
		}else{//edit preset
			activity.selectedPreset = lookup[i];
			PresetActionsDialogFragment.newInstance(activity.skinHelper).show(activity.getSupportFragmentManager(), "DeleteRenamePresetFragment");
		}
	}
}
