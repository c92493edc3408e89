package com.lanbetor.music.dialogs;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click handler for the hand-built list. arg2 is the clicked position and is passed on as the
 * option index.
 */
final class ScalingItemClickListener implements AdapterView.OnItemClickListener {
	final VideoScalingDialog dialog;
	final ScalingListener listener;
	
	ScalingItemClickListener(VideoScalingDialog dialog,
			ScalingListener listener) {
		this.dialog = dialog;
		this.listener = listener;
	}

	@Override
	public final void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
			long arg3) {
		// The dialog is dismissed before the listener is notified.
		dialog.dismiss();
		listener.onOptionSelected(arg2);
	}
}
