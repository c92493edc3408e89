/*
 * ListView counterpart of PresetSelectDialogClickListener for API 14 and later; which is the
 * tapped row in lookup. With position 0 it loads that preset and refreshes the label and bands.
 * Otherwise it records the name as selectedPreset before showing the actions dialog, which reads
 * that field for its title and for delete.
 */
package com.lanbetor.music.equalizer;

import android.view.View;
import android.widget.AdapterView;

final class PresetSelectItemClickListener implements AdapterView.OnItemClickListener{
	final PresetSelectDialogFragment dialog;
	final int position;
	private final EqualizerActivity activity;
	final String[] lookup;

	PresetSelectItemClickListener(PresetSelectDialogFragment dialog, int position, EqualizerActivity activity, String[] lookup) {
		this.dialog = dialog;
		this.position = position;
		this.activity = activity;
		this.lookup = lookup;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int which, final long id) {
		dialog.dismiss();
		if(position == 0){//choose preset
			activity.equalizer.loadPreset(lookup[which]);
			activity.presetLabel.setText(activity.equalizer.getCurrentPresetName());
			activity.refreshBands();
		}else{//edit preset
			activity.selectedPreset = lookup[which];
			PresetActionsDialogFragment.newInstance(activity.skinHelper).show(activity.getSupportFragmentManager(), "DeleteRenamePresetFragment");
		}
	}
}
