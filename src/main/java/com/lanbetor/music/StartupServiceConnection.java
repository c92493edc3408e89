/*
 * Once the playback service is bound, picks the screen that MusicBrowserActivity hands off to and
 * then finishes that activity. It first turns shuffle on when the launch intent carries
 * autoshuffle=true. Unless the intent's library extra is set, the startup screen setting then
 * decides: the player opens when music is playing, when the queue is non-empty, or, in
 * last-visited mode, when the last screen was not the library and the queue is non-empty.
 * Otherwise BrowsingActivity starts. Failed service calls are logged and count as not playing or
 * an empty queue.
 */
package com.lanbetor.music;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

final class StartupServiceConnection implements ServiceConnection
{
	@Override
	public final void onServiceConnected(final ComponentName className, final IBinder service)
	{
		// The browser is the default; only the player cases below clear this flag.
		boolean launchBrowser = true;
		final IPlaybackService serviceStub = MediaPlaybackServiceStub.asInterface(service);
		final Intent intent = activity.getIntent();
		// Calling equalsIgnoreCase on the literal makes a missing extra count as false.
		final boolean autoShuffle = "true".equalsIgnoreCase(intent
			.getStringExtra("autoshuffle"));
		
		// turn shuffle on when the launching intent asks for it
		if (serviceStub != null && autoShuffle)
		{
			try
			{
				serviceStub.setShuffleMode(2);
			}
			catch (final RemoteException e)
			{
				Log.e("MusicBrowserActivity", "Unable to set shuffle on: ", e);
			}
		}
		
		// the launching intent may request the library screen
		final boolean libraryRequested = intent.getBooleanExtra("library", false);
		if (libraryRequested == false)
		{
			// Strings are matched with equals, so any value not listed takes the default branch
			// and keeps the browser.
			final String startupScreen = activity.settings.getStartupScreen();
			switch (startupScreen)
			{
				case "startup_player_if_playing":
				{
					boolean isPlaying;
					try
					{
						final IPlaybackService svc = serviceStub;
						isPlaying = svc.isPlaying();
					}
					catch (final RemoteException ex)
					{
						Log.e("MusicBrowserActivity", "Unable to get playing state: ", ex);
						isPlaying = false;
					}
					
					if (isPlaying)
						launchBrowser = false;
					break;
				}
				// Opens the player when the queue is not empty; a failed call counts as empty.
				case "startup_player_if_queue":
				{
					int queueSize;
					try
					{
						final IPlaybackService svc = serviceStub;
						queueSize = svc.getQueueSize();
					}
					catch (final RemoteException ex)
					{
						Log.e("MusicBrowserActivity", "Unable to get playing state: ", ex);
						queueSize = 0;
					}
					
					if (queueSize > 0)
						launchBrowser = false;
					break;
				}
				case "startup_last_visited":
					// Unless the last visited screen was the library, the same queue rule
					// decides.
					if (!"startup_screen_last_library"
						.equals(activity.settings.getStartupScreenLast()))
					{
						int queueSize;
						try
						{
							final IPlaybackService svc = serviceStub;
							queueSize = svc.getQueueSize();
						}
						catch (final RemoteException ex)
						{
							Log.e("MusicBrowserActivity", "Unable to get playing state: ", ex);
							queueSize = 0;
						}
						
						if (queueSize > 0)
							launchBrowser = false;
					}
					break;
				default:
					break;
			}
		}
		
		if (launchBrowser)
		{
			final Intent newIntent = new Intent();
			newIntent.setClass(activity, BrowsingActivity.class);
			newIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// CLEAR_TOP reuses a BrowsingActivity already in the task by removing the activities
			// above it.
			activity.startActivity(newIntent);
		} else
		{
			final Intent newIntent = new Intent(activity, MediaPlaybackActivity.class);
			activity.startActivity(newIntent);
		}
		// The activity finishes on both paths, so it only routes to the real screen.
		activity.finish();
	}
	
	/**
	 * Nothing is needed here, because routing happens once, on connect.
	 */
	@Override
	public final void onServiceDisconnected(final ComponentName className)
	{
		
	}
	
	/**
	 * Constructor of <code>StartupServiceConnection</code>
	 * 
	 */
	StartupServiceConnection(final MusicBrowserActivity activity)
	{
		this.activity = activity;
	}
	
	/** field for MusicBrowserActivity */
	private final MusicBrowserActivity activity;
}
