package com.lanbetor.music.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.lanbetor.music.R;
import com.lanbetor.music.artwork.PostLayoutRunnable;

/**
 * Asks for confirmation, then deletes the saved art files of one kind, named by the key:
 * "delete_album_art", "delete_artist_art" or "delete_composer_art".
 */
public class DeleteArtPreference extends CustomDialogPreference {
	ProgressDialog progressDialog;
	boolean deleteAlbumArt;
	boolean deleteArtistArt;
	/**
	 * Composer art: its files sit in the Artists folder and it is cached by name, so
	 * DeleteArtCallback clears the name caches for it.
	 */
	boolean deleteFolderArt;
	boolean deletePlaylistArt;

	public DeleteArtPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DeleteArtPreference(Context context) {
		super(context);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			String key = getKey();
			deleteAlbumArt = "delete_album_art".equals(key);
			deleteArtistArt = "delete_artist_art".equals(key);
			deleteFolderArt = "delete_composer_art".equals(key);
			// PostLayoutRunnable's types: 0 artist, 1 album, 3 composer
			int type = deleteAlbumArt ? 1 : deleteArtistArt ? 0 : 3;
			Context context = getContext();
			progressDialog = ProgressDialog.show(context, "",
					context.getString(R.string.delete_art_progress), true, false);
			new PostLayoutRunnable(new DeleteArtCallback(this), type).execute();
		}
	}

	static void clearProgress(DeleteArtPreference preference) {
		preference.progressDialog = null;
	}

	static void onDeleteFinished(DeleteArtPreference preference, Integer count) {
		Context context = preference.getContext();
		Toast.makeText(context, context.getString(R.string.delete_art_done, count),
				Toast.LENGTH_SHORT).show();
	}

	static void onDeleteFailed(DeleteArtPreference preference) {
		Context context = preference.getContext();
		Toast.makeText(context, context.getString(R.string.delete_art_failed),
				Toast.LENGTH_SHORT).show();
	}
}
