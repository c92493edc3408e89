package com.lanbetor.music.dialogs;

import android.view.View;
import android.widget.AdapterView;

/**
 * Click handler for the hand-built list. The clicked position is passed on as the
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
	public final void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog is dismissed before the listener is notified.
		dialog.dismiss();
		listener.onOptionSelected(position);
	}
}
