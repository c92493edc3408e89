/*
 * Keeps the create-playlist dialog's positive button in step with the typed name: disabled when
 * blank, labelled overwrite when an existing playlist other than the default name matches, create
 * otherwise.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;

import com.lanbetor.music.R;
import com.lanbetor.music.MusicUtils;

final class PlaylistNameWatcher2 implements TextWatcher {
	final CreatePlaylistDialog dialog;
	final EditText nameField;
	final AlertDialog alertDialog;
	final Activity activity;
	final String defaultName;
	
	PlaylistNameWatcher2(CreatePlaylistDialog dialog, EditText nameField,
			AlertDialog alertDialog, Activity activity, String defaultName) {
		this.dialog = dialog;
		this.nameField = nameField;
		this.alertDialog = alertDialog;
		this.activity = activity;
		this.defaultName = defaultName;
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		String name = nameField.getText().toString();
		Button button = alertDialog.getButton(DialogInterface.BUTTON_POSITIVE);
		
		// Trimmed, so a name made only of spaces disables the button.
		if (name.trim().length() == 0)
			button.setEnabled(false);
		else {
			button.setEnabled(true);
			
			// Runs a media-store lookup on each keystroke. Typing the generated default name keeps
			// the create label even if a playlist by that name exists.
			if (MusicUtils.getPlaylistId(activity, name) >= 0L && !defaultName.equals(name))
				button.setText(R.string.create_playlist_overwrite_text);
			else
				button.setText(R.string.create_playlist_create_text);
		}
	}
}
