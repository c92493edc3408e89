/*
 * Turns a double tap into an info-controls toggle and a fast horizontal fling into a track skip on
 * the bound playback service. Every callback returns false.
 */
package com.lanbetor.music.lockscreen;

import android.os.RemoteException;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Gesture listener used to capture double tap and swipe events for various playback
 * controls.
 */
final class GestureListener extends GestureDetector.SimpleOnGestureListener  {
	final LockScreenActivity activity;
	final int minVerticalDrift;
	final int minSwipeDistance;
	
	GestureListener(LockScreenActivity activity, int minVerticalDrift, int minSwipeDistance) {
		this.activity = activity;
		this.minVerticalDrift = minVerticalDrift;
		this.minSwipeDistance = minSwipeDistance;
	}
	
	
@Override
public final boolean onDoubleTap(MotionEvent ev) {
   activity.toggleInfoControls();
	return false;	
}

@Override
public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 
	try {
	    if (activity.playbackService == null) {
	        return false;
	    }
	       // Only near-horizontal flings count: the vertical drift must stay under
	       // minVerticalDrift before horizontal distance and velocity are checked.
	       if (Math.abs(e2.getY() - e1.getY()) < minVerticalDrift) {
	           // A rightward fling goes back a track. With minSwipeDistance 200, a move from x=100
	           // to x=400 at 1500 px/s gives dx 300, so prev is called.
	           if (e2.getX() - e1.getX() > minSwipeDistance && velocityX > 1000) {
	           	try {
	               activity.playbackService.prev();
	               
	           	} catch (RemoteException ex) {
	           	}
	           } else {
	           	if (e2.getX() - e1.getX() < -minSwipeDistance && velocityX < -1000) {
	           		try {
		           		   activity.playbackService.next();
		           	} catch (RemoteException ex) {
		           	}
	           	}
	           }
	       }
		} catch (Exception e) {
			// Any other exception is swallowed and the fling is reported as unhandled.
			return false;
		}
		return false;
	}

	
	}
