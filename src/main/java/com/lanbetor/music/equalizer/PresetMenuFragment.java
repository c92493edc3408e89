/*
 * Builds the equalizer's reset, edit and save menu as a full-screen alert dialog whose taps go to
 * PresetMenuClickListener.
 */
package com.lanbetor.music.equalizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.BaseDialogFragment;
import com.lanbetor.music.rows.SkinHelper;

public final class PresetMenuFragment extends BaseDialogFragment {

	public static PresetMenuFragment newInstance(SkinHelper appearance) {
		PresetMenuFragment presetmenufragment = new PresetMenuFragment();
		Bundle bundle = new Bundle();
		putPlayerColor(bundle, appearance);
		presetmenufragment.setArguments(bundle);
		return presetmenufragment;
	}

	@Override
	public final Dialog onCreateDialog(Bundle bundle) {
		// The cast requires the fragment to be shown by EqualizerActivity.
		EqualizerActivity activity = (EqualizerActivity) getActivity();
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(
				activity);
		// This order fixes the meaning of positions 0, 1 and 2 in PresetMenuClickListener.
		String as[] = {
				getString(R.string.eq_reset), getString(R.string.eq_edit),
				getString(R.string.eq_save)
		};
		builder.setTitle(activity.getString(R.string.eq_menu));
		builder.setItems(as, new PresetMenuClickListener(this, activity));
		AlertDialog alertdialog = builder.create();
		// The dialog window is made full-screen whatever the activity's own setting.
		alertdialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return alertdialog;
	}

}
