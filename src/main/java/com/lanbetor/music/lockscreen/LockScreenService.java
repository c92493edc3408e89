/*
 * Lock-screen controller built on MediatorService's screen and call hooks. A screen-off with no
 * call in progress sets pendingLock and starts ScreenIdleThread. That thread launches
 * LockScreenActivity once the keyguard locks and marks the service non-idle. idle and pendingLock
 * are shared with that thread. When a call ends, the service either relaunches the lock screen or,
 * with the screen on and the keyguard locked, starts DismissActivity.
 */
package com.lanbetor.music.lockscreen;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;

import com.lanbetor.music.settings.PlayerSettings;

public class LockScreenService extends MediatorService {
	boolean idle = true;
	boolean pendingLock = false;
	int pollCount = 0; 


	/**
	 * Closes open system dialogs first, then starts the lock screen in a new task, which Android
	 * requires when starting an activity from a service context.
	 */
	static void launchLockScreen(Context context) {
		Intent closeIntent = new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		context.sendBroadcast(closeIntent);
		
		Intent intent = new Intent(context, LockScreenActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_USER_ACTION);
		context.startActivity(intent);	
	}
	
    private static Handler messageHandler;

    public static void postMessage(int msg) {
    	// Messages posted before onMonitoringStarted or after onDestroy are dropped, because the
    	// handler is null then.
    	if(messageHandler != null)  messageHandler.sendMessage(Message.obtain(messageHandler, msg));
    }

    /**
     * LockScreenHandler2: the lock screen came up (its pending lock is done) or went away (the
     * service is idle again).
     */
    static void setLockScreenShown(LockScreenService service, boolean shown) {
    	service.updateLockState(shown);
    }

    // Clears the pending lock, or marks the service idle again.
    void updateLockState(boolean clearPending) {
    	if (clearPending) {
    		if (pendingLock) pendingLock = false;
    	} else if (!idle) {
    		idle = true;
    	}
    }

    @Override
    public final void onMonitoringStarted() {
   	 
   	 messageHandler = new LockScreenHandler2(this);

        WakeLockHelper.acquireCpuLock(getApplicationContext());
    	
    }
    
    @Override
    public final void onUserPresent() {
    	// Screen-on is recorded only while the service is non-idle.
    	if(!idle) {
    		PlayerSettings.create(this, true).setScreenOn(true);
    	}
    	if (pendingLock) {
    		pendingLock = false;
    		if (!idle) idle = true;
    	}
    }
    
    @Override
    public final void onScreenOff() {
   	 PlayerSettings.create(this, true).setScreenOn(false);
   	 // No lock is scheduled during a ringing or active call, or while the service is already
   	 // non-idle.
   	 if(!ringing && !callOffhook && idle) {
   		 pendingLock = true;
   		 ScreenIdleThread backgroundTask = new ScreenIdleThread(this);
   		 backgroundTask.start(); 
          }
   	}
    
    @Override
    public final void onCallOffhook() {
   	 // When the service is already non-idle, a call start is broadcast. Otherwise the call itself
   	 // makes the service non-idle.
   	 if(!idle) {
   		Intent intent = new Intent("com.tbig.lanbetor.lockscreen.lifecycle.CALL_START");
   		getApplicationContext().sendBroadcast(intent);
   	 } else {
   		 idle = false;
   	 }
    }
    
    @Override
    public final void onCallEnded() {
   	 Context context = getApplicationContext();
   	 KeyguardHelper.initKeyguard(context);
   	 boolean keyguardLocked = KeyguardHelper.isKeyguardLocked();
   	 boolean screenOn = true;
   	 // Build.VERSION.SDK is parsed as an int. Below ECLAIR_MR1 the screen is assumed to be on.
   	 if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.ECLAIR_MR1) {
   	    PowerManager powerManager = (PowerManager) (getApplicationContext().getSystemService(Context.POWER_SERVICE));
   	    screenOn = powerManager.isScreenOn();
   	 }
   	 // With the screen off after a call, the lock screen starts at once without polling, and
   	 // the service is non-idle as when polling launches it; pendingLock stays set until
   	 // onUserPresent clears it.
   	 if (!screenOn) {
   		 pendingLock = true;
   		 idle = false;
   		 launchLockScreen(context);
   	 } else {
   		 idle = true;
   	 	 // With the screen on but the keyguard still locked, DismissActivity is launched to clear
   	 	 // the keyguard.
   	 	 if (keyguardLocked) {
   	 		Intent activityIntent = new Intent(context, DismissActivity.class);
   	 		activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NO_USER_ACTION | Intent.FLAG_ACTIVITY_NO_ANIMATION);
   		    context.startActivity(activityIntent);
   	 	 }
   	 }
    }
    
    @Override
    public final void onCallRinging() {  
   	 Intent intent = new Intent("com.tbig.lanbetor.lockscreen.lifecycle.CALL_PENDING");
   	 getApplicationContext().sendBroadcast(intent); 
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        messageHandler = null;
    	WakeLockHelper.releaseCpuLock();
        // If destroyed while non-idle, the service sends the same call-start broadcast as
        // onCallOffhook.
        if(!idle) {
       	 Intent intent = new Intent("com.tbig.lanbetor.lockscreen.lifecycle.CALL_START");
       	 getApplicationContext().sendBroadcast(intent);
        }
    }
}
