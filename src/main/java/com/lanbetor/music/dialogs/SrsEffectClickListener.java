/*
 * Applies the tapped audio effect at once by passing its list index to
 * DolbySrsEffects.setEffectByIndex with the shared settings, then dismisses the dialog, so a
 * single tap both selects and closes.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.content.DialogInterface;

import com.lanbetor.music.equalizer.DolbySrsEffects;
import com.lanbetor.music.settings.PlayerSettings;

final class SrsEffectClickListener implements DialogInterface.OnClickListener {
	final SrsEffectDialog dialog;
	final Activity activity;
	final PlayerSettings settings;
	
	SrsEffectClickListener(SrsEffectDialog dialog, Activity activity,
			PlayerSettings settings) {
		this.dialog = dialog;
		this.activity = activity;
		this.settings = settings;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		DolbySrsEffects.setEffectByIndex(activity, settings, which);
		dialogInterface.dismiss();
	}
}
