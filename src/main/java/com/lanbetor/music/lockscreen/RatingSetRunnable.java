/*
 * Sends one rounded rating to the playback service captured when the change was made. A remote
 * failure is logged and the rating is dropped.
 */
package com.lanbetor.music.lockscreen;

import android.os.RemoteException;
import android.util.Log;

import com.lanbetor.music.IPlaybackService;

/**
 * Runnable that sends a new rating to the playback service.
 */
final class RatingSetRunnable implements Runnable  {
	final RatingChangeListener listener;
	/**
	 * Captured at submit time, so a later disconnect does not null it here.
	 */
	final IPlaybackService playback;
	final int rating;
	
	RatingSetRunnable(RatingChangeListener listener, IPlaybackService playback, int rating) {
		super();
		this.listener = listener;
		this.playback = playback;
		this.rating = rating;
	}
	
	@Override
    public final void run() {
   	 try {
  		   this.playback.setRating(rating);
   	 } catch(RemoteException e) {
   		Log.e("LockScreenActivity", "Failed to set rating: ", e);
   	 }
    }
}
