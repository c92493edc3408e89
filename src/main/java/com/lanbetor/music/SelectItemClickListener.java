package com.lanbetor.music;

import android.view.View;
import android.view.View.OnClickListener;

import com.lanbetor.music.items.PendingArtwork;

/**
 * On click it stores the item in the browser's `mArtworkRequest` field, then opens the sliding
 * menu; the item is not applied here.
 */
final class SelectItemClickListener implements OnClickListener {
	
	final BrowsingActivity browser;
	final PendingArtwork item;
	
	public SelectItemClickListener(BrowsingActivity browser, PendingArtwork item) {
		this.browser = browser;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		browser.mArtworkRequest = item;				
		
		browser.slidingMenu.openMenu();
	}
}
