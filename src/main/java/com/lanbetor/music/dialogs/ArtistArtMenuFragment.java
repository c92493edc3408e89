/*
 * Builds the artist-art menu dialog. newInstance stores the picture flag and player colour in the
 * arguments, and onCreateDialog reads them back to list five, six or seven items. The same edit
 * flag goes to ArtistArtMenuClickListener, so both sides agree on what each position means. The
 * listener reports the choice to the target fragment.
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

public final class ArtistArtMenuFragment extends BaseDialogFragment {

	public static ArtistArtMenuFragment newInstance(SkinHelper appearance,
			boolean haspicture) {
		ArtistArtMenuFragment fragment = new ArtistArtMenuFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("haspicture", haspicture);
		putPlayerColor(bundle, appearance);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public final Dialog onCreateDialog(Bundle bundle) {
		super.onCreate(bundle);
		Activity activity = getActivity();
		Resources resources = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		Bundle args = getArguments();
		// A missing flag counts as having a picture, which shows the full list.
		boolean hasPicture = args.getBoolean("haspicture", true);
		String items[];
		String getArtistArt = resources.getString(R.string.get_artist_art);
		String internetSource = resources.getString(R.string.pick_art_src_internet);
		String sdcardSource = resources.getString(R.string.pick_art_src_sdcard);
		String tagsSource = resources.getString(R.string.pick_art_src_tags);
		String cachedSource = resources.getString(R.string.pick_art_src_cached);
		// the edit entry is only offered on API level 7 and later
		boolean editSupported;
		if (Build.VERSION.SDK_INT >= 7)
			editSupported = true;
		else
			editSupported = false;
		// Without a picture only the five get-art entries are listed. With one, clear is appended,
		// and edit is inserted before it when supported.
		if (hasPicture) {
			String editArtistArt = resources.getString(R.string.edit_artist_art);
			String clearArtistArt = resources.getString(R.string.clear_artist_art);
			if (editSupported)
				items = (new String[] { getArtistArt, internetSource, sdcardSource, tagsSource, cachedSource, editArtistArt, clearArtistArt });
			else
				items = (new String[] { getArtistArt, internetSource, sdcardSource, tagsSource, cachedSource, clearArtistArt });
		} else {
			items = (new String[] { getArtistArt, internetSource, sdcardSource, tagsSource, cachedSource });
		}
		// The target fragment must implement OnPositionSelectedListener, or this cast throws.
		OnPositionSelectedListener listener = (OnPositionSelectedListener) getTargetFragment();
		builder.setTitle(R.string.manage_artist_art).setItems(items,
				new ArtistArtMenuClickListener(this, listener,
						editSupported));
		return builder.create();
	}

}
