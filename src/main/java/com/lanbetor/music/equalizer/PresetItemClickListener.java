/*
 * ListView counterpart of PresetDialogClickListener for API 14 and later. The tapped row position
 * is the reverb preset index. After usePreset succeeds, position 0 disables the effect and any
 * other position enables it.
 */
package com.lanbetor.music.equalizer;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.lanbetor.music.R;

final class PresetItemClickListener implements AdapterView.OnItemClickListener{
	final PresetListDialogFragment presetFragment;
	final EqualizerActivity activity;

	PresetItemClickListener(PresetListDialogFragment presetFragment, EqualizerActivity activity) {
		this.presetFragment = presetFragment;
		this.activity = activity;
	}

	@Override
	public final void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
		
		// The label is updated only when usePreset reports success; otherwise a warning toast is
		// shown and the dialog still closes.
		if( activity.envEffect.usePreset((short)position)){
			if(position == 0){
				activity.envEffect.setEnabled(false);
			}else{
				activity.envEffect.setEnabled(true);				
			}
			activity.envLabel.setText(activity.envEffect.getCurrentPresetName());
		}else{
			Toast.makeText(activity, R.string.enveffect_warning, Toast.LENGTH_SHORT).show();
		}
		
		presetFragment.dismiss();
	}
}
