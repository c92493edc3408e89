package com.lanbetor.music.lockscreen;

import android.content.DialogInterface;

/**
 * Dismisses the lock screen once the service start error dialog is acknowledged.
 */
final class RetryClickListener implements DialogInterface.OnClickListener {
	final LockScreenHandler handler;
	
	RetryClickListener(LockScreenHandler handler) {
		this.handler = handler;
	}
	
@Override
public final void onClick(DialogInterface dialog, int which) {
	   // Acknowledging the service start error dismisses the lock screen; no restart is attempted.
	   handler.activity.dismissLockScreen();  
	}
	
}
