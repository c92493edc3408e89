/*
 * Selects a pending item in the browser list. When `getFirstChildView` is null on API 8 or later,
 * it first smooth-scrolls to the top and leaves the selection to a `ScrollIdleListener`.
 */
package com.lanbetor.music;

import android.os.Build;

import com.lanbetor.music.items.PendingArtwork;

final class ScrollThenSelectRunnable implements Runnable {
	
	final BrowsingActivity browser;
	final PendingArtwork item;
	
	public ScrollThenSelectRunnable(BrowsingActivity browser, PendingArtwork item) {
		this.browser = browser;
		this.item = item;
	}

	@Override
	public final void run() {
		
		// `smoothScrollToPosition` needs API 8, so older devices always take the else branch and
		// select without scrolling.
		if (browser.getFirstChildView() == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
			// scroll  list view to top
				
			browser.listView.setOnScrollListener(new ScrollIdleListener(this));
			
			browser.listView.smoothScrollToPosition(0);						
			
		} else {
			// list is already at the top, select immediately
			browser.selectItem(item);
		}					
	}
}
