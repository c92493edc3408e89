/*
 * Closes the pick dialog and passes the tapped entry to an ItemPickCallback. The entry's id, name
 * and value are taken from three parallel lists at the tapped position.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

import java.util.ArrayList;

final class EntryPickListener implements DialogInterface.OnClickListener {

	final AddToPlaylistDialog outer;
	final ItemPickCallback callback;
	final ArrayList ids;
	final ArrayList names;
	final ArrayList values;	
	EntryPickListener(AddToPlaylistDialog outerDialog, ItemPickCallback pickCallback, ArrayList idList, ArrayList nameList, ArrayList valueList)
	{
		outer = outerDialog;
		callback = pickCallback;
		ids = idList;
		names = nameList;
		values = valueList;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Each list needs an element at position which, typed Integer, String and Long in that
		// order, or the casts throw.
		callback.onItemPicked((Integer)ids.get(which), (String)names.get(which), (Long)values.get(which));
	}
}
