/*
 * Runs artwork jobs on three minimum-priority worker threads: one for albums, one for artists and
 * one shared by genres and videos. Intents arrive through onStartCommand and handleIntent, which
 * routes them by action to the matching handler as message 0. Each kind has a synchronized id set,
 * and an id already in it is not queued again. resetIdleTimer keeps one pending message on
 * IdleStopHandler, due 15 seconds later; stopIfIdle stops the service when none of the three
 * handlers has message 0 waiting. onDestroy sets destroyed, which turns handleIntent and
 * stopIfIdle into no-ops, then clears the queues and quits the threads.
 */
package com.lanbetor.music.artwork;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ArtworkService extends Service {

	private final Binder binder = new ArtworkBinder(this);
	private Handler idleHandler = new IdleStopHandler(this);
	ArtWorkerThread albumWorker;
	AlbumArtHandler albumHandler;
	Set albumIds;
	ArtWorkerThread artistWorker;
	ArtistArtHandler artistHandler;
	Set artistIds;
	ArtWorkerThread otherWorker;
	OtherArtHandler otherHandler;
	Set genreIds;
	Set videoIds;
	boolean destroyed;
	
	final void resetIdleTimer() {
		// The old message is removed first, so only one timer is pending and each call restarts
		// the full 15 000 ms.
		idleHandler.removeMessages(0);
		idleHandler.sendEmptyMessageDelayed(0, (long)(15 * 1000));
	}
	
	// Stops the service once none of the workers has pending requests
	final void stopIfIdle() {
		if (!destroyed && !albumHandler.hasMessages(0) && !artistHandler.hasMessages(0) && !otherHandler.hasMessages(0)) {
			stopSelf();
		}
	}
	
	public final void handleIntent(Intent intent) {
		if (!destroyed && intent != null) {
			Long longValue;
			final String action = intent.getAction();
			if ("com.tbig.lanbetor.albumartupdate".equals(action)) {
				longValue = intent.getLongExtra("albumid", -1L);
				if (albumIds.add(longValue)) {
					albumHandler.obtainMessage(0, intent).sendToTarget();
				}
			} else if ("com.tbig.lanbetor.artistartload".equals(action) || "com.tbig.lanbetor.artistartupdate".equals(action)) {
				longValue = intent.getLongExtra("artistid", -1L);
				// Artist id -1 is queued every time, even when -1 is already in the set.
				if (artistIds.add(longValue) || longValue == -1L) {
					artistHandler.obtainMessage(0, intent).sendToTarget();
				}
			} else if ("com.tbig.lanbetor.genreartupdate".equals(action)) {					
				longValue = intent.getLongExtra("genreid", -1L);
				if (genreIds.add(longValue)) {
					// Genres and videos share one thread but keep separate id sets, so genre 5 and
					// video 5 are both queued.
					otherHandler.obtainMessage(0, intent).sendToTarget();
				}
			} else if ("com.tbig.lanbetor.videoartupdate".equals(action)) {					
				longValue = intent.getLongExtra("videoid", -1L);
				if (videoIds.add(longValue)) {
					otherHandler.obtainMessage(0, intent).sendToTarget();
				}
			}
		}
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		destroyed = false;
		// Each worker is started before its looper is read to build the handler for that thread.
		albumWorker = new ArtWorkerThread("album art worker");
		albumWorker.setPriority(Thread.MIN_PRIORITY);
		albumWorker.start();
		albumHandler = new AlbumArtHandler(this, albumWorker.getLooper());
		// Synchronized wrappers serialize calls to each set made from different threads.
		albumIds = Collections.synchronizedSet(new HashSet());
		artistWorker = new ArtWorkerThread("artist art worker");
		artistWorker.setPriority(Thread.MIN_PRIORITY);
		artistWorker.start();
		artistHandler = new ArtistArtHandler(this, artistWorker.getLooper());
		artistIds = Collections.synchronizedSet(new HashSet());
		otherWorker = new ArtWorkerThread("other art worker");
		otherWorker.setPriority(Thread.MIN_PRIORITY);
		otherWorker.start();
		otherHandler = new OtherArtHandler(this, otherWorker.getLooper());				
		genreIds = Collections.synchronizedSet(new HashSet());
		videoIds = Collections.synchronizedSet(new HashSet());
		resetIdleTimer();
		super.onCreate();
	}

	@Override
	public void onDestroy() {
		// destroyed is set first, so any handleIntent or stopIfIdle call that runs later does
		// nothing.
		destroyed = true;
		idleHandler.removeMessages(0);
		albumHandler.removeMessages(0);
		artistHandler.removeMessages(0);
		otherHandler.removeMessages(0);
		albumWorker.quit();
		artistWorker.quit();
		otherWorker.quit();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		// START_STICKY lets Android restart the service with a null intent, which handleIntent
		// ignores.
		return START_STICKY;
	}
	
}
