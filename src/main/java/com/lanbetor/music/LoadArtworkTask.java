/*
 * Loads a song's artwork in the background through MusicUtils.loadBitmap with the chosen bitmap
 * config, and stores the result in ArtworkCache under the path and song id even when it is null.
 * The optional callback then learns on the UI thread whether a bitmap was found.
 */
package com.lanbetor.music;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.lanbetor.music.artwork.ArtworkCache;

final class LoadArtworkTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(final Object[] params)
	{
		final BitmapFactory.Options options = new BitmapFactory.Options();
		final Bitmap value;
		
		// Supplies a 32 KB (32 * 1024 bytes) scratch buffer for the decoder.
		options.inTempStorage = new byte[32 * 1024];
		options.inPreferredConfig = config;
		
		value = MusicUtils.loadBitmap(context, path, songId, albumArtist, size, options);
		ArtworkCache.putStringKeyCache(path, songId, value);
		
		return Boolean.valueOf(value != null);
	}
	
	@Override
	protected final void onCancelled(final Object result)
	{
		// doInBackground always returns a non-null Boolean, so a null here means no finished
		// result was passed; only then is the cache entry for this path and song id removed.
		final Boolean value = (Boolean) result;
		if (value == null)
			ArtworkCache.removeStringKey(path, songId);
	}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		final Boolean value = (Boolean) result;
		// The callback receives TRUE when a bitmap was loaded and FALSE when none was.
		if (callback != null)
			callback.accept(value);
		super.onPostExecute(value);
	}
	
	/**
	 * Constructor
	 */
	LoadArtworkTask(final Bitmap.Config config, final Context context, final String path,
		final long songId, final String albumArtist, final int size,
		final ResultCallback callback)
	{
		super();
		this.config = config;
		this.context = context;
		this.path = path;
		this.songId = songId;
		this.albumArtist = albumArtist;
		this.size = size;
		this.callback = callback;
	}
	
	private final Bitmap.Config config;
	private final Context context;
	private final ResultCallback callback;
	private final String path;
	private final long songId;
	private final String albumArtist;
	private final int size;
}
