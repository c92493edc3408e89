/*
 * Any broadcast this receiver gets makes the activity's adapter reload its menu items; the intent
 * is not inspected.
 */
package com.lanbetor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class BrowsingUpdateReceiver extends BroadcastReceiver {
	
	final BrowsingActivity activity;
	
	BrowsingUpdateReceiver(final BrowsingActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		activity.adapter.reloadMenuItems();
	}
}
