package com.lanbetor.music.playlist;

import android.os.AsyncTask;

import com.lanbetor.music.music.MusicStatsHelper;

final class PlaylistLoadTask extends AsyncTask
{
	final PlaylistBrowserActivity activity;

	PlaylistLoadTask(PlaylistBrowserActivity playlistbrowseractivity)
	{
		super();
		activity = playlistbrowseractivity;
	}

	@Override
	protected final Object doInBackground(Object params[])
	{
		// Runs off the UI thread, so importing new songs into the stats never blocks the activity.
		MusicStatsHelper.importNewSongs(activity.getApplicationContext(), activity.settings);
		return null;
	}
}
