/*
 * Calls AlbumInfoResult.loadPage on a background thread and passes its Boolean result to the
 * listener on the main thread in onPostExecute. Any exception from loadPage is logged and turned
 * into FALSE.
 */
package com.lanbetor.music.artwork;

import android.os.AsyncTask;
import android.util.Log;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.ResultCallback;

public final class ArtPageDownloadTask extends AsyncTask 
{
	private AlbumInfoResult loader;
	private ResultCallback listener;
	
	public ArtPageDownloadTask(AlbumInfoResult loader, ResultCallback listener) 
	{
		this.loader = loader;
		this.listener = listener;
	}

	private Boolean downloadPage() 
	{
		try {
			return loader.loadPage();
		} catch (Exception e) {
			Log.e("ArtGetPageTask", "Failed to download page: ", e);
			return Boolean.FALSE;
		}
	}
	
	@Override
	protected final Object doInBackground(Object[] params) 
	{
		return downloadPage();
	}

	@Override
	public final void onPostExecute(Object result) 
	{
		// The listener is called without a null check, so it must be non-null.
		listener.accept(result);
		super.onPostExecute(result);
	}
}
