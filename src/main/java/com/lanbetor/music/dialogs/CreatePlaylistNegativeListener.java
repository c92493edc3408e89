/*
 * Dismisses the create-playlist fragment when Cancel is pressed; no playlist is created and no
 * callback is invoked.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class CreatePlaylistNegativeListener implements DialogInterface.OnClickListener {
	final CreatePlaylistDialog dialog;
	
	CreatePlaylistNegativeListener(CreatePlaylistDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.dialog.dismiss();
	}
}
