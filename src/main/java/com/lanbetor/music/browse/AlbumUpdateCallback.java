/*
 * Handles the Boolean result of an album update. It dismisses the fragment's progress dialog
 * whenever one exists, and only on TRUE posts message 11118 to the fragment's handler, with the
 * selected album id as the albumid extra of an Intent. A null or FALSE result only dismisses the
 * dialog.
 */
package com.lanbetor.music.browse;

import android.content.Intent;
import android.os.Message;

import com.lanbetor.music.ResultCallback;

final class AlbumUpdateCallback implements ResultCallback {
	final FolderBrowserFragment fragment;
	
	private AlbumUpdateCallback(FolderBrowserFragment fragment) {
		this.fragment = fragment;
	}

	AlbumUpdateCallback(FolderBrowserFragment fragment, byte unused) {
		this(fragment);
	}

	@Override
	public final void accept(Object paramObject) {
		Boolean result = (Boolean)paramObject;
		
		if (fragment.progressDialog != null) {
			fragment.progressDialog.dismiss();
		}
		
		if ((result != null) && result.booleanValue()) {
			Intent intent = new Intent();
			intent.putExtra("albumid", fragment.selectedAlbumId);
		
			Message message = fragment.handler.obtainMessage(11118);
			message.obj = intent;
			fragment.handler.sendMessage(message);
		}
	}
}
