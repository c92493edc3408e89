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

	/**
	 * The flag is kept in the arguments so the menu survives recreation of the fragment.
	 */
	public static ArtistArtMenuFragment newInstance(SkinHelper appearance,
			boolean haspicture) {
		ArtistArtMenuFragment artistartmenufragment = new ArtistArtMenuFragment();
		Bundle bundle = new Bundle();
		bundle.putBoolean("haspicture", haspicture);
		putPlayerColor(bundle, appearance);
		artistartmenufragment.setArguments(bundle);
		return artistartmenufragment;
	}

	@Override
	public final Dialog onCreateDialog(Bundle bundle) {
		super.onCreate(bundle);
		Activity activity = getActivity();
		Resources resources = activity.getResources();
		AlertDialog.Builder builder = new AlertDialog.Builder(
				activity);
		Bundle bundle1 = getArguments();
		// A missing argument counts as having a picture.
		boolean hasPicture = bundle1.getBoolean("haspicture", true);
		String items[];
		String s = resources.getString(R.string.get_artist_art);
		String s1 = resources.getString(R.string.pick_art_src_internet);
		String s2 = resources.getString(R.string.pick_art_src_sdcard);
		String s3 = resources.getString(R.string.pick_art_src_tags);
		String s4 = resources.getString(R.string.pick_art_src_cached);
		// the edit entry is only offered on API level 7 and later
		boolean editSupported;
		if (Build.VERSION.SDK_INT >= 7)
			editSupported = true;
		else
			editSupported = false;
		// With a picture, rows 5 and 6 exist; without one, only rows 0 to 4 can be clicked.
		if (hasPicture) {
			String s5 = resources.getString(R.string.edit_artist_art);
			String s6 = resources.getString(R.string.clear_artist_art);
			if (editSupported)
				items = (new String[] { s, s1, s2, s3, s4, s5, s6 });
			else
				items = (new String[] { s, s1, s2, s3, s4, s6 });
		} else {
			items = (new String[] { s, s1, s2, s3, s4 });
		}
		// The target fragment must implement OnPositionSelectedListener, or this cast throws.
		OnPositionSelectedListener listener = (OnPositionSelectedListener) getTargetFragment();
		// The listener gets editSupported, not hasPicture. Row 5 is the edit entry only when that
		// entry was added.
		builder.setTitle(R.string.manage_artist_art).setItems(items,
				new ArtistArtMenuClickListener(this, listener,
						editSupported));
		return builder.create();
	}

}
