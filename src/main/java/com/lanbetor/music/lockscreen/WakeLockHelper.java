/*
 * Holds at most one screen wake lock and one CPU wake lock per process, in static fields.
 * Acquiring while a lock is held does nothing, and releasing nulls the field so the next acquire
 * builds a fresh lock.
 */
package com.lanbetor.music.lockscreen;

import android.content.Context;
import android.os.PowerManager;

/**
 * Wake lock convenience class: a dim screen lock and a partial CPU lock.
 */
public final class WakeLockHelper {

	private static PowerManager.WakeLock screenWakeLock = null;
	private static PowerManager.WakeLock cpuWakeLock = null;

	public static synchronized void releaseScreenLock() {
    	if(screenWakeLock != null) {
    		screenWakeLock.release();
    		screenWakeLock = null;
    	}
	}

	public static synchronized void acquireScreenLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    if(screenWakeLock == null) {
	    	screenWakeLock =  pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.SCREEN_DIM_WAKE_LOCK, "acquire");
	    	// Not reference counted, so a single release frees it.
	    	screenWakeLock.setReferenceCounted(false);
	    	screenWakeLock.acquire();
	    }
	}

	public static synchronized void releaseCpuLock() {
    	if(cpuWakeLock != null) {
    		cpuWakeLock.release();
    		cpuWakeLock = null;
    	}
	}

	public static synchronized void acquireCpuLock(Context context) {
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
	    if(cpuWakeLock == null) {
	    	// A partial lock keeps the CPU running while the screen is off. It is acquired once,
	    	// so one release balances it.
	    	cpuWakeLock =  pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,"myLock");
	    	cpuWakeLock.acquire();
	    }
	}

}
