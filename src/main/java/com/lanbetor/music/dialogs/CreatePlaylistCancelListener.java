/*
 * Dismisses the create-playlist fragment when its dialog is cancelled, for example by the back
 * key, without creating anything.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class CreatePlaylistCancelListener implements DialogInterface.OnCancelListener {
	final CreatePlaylistDialog dialog;
	
	CreatePlaylistCancelListener(CreatePlaylistDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onCancel(DialogInterface dialogInterface) {
		dialog.dismiss();
	}
}
