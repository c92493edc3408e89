/*
 * Activity started after a call ends while the keyguard is still locked. It asks its window to
 * dismiss the keyguard and listens for the user-present broadcast for as long as it lives.
 */
package com.lanbetor.music.lockscreen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.view.WindowManager;

import com.lanbetor.music.R;

public class DismissActivity extends Activity {
	boolean unlocked = false;
	private BroadcastReceiver userPresentReceiver = new UserPresentReceiver(this);
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		setContentView(LayoutInflater.from(this).inflate(R.layout.dismisslayout, null));
		IntentFilter filter = new IntentFilter(Intent.ACTION_USER_PRESENT);
		// Registered here and unregistered in onDestroy. The two calls must stay paired, or
		// Android reports a leaked receiver.
		registerReceiver(userPresentReceiver, filter);
	}

	@Override
    public void onDestroy() {
        super.onDestroy();
        // Releases any screen wake lock held through WakeLockHelper, and does nothing when none is
        // held.
        WakeLockHelper.releaseScreenLock();
        unregisterReceiver(userPresentReceiver);
    }

}
