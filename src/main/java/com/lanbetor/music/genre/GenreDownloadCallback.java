package com.lanbetor.music.genre;

import android.content.Intent;
import android.os.Message;

import com.lanbetor.music.ResultCallback;

/**
 * Dismisses the owner's progress dialog whatever the outcome. Only a TRUE result posts message
 * 16428, with the genre name and id as extras, to handler.
 */
final class GenreDownloadCallback implements ResultCallback
{
	final GenreFragment2 owner;
	private long genreId;
	private String genreName;
	
	public GenreDownloadCallback(GenreFragment2 owner, long genreId, String genreName)
	{
		this.owner = owner;
		this.genreId = genreId;
		this.genreName = genreName;
	}

	@Override
	public final void accept(Object value) {
		Boolean result = (Boolean)value;
		if (owner.progressDialog!=null) {
			owner.progressDialog.dismiss();
		}
		// A null or FALSE result only dismisses the dialog.
		if (result!=null && result) {
			Intent refreshIntent = new Intent();
			refreshIntent.putExtra("genre", genreName);
			refreshIntent.putExtra("genreid", genreId);
			Message msg = owner.handler.obtainMessage(16428);
			msg.obj = refreshIntent;
			owner.handler.sendMessage(msg);
		}
	}
}
