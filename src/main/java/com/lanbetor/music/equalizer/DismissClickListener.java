/*
 * Negative-button handler that only dismisses the preset dialog it belongs to.
 */
package com.lanbetor.music.equalizer;

import android.content.DialogInterface;

final class DismissClickListener implements DialogInterface.OnClickListener {

	final SavePresetDialogFragment dialog;

	DismissClickListener(SavePresetDialogFragment dialog1) {
		dialog = dialog1;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}

}
