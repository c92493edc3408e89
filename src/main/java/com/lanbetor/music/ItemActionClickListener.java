/*
 * On click it applies the item and closes the sliding menu. It then posts `ItemActionRunnable`
 * after 500 ms, which shows the skin warning if one is still pending.
 */
package com.lanbetor.music;

import android.view.View;
import android.view.View.OnClickListener;

import com.lanbetor.music.items.PendingArtwork;

final class ItemActionClickListener implements OnClickListener {
	
	final BrowsingActivity browser;
	final PendingArtwork item;
	
	public ItemActionClickListener(BrowsingActivity browser, PendingArtwork item) {
		this.browser = browser;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		item.apply();										

		browser.slidingMenu.closeMenu();
		
		//initiate skin  dialog if skin is selected
		
		browser.handler.postDelayed(new ItemActionRunnable(this), 500);		
	}
}
