package com.lanbetor.music.lockscreen;

import android.content.Context;

/**
 * Thread that polls the keyguard state every 500 ms after the screen goes off
 * and launches the lock screen once the keyguard is locked. It gives up after
 * 20 polls or when the pending lock is cleared.
 */
final class ScreenIdleThread extends Thread {
	final LockScreenService service;

	ScreenIdleThread(LockScreenService service) {
		this.service = service;
	}

	@Override
    public final void run() {
	   Context context = service.getApplicationContext();
	   // The sleep comes first, so the first check is 500 ms after screen-off; 20 polls span about
	   // 10 s.
	   while(true) {
			try {
				Thread.sleep(500L);
			} catch (InterruptedException e) {
				// nothing.
			}
			int pollCount = service.pollCount;
			if (!service.pendingLock) {
				service.pollCount = 0;
				return;
			} else {
			 if (pollCount == 20) {
				 	service.pollCount = 0;
					service.pendingLock = false;
					return;
			 } else {
				 	KeyguardHelper.initKeyguard(context);
	    			boolean keyguardLocked = KeyguardHelper.isKeyguardLocked();
	    			// Once the keyguard is locked, idle turns false and the check below ends the
	    			// loop, so one thread launches the lock screen at most once.
	    			if (keyguardLocked) {
	    				service.idle = false;
	    				service.pollCount = 0; 
	    				LockScreenService.launchLockScreen(context);
	    			} else {
	    				service.pollCount++;
	    			}
			 }	
			}
		if (!service.idle || !service.pendingLock) {
			return;
		}
	   } 
    }
}
