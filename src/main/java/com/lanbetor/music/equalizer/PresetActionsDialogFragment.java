/*
 * Builds the dialog of actions for the preset the user picked. Its title is
 * activity.selectedPreset, and its items come from R.array.presets_actions and are handled by
 * PresetActionClickListener. onCreateDialog casts its host, so the fragment must be shown from an
 * EqualizerActivity.
 */
package com.lanbetor.music.equalizer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.WindowManager;

import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.BaseDialogFragment;
import com.lanbetor.music.rows.SkinHelper;

public final class PresetActionsDialogFragment extends BaseDialogFragment {
	public static PresetActionsDialogFragment newInstance(final SkinHelper skinHelper) {
		final PresetActionsDialogFragment dialog = new PresetActionsDialogFragment();
		final Bundle args = new Bundle();
		putPlayerColor(args,skinHelper);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public final Dialog onCreateDialog(final Bundle savedInstanceState) {
		final EqualizerActivity activity = (EqualizerActivity)getActivity();
		final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			
		// selectedPreset must be set before show(), which the preset select listeners do before
		// opening this dialog.
		builder.setTitle(activity.selectedPreset);
		
		builder.setItems(activity.getResources().getStringArray(R.array.presets_actions),  new PresetActionClickListener(this, activity));
		final AlertDialog dialog = builder.create();
			
		dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		return dialog;
	}
}
