/*
 * Turns a tap on the artist-art menu into a code for the target listener, dismissing the dialog
 * first; the position-to-code mapping must follow the item order that ArtistArtMenuFragment
 * builds.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class ArtistArtMenuClickListener implements DialogInterface.OnClickListener {

	final OnPositionSelectedListener target;

	final ArtistArtMenuFragment owner;

	final boolean editSupported;

	ArtistArtMenuClickListener(ArtistArtMenuFragment owner,
			OnPositionSelectedListener target, boolean editSupported) {
		this.owner = owner;
		this.target = target;
		this.editSupported = editSupported;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case 0:
			target.onPositionSelected(0x11);
			break;
		case 1:
			target.onPositionSelected(0x1d);
			break;
		case 2:
			target.onPositionSelected(0x1e);
			break;
		case 3:
			target.onPositionSelected(0x1f);
			break;
		case 4:
			target.onPositionSelected(0x2d);
			break;
		// Position 5 is the edit entry only when editing is supported; otherwise the list has six
		// items, and 5 is the last one and gets position 6's code.
		case 5:
			if (editSupported)
				target.onPositionSelected(0x4b);
			else
				target.onPositionSelected(0x13);
			break;
		case 6:
			target.onPositionSelected(0x13);
			break;
		}
	}

}
