/*
 * On click it applies the item, then after 500 ms posts `SkinWarningRunnable`, which shows a
 * pending skin warning. Unlike `ItemActionClickListener`, it does not close the sliding menu.
 */
package com.lanbetor.music;

import android.view.View;
import android.view.View.OnClickListener;

import com.lanbetor.music.items.PendingArtwork;

final class PlayItemClickListener implements OnClickListener {
	
	final BrowsingActivity browser;
	final PendingArtwork item;
	
	public PlayItemClickListener(BrowsingActivity browser, PendingArtwork item) {
		this.browser = browser;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		
		
        item.apply();
		
		//initiate skin  dialog if skin is selected
		
		browser.handler.postDelayed(new SkinWarningRunnable(this), 500);		
	}
}
