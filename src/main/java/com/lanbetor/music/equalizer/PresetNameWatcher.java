/*
 * Keeps the preset dialog's positive button in step with the typed name on each text change. The
 * button is disabled for an invalid name or an unchanged rename, labelled overwrite when the name
 * already exists, and otherwise labelled save or rename.
 */
package com.lanbetor.music.equalizer;

import android.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.lanbetor.music.R;

import java.util.Collection;

final class PresetNameWatcher implements TextWatcher {

	final AlertDialog dialog;
	final String originalName;
	final EqualizerActivity activity;
	final Collection existingNames;
	final EditText nameInput;
	final SavePresetDialogFragment fragment;
	final int mode;

	PresetNameWatcher(SavePresetDialogFragment dialog1,
			EditText edittext, AlertDialog alertdialog, int i, String s,
			EqualizerActivity eqActivity, Collection collection) {
		fragment = dialog1;
		nameInput = edittext;
		dialog = alertdialog;
		mode = i;
		originalName = s;
		activity = eqActivity;
		existingNames = collection;
	}

	@Override
	public final void afterTextChanged(Editable s) {
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int i, int j, int k) {
	}

	@Override
	public final void onTextChanged(CharSequence s, int i, int j, int k) {
		// Reads the trimmed field text, so surrounding spaces count neither toward validity nor
		// toward a name match.
		String s1 = nameInput.getText().toString().trim();
		// -1 is DialogInterface's positive button constant.
		Button button = dialog.getButton(-1);
		if (mode == 2 && s1.equals(originalName)
				|| !activity.equalizer
						.isValidPresetName(s1))
			button.setEnabled(false);
		else {
			button.setEnabled(true);
			// For example, typing an existing preset name in mode 4 enables the button but
			// relabels it as overwrite.
			if (!existingNames.contains(s1)) {
				int l;
				if (mode == 2)
					l = R.string.rename_preset_rename;
				else
					l = R.string.save_preset_save;
				button.setText(l);
			} else {
				button.setText(R.string.preset_overwrite);
			}
		}
	}

}
