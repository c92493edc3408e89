/*
 * Runs the deletion callback when Confirm is pressed, then dismisses the dialog, so the callback
 * runs before the dialog closes.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class DeletePositiveListener implements DialogInterface.OnClickListener {
	final DeleteConfirmDialog dialog;
	final DeleteCallback callback;
	
	DeletePositiveListener(DeleteConfirmDialog dialog,
			DeleteCallback callback) {
		this.dialog = dialog;
		this.callback = callback;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		callback.onConfirmed();
		dialogInterface.dismiss();
	}
}
