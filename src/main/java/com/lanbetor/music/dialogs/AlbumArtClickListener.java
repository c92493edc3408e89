/*
 * Maps a tapped row of the album-art menu to an option code and hands it to the callback,
 * dismissing the dialog first.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class AlbumArtClickListener implements DialogInterface.OnClickListener {
	final AlbumArtDialog dialog;
	final AlbumArtCallback target;
	/**
	 * Must equal the flag AlbumArtDialog used to build the list, or row positions map to the wrong
	 * codes.
	 */
	final boolean sdk7OrHigher;
	
	AlbumArtClickListener(AlbumArtDialog dialog,
			AlbumArtCallback target, boolean sdk7OrHigher) {
		this.dialog = dialog;
		this.target = target;
		this.sdk7OrHigher = sdk7OrHigher;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		switch (which) {
			case 0:
				target.onArtOptionSelected(13);
				break;
			case 1:
				target.onArtOptionSelected(32);
				break;
			case 2:
				target.onArtOptionSelected(33);
				break;
			case 3:
				target.onArtOptionSelected(35);
				break;
			case 4:
				target.onArtOptionSelected(34);
				break;
			case 5:
				// Item 5 is "edit" only when the edit entry is shown, otherwise "clear"
				if (sdk7OrHigher)
					target.onArtOptionSelected(73);
				else
					target.onArtOptionSelected(14);
				
				break;
			// Reached only from the seven-row list, whose last row is the clear entry; it gets the
			// same code as row 5 of the six-row list.
			case 6:
				target.onArtOptionSelected(14);
				
				break;
		}
	}
}
