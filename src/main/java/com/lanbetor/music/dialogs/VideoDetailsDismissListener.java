/*
 * Closes the video details dialog when its OK button is pressed, by dismissing the dialog handed
 * to onClick.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class VideoDetailsDismissListener implements DialogInterface.OnClickListener {
	final VideoDetailsDialog dialog;
	
	VideoDetailsDismissListener(VideoDetailsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(DialogInterface dialogInterface, int which) {
		dialogInterface.dismiss();
	}
}
