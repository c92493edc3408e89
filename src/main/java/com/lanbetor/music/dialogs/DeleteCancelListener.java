/*
 * Dismisses the dialog handed to onCancel when the delete prompt is cancelled; onConfirmed is not
 * called.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class DeleteCancelListener implements DialogInterface.OnCancelListener {
	final DeleteConfirmDialog dialog;
	
	DeleteCancelListener(DeleteConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		dialogInterface.dismiss();
	}
}
