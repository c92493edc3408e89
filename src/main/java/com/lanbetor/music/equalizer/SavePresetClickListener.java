/*
 * Positive-button handler of the preset dialog: in mode 2 it renames the selected preset,
 * otherwise it saves under the typed name. Then it dismisses the dialog and refreshes the
 * activity's preset label.
 */
package com.lanbetor.music.equalizer;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.lanbetor.music.R;

final class SavePresetClickListener implements DialogInterface.OnClickListener {

	final EqualizerActivity activity;

	final EditText nameInput;

	final SavePresetDialogFragment dialog;

	final int mode;

	SavePresetClickListener(SavePresetDialogFragment fragment,
			EditText edittext, int mode1, EqualizerActivity eqActivity) {
		dialog = fragment;
		nameInput = edittext;
		mode = mode1;
		activity = eqActivity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String s = nameInput.getText().toString().trim();
		// An empty trimmed name saves nothing, yet the dialog still closes and the label is
		// refreshed.
		if (s.length() > 0)
			if (mode == 2) {
				activity.equalizer.renamePreset(
						activity.selectedPreset, s);
				Toast.makeText(activity, R.string.preset_renamed_msg, Toast.LENGTH_SHORT).show();
			} else {
				activity.equalizer.savePreset(s);
				Toast.makeText(activity, R.string.preset_saved_msg, Toast.LENGTH_SHORT).show();
			}
		// The parameter shadows the fragment field, hence the explicit this.
		this.dialog.dismiss();
		activity.presetLabel.setText(activity.equalizer
				.getCurrentPresetName());
	}
}
