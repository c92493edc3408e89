package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

/**
 * Handler for the builder's single-choice list used below API 14. which is the chosen item index.
 */
final class ScalingClickListener implements DialogInterface.OnClickListener {
	final VideoScalingDialog dialog;
	final ScalingListener listener;
	
	ScalingClickListener(VideoScalingDialog dialog,
			ScalingListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialog.dismiss();
		listener.onOptionSelected(which);
	}
}
