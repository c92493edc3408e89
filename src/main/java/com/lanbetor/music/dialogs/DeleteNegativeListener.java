/*
 * Closes the delete prompt on Cancel by dismissing the dialog passed to onClick, without notifying
 * the callback.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class DeleteNegativeListener implements DialogInterface.OnClickListener {
	final DeleteConfirmDialog dialog;
	
	DeleteNegativeListener(DeleteConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}
}
