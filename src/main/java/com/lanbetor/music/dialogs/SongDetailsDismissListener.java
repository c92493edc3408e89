/*
 * Closes the song details dialog when its OK button is pressed, by dismissing the dialog handed to
 * onClick.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class SongDetailsDismissListener implements DialogInterface.OnClickListener {
	final SongDetailsDialog dialog;
	
	SongDetailsDismissListener(SongDetailsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}
}
