/*
 * Caches one KeyguardManager for the process and reports whether the keyguard restricts input.
 * Both methods are synchronized because the service and ScreenIdleThread both call them.
 */
package com.lanbetor.music.lockscreen;

import android.app.KeyguardManager;
import android.content.Context;

public final class KeyguardHelper  {
	
	private static android.app.KeyguardManager keyguardManager = null;
	private static KeyguardManager.KeyguardLock keyguardLock = null;
	
	public static synchronized void initKeyguard(Context context) {
		if(keyguardManager == null) keyguardManager = (android.app.KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
	}
	
	/**
	 * Returns false until initKeyguard has run at least once.
	 */
	public static synchronized boolean isKeyguardLocked() {
		boolean keyguardLocked = false;
    	if(keyguardManager != null) {
   		   keyguardLocked = keyguardManager.inKeyguardRestrictedInputMode();
    	}
    	return keyguardLocked;
	}

}
