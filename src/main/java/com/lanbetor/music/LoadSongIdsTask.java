/*
 * Collects song ids from several playlists in the background and hands the combined long array to
 * an optional callback on the UI thread. A negative entry in songIds selects a smart playlist by
 * path and type through PlaylistManager, queried with the given selection; a non-negative entry is
 * a playlist id whose tracks come from MusicUtils.queryPlaylistTracks. The cursors are merged in
 * input order, and column 0 of every row is read as an id.
 */
package com.lanbetor.music;

import android.content.Context;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.AsyncTask;

import com.lanbetor.music.playlist.PlaylistManager;
import com.lanbetor.music.playlist.SmartPlaylist;

public final class LoadSongIdsTask extends AsyncTask
{
	@Override
	protected final Object doInBackground(final Object[] params)
	{
		final PlaylistManager manager = PlaylistManager.getInstance(context);
		final Cursor[] cursors = new Cursor[songIds.length];
		for (int i = 0; i < songIds.length; i++)
		{
			// The negative value is cast to int and passed as the playlist type, looked up with
			// the path at the same index, so paths must line up with songIds.
			if (songIds[i] < 0)
			{
				final SmartPlaylist p = manager.getPlaylistOrFirstOfType(paths[i],
					(int) songIds[i]);
				// An unknown smart playlist leaves a null slot, which the merged cursor skips.
				if (p != null) cursors[i] = p.query(context, null, selection, null);
			} else cursors[i] = MusicUtils.queryPlaylistTracks(context, songIds[i], null, null);
		}
		final Cursor cursor = new MergeCursor(cursors);
		// The array is sized to the merged row count, so each row fills one slot in order.
		final long[] songIds = new long[cursor.getCount()];
		for (int j = 0; cursor.moveToNext(); j++)
			songIds[j] = cursor.getLong(0);
		cursor.close();
		return songIds;
	}
	
	@Override
	protected final void onPostExecute(final Object result)
	{
		final long[] value = (long[]) result;
		if (callback != null)
			callback.accept(value);
		super.onPostExecute(value);
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param callback
	 */
	public LoadSongIdsTask(final Context context, final long[] songIds, final String[] paths,
		final String selection, final ResultCallback callback)
	{
		super();
		this.context = context;
		this.songIds = songIds;
		this.paths = paths;
		this.selection = selection;
		this.callback = callback;
	}
	
	private final Context context;
	private final ResultCallback callback;
	private final long[] songIds;
	private final String[] paths;
	private final String selection;
}
