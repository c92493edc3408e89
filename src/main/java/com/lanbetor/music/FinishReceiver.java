/*
 * Closes the browser activity on every broadcast it receives; the context and intent are ignored.
 */
package com.lanbetor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class FinishReceiver extends BroadcastReceiver {
	
	final BrowsingActivity browser;
	
	FinishReceiver(BrowsingActivity browser) {
		this.browser = browser;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		browser.finish();
	}
}
