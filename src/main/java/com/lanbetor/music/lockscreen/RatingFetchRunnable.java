/*
 * Asks the playback service for the current rating up to twice, 100 ms apart. The first answer
 * other than -1 is posted to the activity's uiHandler as message 2.
 */
package com.lanbetor.music.lockscreen;

import android.os.Message;
import android.util.Log;

import com.lanbetor.music.IPlaybackService;

/**
 * Runnable fetching the current track's rating from the playback service,
 * retrying once after a short pause.
 */
final class RatingFetchRunnable implements Runnable  {
	final LockScreenActivity activity;
	final IPlaybackService playbackService;
	
	RatingFetchRunnable(LockScreenActivity activity, IPlaybackService playbackService) {
		this.activity = activity;
		this.playbackService = playbackService;
	}
	
	@Override
    public final void run() {
   	 for (int i = 0; i < 2; i++) {
   		   int rating;
   		   try {
	   		   rating = this.playbackService.getRating();
   		   } catch(Exception e) {
   			Log.e("LockScreenActivity","Unexpected error in getRating(): ",e);
   			   return;
   		   }
		   if (rating != -1) {
		      	Message msg = activity.uiHandler.obtainMessage(2);
		      	msg.obj = Integer.valueOf(rating);
		      	activity.uiHandler.sendMessage(msg);
		        return;
		   }
		   // There is no sleep after the second attempt, so a second -1 ends the loop with nothing
		   // posted.
		   if (i != 1) {
		       try {
		    	   Thread.sleep(100);
		       } catch(InterruptedException ie) {
		    	   return;
		       }
		   }
   	   }	
    }

}
