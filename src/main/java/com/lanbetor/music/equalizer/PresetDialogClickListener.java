/*
 * Applies the reverb preset picked in the builder's single-choice list, used below API 14. which
 * is passed straight through as the preset index. Index 0 disables the effect and any other index
 * enables it, and a warning toast appears if usePreset returns false.
 */
package com.lanbetor.music.equalizer;

import android.content.DialogInterface;
import android.widget.Toast;

import com.lanbetor.music.R;

final class PresetDialogClickListener implements DialogInterface.OnClickListener {
	final PresetListDialogFragment presetFragment;
	final EqualizerActivity activity;

	PresetDialogClickListener(PresetListDialogFragment presetFragment, EqualizerActivity activity) {
		this.presetFragment = presetFragment;
		this.activity = activity;
	}

	@Override
	public final void onClick(final DialogInterface dialog, final int which) {
		
		if( activity.envEffect.usePreset((short)which)){
			if(which == 0){
				activity.envEffect.setEnabled(false);
			}else{
				activity.envEffect.setEnabled(true);				
			}
			activity.envLabel.setText(activity.envEffect.getCurrentPresetName());
		}else{
			Toast.makeText(activity, R.string.enveffect_warning, Toast.LENGTH_SHORT).show();
		}
		
		// The dialog is dismissed on success and on failure alike.
		presetFragment.dismiss();
	}
	
}
