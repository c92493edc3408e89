/*
 * Runs a background thread that asks for missing artist artwork around the list's current scroll
 * point. The UI side calls setCursor and setPosition, which only add LoadRequests to a blocking
 * queue. The worker owns the artist arrays, and it walks outwards from the current center, sending
 * an art update intent for each artist whose large bitmap isn't cached. Call start once after
 * construction, and stop to end the thread, which then releases the updater.
 */
package com.lanbetor.music.artist;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.lanbetor.music.artwork.AlbumArtUpdater;
import com.lanbetor.music.artwork.ArtworkCache;

import java.util.concurrent.LinkedBlockingQueue;

final class ArtworkPreloader implements Runnable {
	private final AlbumArtUpdater cacheHelper;
	private final Context context;
	private int currentPosition;
	private final BitmapFactory.Options decodeOptions;
	private volatile boolean enabled;
	private final int artworkSize;
	/**
	 * artistIds, artistNames and artistCount are written only by run on the worker thread, from
	 * kind-0 requests.
	 */
	private long[] artistIds;
	private String[] artistNames;
	private int artistCount;
	private final int preloadCount;
	private final LinkedBlockingQueue requests;
	private volatile boolean stopped;
	private final String threadName;
	private Thread thread;
	private int totalCount;

	public ArtworkPreloader(final Context context, final String threadName, final int artworkSize, final boolean enabled) {
		super();
		this.context = context;
		this.threadName = threadName;
		this.stopped = false;
		this.currentPosition = -1;
		this.totalCount = -1;
		this.requests = new LinkedBlockingQueue();
		(this.decodeOptions = new BitmapFactory.Options()).inTempStorage = new byte[32768];
		this.decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
		this.artworkSize = artworkSize;
		// The count is the number of ARGB bitmaps of artworkSize squared that fit in the cache
		// limit, clamped to 12..20. A limit of 2,400,000 with size 200 gives 2,400,000 / 160,000 =
		// 15.
		final int n = (int)(ArtworkCache.getCacheLimit() / (artworkSize * artworkSize * 4));
		if(n < 12) {
			this.preloadCount = 12;
		} else if(n > 20) {
			this.preloadCount = 20;
		} else {
			this.preloadCount = n;
		}
		this.enabled = enabled;
		this.cacheHelper = new AlbumArtUpdater();
	}

	private void preloadAt(final int n) {
		// Indexes outside the list are skipped, so center ± offset may run past either end. The
		// cache lookup happens even when disabled, but the intent is sent only when enabled.
		if(n >= 0 && n < this.artistCount && ArtworkCache.getLargeArtBitmap(Long.valueOf(this.artistIds[n]), this.artistNames[n], this.artworkSize, this.artworkSize, this.decodeOptions) == null && enabled) {
			final Intent intent = new Intent();
			intent.setAction("com.tbig.lanbetor.artistartupdate");
			intent.putExtra("artist", this.artistNames[n]);
			intent.putExtra("artistid", this.artistIds[n]);
			this.cacheHelper.sendIntent(this.context, intent);
		}
	}

	public final synchronized void start() {
		// The thread is created once; after stop it is never started again.
		if(!this.stopped && this.thread == null) {
			this.thread = new Thread(this, this.threadName);
			this.thread.start();
		}
	}

	public final void setPosition(final int n) {
		int currentPosition = 0;
		// With more rows than preloadCount, the center is clamped to [preloadCount, total -
		// preloadCount], and the lower bound wins because it is applied last. With total 100 and
		// preload 15, 95 becomes 85 and 3 becomes 15. A shorter list, or one with no cursor yet
		// (-1), always uses 0.
		if(this.totalCount > this.preloadCount) {
			currentPosition = n;
			if(currentPosition > this.totalCount - this.preloadCount) {
				currentPosition = this.totalCount - this.preloadCount;
			}
			if(currentPosition < this.preloadCount) {
				currentPosition = this.preloadCount;
			}
		}
		// A repeated center is not queued again.
		if(currentPosition != this.currentPosition) {
			this.requests.add(new LoadRequest(Integer.valueOf(currentPosition)));
			this.currentPosition = currentPosition;
		}
	}

	public final void setCursor(final Cursor cursor) {
		if(cursor != null) {
			this.totalCount = cursor.getCount();
			if(this.totalCount > this.preloadCount) {
				// This sets the same starting center that run picks for the new arrays, so a later
				// setPosition to that value is skipped as unchanged.
				this.currentPosition = this.preloadCount;
			} else {
				this.currentPosition = 0;
			}
			final long[] ids = new long[this.totalCount];
			final String[] names = new String[this.totalCount];
			if(cursor.moveToFirst()) {
				int n = 0;
				do {
					// Column 0 is read as the id and column 1 as the name, so the cursor must use
					// that order.
					ids[n] = cursor.getLong(0);
					names[n] = cursor.getString(1);
					++n;
				} while(cursor.moveToNext());
			}
			this.requests.add(new LoadRequest(ids, names));
		}
	}

	public final void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	public final void stop() {
		this.stopped = true;
		if(this.thread != null) {
			// The interrupt wakes a blocked take; the loop then sees stopped and exits.
			this.thread.interrupt();
		}
	}

	@Override
	public final void run() {
		int center = -1;
		// Starting offset at preloadCount means nothing is fetched until the first request
		// arrives.
		int offset = this.preloadCount;
		LoadRequest loadRequest = null;
		while(!this.stopped) {
			if(loadRequest == null) {
				loadRequest = (LoadRequest)this.requests.poll();
			}
			if(loadRequest != null) {
				switch(loadRequest.kind) {
					case 0:
						// A new list restarts the walk from offset 0 at the same center that
						// setCursor recorded.
						offset = 0;
						this.artistIds = (long[])loadRequest.first;
						this.artistNames = (String[])loadRequest.second;
						this.artistCount = this.artistIds.length;
						if(this.artistCount > this.preloadCount) {
							center = this.preloadCount;
						} else {
							center = 0;
						}
						break;
					case 1:
						offset = 0;
						center = (Integer)loadRequest.first;
						break;
				}
				loadRequest = null;
			}
			// Work outwards from the center a couple of steps at a time so new requests are picked up quickly
			if(center >= 0 && offset < this.preloadCount) {
				// Each pass covers two offsets and then polls the queue again. With preloadCount
				// 12 and center 12, offsets 0..11 reach indexes 1..23.
				int rounds = 2;
				while(rounds > 0) {
					this.preloadAt(center - offset);
					this.preloadAt(center + offset);
					--rounds;
					++offset;
				}
			} else {
				try {
					// When the walk is done, take blocks until the next request. An interrupt
					// lands in the empty catch, and the loop condition then decides whether to go
					// on.
					loadRequest = (LoadRequest)this.requests.take();
				} catch(InterruptedException ex) {
				}
			}
		}
		this.cacheHelper.release(this.context);
	}
}
