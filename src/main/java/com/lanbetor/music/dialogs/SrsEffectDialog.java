/*
 * Shows the audio effect choices from the dolby_srs_effects string array as a single-choice list,
 * with the current mode preselected.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.equalizer.DolbySrsEffects;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

public final class SrsEffectDialog extends BaseDialogFragment {
	public static SrsEffectDialog newInstance(SkinHelper skinHelper) {
		Bundle args = new Bundle();
		putPlayerColor(args, skinHelper);
		SrsEffectDialog dialog = new SrsEffectDialog();
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(R.string.audio_effects);
		// The same settings instance supplies the preselected index and receives the new choice
		// through the listener.
		PlayerSettings settings = PlayerSettings.create(activity);
		// The array order must match the indices DolbySrsEffects uses, since the row position is
		// passed through unchanged.
		builder.setSingleChoiceItems(activity.getResources().getStringArray(R.array.dolby_srs_effects), DolbySrsEffects.getEffectMode(settings), new SrsEffectClickListener(this, activity, settings));
		
		return builder.create();
	}
}
