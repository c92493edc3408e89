/*
 * Builds the album-art management menu as a plain list dialog whose rows depend on whether an
 * album is present and on API level. The row order must stay in step with AlbumArtClickListener,
 * which turns each position into an option code for whichever AlbumArtCallback is found: the
 * target fragment if one is set, else the hosting activity.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class AlbumArtDialog extends BaseDialogFragment {
	public static AlbumArtDialog newInstance(SkinHelper skinHelper, boolean hasAlbum) {
		AlbumArtDialog dialog = new AlbumArtDialog();
		Bundle args = new Bundle();
		args.putBoolean("hasalbum", hasAlbum);
		putPlayerColor(args, skinHelper);
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Activity activity = getActivity();
		Resources resources = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Defaults to true, so an argument bundle without the flag gets the longer list with the
		// clear row.
		boolean hasAlbum = getArguments().getBoolean("hasalbum", true);
		String getAlbumArt = resources.getString(R.string.get_album_art);
		String internetSource = resources.getString(R.string.pick_art_src_internet);
		String sdcardSource = resources.getString(R.string.pick_art_src_sdcard);
		String folderSource = resources.getString(R.string.pick_art_src_folder);
		String tagsSource = resources.getString(R.string.pick_art_src_tags);
		boolean sdk7OrHigher = Build.VERSION.SDK_INT >= 7;
		String[] items;
		
		if (hasAlbum) {
			String editAlbumArt = resources.getString(R.string.edit_album_art);
			String clearAlbumArt = resources.getString(R.string.clear_album_art);
			// Seven rows on API 7 and up; below that edit is left out and clear moves to position
			// 5. Without an album only the five fetch rows remain.
			items = sdk7OrHigher ?
					new String[] {
							getAlbumArt,
							internetSource,
							sdcardSource,
							folderSource,
							tagsSource,
							editAlbumArt,
							clearAlbumArt } :
					new String[] {
							getAlbumArt,
							internetSource,
							sdcardSource,
							folderSource,
							tagsSource,
							clearAlbumArt };
		} else {
			items = new String[] {
					getAlbumArt,
					internetSource,
					sdcardSource,
					folderSource,
					tagsSource
			};
		}
		
		AlbumArtCallback callbackTarget = (AlbumArtCallback) getTargetFragment();
		// The activity is used only when no target fragment is set; a host that does not implement
		// AlbumArtCallback fails the cast.
		AlbumArtCallback callback = callbackTarget != null ? callbackTarget : (AlbumArtCallback) activity;
		builder.setTitle(R.string.manage_album_art).setItems(items, new AlbumArtClickListener(this, callback, sdk7OrHigher));
		
		return builder.create();
	}
}
