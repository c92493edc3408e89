/*
 * Shows a text prompt for naming a new playlist, prefilled with a generated name that no existing
 * media-store playlist uses. The positive listener creates or overwrites the playlist and reports
 * its URI with the caller's key to a PlaylistCallback: the target fragment when set, else the
 * activity. A PlaylistNameWatcher2 on the field updates the positive button as the user types.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class CreatePlaylistDialog extends BaseDialogFragment {
	public static CreatePlaylistDialog newInstance(SkinHelper skinHelper) {
		CreatePlaylistDialog dialog = new CreatePlaylistDialog();
		Bundle args = new Bundle();
		putPlayerColor(args, skinHelper);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	public static CreatePlaylistDialog newInstance(SkinHelper skinHelper, int key) {
		CreatePlaylistDialog dialog = new CreatePlaylistDialog();
		Bundle args = new Bundle();
		args.putInt("key", key);
		putPlayerColor(args, skinHelper);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Activity activity = getActivity();
		Resources resources = activity.getResources();
		LayoutInflater inflater = activity.getLayoutInflater();
		View inflatedView = inflater.inflate(R.layout.create_playlist, null);
		EditText editText = (EditText) inflatedView.findViewById(R.id.playlist);
		TextView description = (TextView) inflatedView.findViewById(R.id.prompt);
		PlaylistCallback callbackTarget = (PlaylistCallback) getTargetFragment();
		PlaylistCallback callback = callbackTarget != null ? callbackTarget : (PlaylistCallback) activity;
		Bundle args = getArguments();
		// Both factories set arguments, so the one-argument factory yields 0 here, the Bundle
		// default; -1 arises only when no arguments exist.
		int key = args != null ? args.getInt("key") : -1;
		// Neither factory stores defaultname, so dialogs made through them always get a generated
		// name below.
		String name = args != null ? args.getString("defaultname") : null;
		
		if (name == null) {
			String template = getString(R.string.new_playlist_name_template);
			int num = 1;
			String[] cols = new String[] {
				MediaStore.Audio.PlaylistsColumns.NAME
			};
			ContentResolver resolver = getActivity().getContentResolver();
			// Fetches every non-empty playlist name, sorted by name; a null cursor falls back to
			// the first numbered name without checking.
			Cursor cursor = resolver.query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, cols, "name != ''", null,
					MediaStore.Audio.PlaylistsColumns.NAME);
			
			if (cursor == null)
				name = String.format(template, num);
			else {
				// Starts at number 1 and leaves num at 2 for the next candidate.
				name = String.format(template, num++);
				
				boolean doQuery = true;
				
				// Repeat until no existing playlist has the generated name
				while (doQuery) {
					doQuery = false;
					cursor.moveToFirst();
					
					// Comparison ignores case. A match bumps the number and forces another full
					// pass, since a name checked earlier in this pass may equal the new candidate;
					// the loop ends after a pass with no match.
					while (!cursor.isAfterLast()) {
						String foo = cursor.getString(0);
						
						if (foo.compareToIgnoreCase(name) == 0) {
							name = String.format(template, num++);
							doQuery = true;
						}
						
						cursor.moveToNext();
					}
				}
				
				cursor.close();
			}
		}
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(resources.getString(R.string.newplaylist))
				.setPositiveButton(resources.getString(R.string.create_playlist_create_text), new CreatePlaylistPositiveListener(this, editText, activity, callback, key))
				.setNegativeButton(resources.getString(R.string.cancel), new CreatePlaylistNegativeListener(this))
				.setOnCancelListener(new CreatePlaylistCancelListener(this));
		// The dialog must exist before the watcher is built, because the watcher reads its
		// positive button.
		AlertDialog dialog = builder.create();
		description.setText(String.format(getString(R.string.create_playlist_create_text_prompt), name));
		editText.setText(name);
		editText.setSelection(name.length());
		// The watcher gets the generated name so that typing it back does not switch the button to
		// the overwrite label.
		editText.addTextChangedListener(new PlaylistNameWatcher2(this, editText, dialog, activity, name));
		dialog.setView(inflatedView);
		
		return dialog;
	}
}
