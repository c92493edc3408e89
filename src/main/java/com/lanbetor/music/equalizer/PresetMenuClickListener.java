/*
 * Handles the equalizer menu: the three positions reset all bands, open the preset picker with
 * code 3, or open the save dialog with mode 4. Positions follow the item order in
 * PresetMenuFragment, and the dialog is dismissed before the action.
 */
package com.lanbetor.music.equalizer;

import android.content.DialogInterface;
import android.support.v4.app.FragmentManager;

final class PresetMenuClickListener implements DialogInterface.OnClickListener {

	final EqualizerActivity activity;

	final PresetMenuFragment menu;

	PresetMenuClickListener(PresetMenuFragment menu1,
			EqualizerActivity activity1) {
		menu = menu1;
		activity = activity1;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case 0:
			EqualizerActivity.resetBands(activity);
			break;

		case 1:
			PresetSelectDialogFragment fragment = PresetSelectDialogFragment
					.newInstance(activity.skinHelper, 3);
			FragmentManager manager = activity.getSupportFragmentManager();
			fragment.show(manager, "EditChangePresetFragment_Edit");
			break;

		case 2:
			// Mode 4 makes SavePresetDialogFragment show the save title and save button.
			SavePresetDialogFragment fragment2 = SavePresetDialogFragment.newInstance(
					activity.skinHelper, 4);
			FragmentManager manager2 = activity.getSupportFragmentManager();
			fragment2.show(manager2, "SaveRenamePresetFragment_Save");
			break;
		}
	}

}
