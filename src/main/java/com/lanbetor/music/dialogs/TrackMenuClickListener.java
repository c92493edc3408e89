/*
 * Dismisses the dialog and maps a tapped list position to a code for the callback, with position 3
 * depending on whether the editing entry is present.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class TrackMenuClickListener implements DialogInterface.OnClickListener {

	final MenuActionListener callback;

	final GenreArtDialog owner;

	final boolean editSupported;

	TrackMenuClickListener(GenreArtDialog owner,
			MenuActionListener target, boolean editSupported) {
		this.owner = owner;
		callback = target;
		this.editSupported = editSupported;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		switch (which) {
		case 0:
			callback.onMenuItemPicked(0x15);
			break;
		case 1:
			callback.onMenuItemPicked(0x16);
			break;
		case 2:
			callback.onMenuItemPicked(0x2b);
			break;
		case 3:
			// With edit supported, position 3 is the edit entry; without it, 3 is the last entry
			// and shares position 4's code.
			if (editSupported)
				callback.onMenuItemPicked(0x4a);
			else
				callback.onMenuItemPicked(0x17);
			break;
		case 4:
			callback.onMenuItemPicked(0x17);
			break;
		}
	}

}
