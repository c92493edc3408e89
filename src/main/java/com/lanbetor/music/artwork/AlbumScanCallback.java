/*
 * Receives a Boolean result, starts an AlbumArtScanTask for the same context and path, then
 * forwards the result to the wrapped listener if one was given.
 */
package com.lanbetor.music.artwork;

import android.content.Context;

import com.lanbetor.music.ResultCallback;

final class AlbumScanCallback implements ResultCallback {

	final Context context;
	final String path;
	final ResultCallback listener;
	
	AlbumScanCallback(Context context, String path, ResultCallback listener) 
	{
		this.context = context;
		this.path = path;
		this.listener = listener;
	}
	
	@Override
	public final void accept(Object obj) {
		// A non-Boolean argument throws ClassCastException here, before the scan is started.
		Boolean success = (Boolean)obj;
		new AlbumArtScanTask(context, path).execute();
		
		if (listener != null) {
			listener.accept(success);
		}
	}
}
