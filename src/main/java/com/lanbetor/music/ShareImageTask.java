/*
 * Produces a Uri for sharing on an AsyncTask worker and passes it to the ResultCallback on the
 * main thread. It tries artist art, else album art, else the song's audio file. The first id that
 * is not -1 picks a single branch, so a failed artist image never falls back to album art. Images
 * that cannot be found or inserted give null, and all ids at -1 give Uri.EMPTY.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.artwork.AlbumArtHelper;
import com.lanbetor.music.artwork.ArtworkHelper;
import com.lanbetor.music.artwork.model.ArtworkSize;

import java.io.File;

public final class ShareImageTask extends AsyncTask
{

	private final Context context;
	private final long songId;
	private final long albumId;
	private final String albumName;
	private final long artistId;
	private final String artistName;
	private final ResultCallback listener;

	public ShareImageTask(Context context, long songId, long albumId, String albumName, long artistId, String artistName, ResultCallback listener)
	{
		this.context = context;
		this.songId = songId;
		this.albumId = albumId;
		this.albumName = albumName;
		this.artistId = artistId;
		this.artistName = artistName;
		this.listener = listener;
	}

	private Uri loadImageUri()
	{
		boolean done = false;
		long start = System.currentTimeMillis();
		Uri ret = null;
		try
		{
			if (artistId != -1)
			{
				try
				{
					File artistArt = ArtworkHelper.getArtistArtFile(artistId, artistName, ArtworkSize.LARGE);
					if (artistArt != null)
					{
						// insertImage adds the file to the media store images and returns its
						// content URL as a string, or null, which leaves done false.
						String url = MediaStore.Images.Media.insertImage(context.getContentResolver(), 
								artistArt.getAbsolutePath(), artistName, null);
						if (url != null)
						{
							ret = Uri.parse(url);
							done = true;
						}
					}
				}
				catch (Exception e)
				{
					Log.e("ShareTask", "Failed to attach artist image: ", e);
				}
			}
			else if (albumId != -1)
			{
				File albumArt = AlbumArtHelper.getAlbumArtFile(context, albumId);
				if (albumArt != null)
				{
					// An empty album art file is not shared, and ret stays null.
					if (albumArt.length() > 0)
					{
						String url;
						try
						{
							url = MediaStore.Images.Media.insertImage(context.getContentResolver(), 
									albumArt.getAbsolutePath(), albumName, null);
							if (url != null)
							{
								ret = Uri.parse(url);
								done = true;
							}
							else
							{
								done = false;
							}
						}
						catch (Exception e)
						{
							Log.e("ShareTask", "Failed to attach album image: ", e);
						}
					}
				}
			}
			else if (songId != -1)
			{
				Cursor c = MusicUtils.query(context, 
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Audio.Media.DATA}, 
						MediaStore.Audio.Media._ID + "=" + songId, null, null);
				if (c != null)
				{
					try
					{
						if (c.moveToFirst())
						{
							String path = c.getString(0);
							// The song branch shares the audio file itself, as a file Uri built
							// from its stored path.
							ret = Uri.fromFile(new File(path));
							done = true;
						}
					}
					catch (Exception e)
					{
						Log.e("ShareTask", "Failed to attach album image: ", e);
					}
					finally
					{
						c.close();
					}
				}
			}
			else
			{
				// With no id set the result is Uri.EMPTY rather than null, and done stays false,
				// so no delay is added.
				ret = Uri.EMPTY;
			}
		}
		finally
		{
			// A successful attach takes at least 800 ms.
			if (done)
			{
				// The delay pads the total elapsed time to 800 ms: an attach that took 300 ms
				// sleeps 500 more, while one that took 900 ms does not sleep.
				long remaining = 800 - (System.currentTimeMillis() - start);
				if (remaining > 0)
				{
					try
					{
						Thread.sleep(remaining);
					}
					catch (InterruptedException ignored) { }
				}
			}
		}
		return ret;
	}

	@Override
	protected Object doInBackground(Object[] params)
	{
		return loadImageUri();
	}

	@Override
	protected void onPostExecute(Object o)
	{
		Uri result = (Uri) o;
		super.onPostExecute(result);
		listener.accept(result);
	}

}
