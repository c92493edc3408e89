/*
 * Builds the genre-art management menu, a list of three to five rows depending on whether the
 * genre has an illustration and on API level, and hands row taps to a TrackMenuClickListener
 * together with the API flag.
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

public final class GenreArtDialog extends BaseDialogFragment {
	public static GenreArtDialog newInstance(SkinHelper skinHelper, boolean hasIllustration) {
		GenreArtDialog dialog = new GenreArtDialog();
		Bundle args = new Bundle();
		args.putBoolean("hasillustration", hasIllustration);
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
		// A missing flag defaults to true, giving the longer list with the clear row.
		boolean hasIllustration = getArguments().getBoolean("hasillustration", true);
		String getGenreArt = resources.getString(R.string.get_genre_art);
		String internetSource = resources.getString(R.string.pick_art_src_internet);
		String sdcardSource = resources.getString(R.string.pick_art_src_sdcard);
		boolean sdk7OrHigher = Build.VERSION.SDK_INT >= 7;
		String[] items;
		
		if (hasIllustration) {
			String editGenreArt = resources.getString(R.string.edit_genre_art);
			String clearGenreArt = resources.getString(R.string.clear_genre_art);
			// Five rows on API 7 and up; below that edit is omitted and clear takes position 3.
			items = sdk7OrHigher ?
					new String[] { getGenreArt, internetSource, sdcardSource, editGenreArt, clearGenreArt } :
					new String[] { getGenreArt, internetSource, sdcardSource, clearGenreArt };
		} else {
			items = new String[] {
					getGenreArt,
					internetSource,
					sdcardSource
			};
		}
		
		// Only the target fragment is used here, with no fallback to the activity as in the other
		// dialogs.
		MenuActionListener callback = (MenuActionListener) getTargetFragment();
		builder.setTitle(R.string.manage_genre_art).setItems(items, new TrackMenuClickListener(this, callback, sdk7OrHigher));
		
		return builder.create();
	}
}
