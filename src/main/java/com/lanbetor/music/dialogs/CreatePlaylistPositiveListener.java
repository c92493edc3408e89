/*
 * Handles the create button: turns the typed name into a playlist URI, reusing and emptying an
 * existing playlist of that name or inserting a new one, then reports it to the callback with the
 * key and dismisses the fragment.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.lanbetor.music.MusicUtils;

final class CreatePlaylistPositiveListener implements DialogInterface.OnClickListener {
	final CreatePlaylistDialog dialog;
	final EditText nameField;
	final Activity activity;
	final PlaylistCallback callback;
	final int key;
	
	CreatePlaylistPositiveListener(CreatePlaylistDialog dialog,
			EditText nameField, Activity activity,
			PlaylistCallback callback, int key) {
		this.dialog = dialog;
		this.nameField = nameField;
		this.activity = activity;
		this.callback = callback;
		this.key = key;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		String playlistName = nameField.getText().toString();
		
		// An empty name skips creation and the callback, but the fragment is still dismissed
		// below.
		if (playlistName != null && playlistName.length() > 0) {
			ContentResolver resolver = activity.getContentResolver();
			long playlistId = MusicUtils.getPlaylistId(activity, playlistName);
			Uri playlistUri;
			
			// A non-negative id means a playlist with this name exists; it is cleared rather than
			// duplicated, matching the overwrite label shown by PlaylistNameWatcher2.
			if (playlistId >= 0L) {
				playlistUri = ContentUris.withAppendedId(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, playlistId);
				MusicUtils.clearPlaylist(activity, playlistName, playlistId);
			} else {
				ContentValues values = new ContentValues(1);
				values.put(MediaStore.Audio.Playlists.NAME, playlistName);
				playlistUri = resolver.insert(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI, values);
			}
			
			callback.onPlaylistChosen(key, playlistUri);
		}
		
		this.dialog.dismiss();
	}
}
