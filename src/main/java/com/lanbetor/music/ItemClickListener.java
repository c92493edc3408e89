/*
 * Click handler tied to one `PendingArtwork`; it passes that item to the browser's
 * `scrollOrStartPlayback` and ignores the clicked view.
 */
package com.lanbetor.music;

import android.view.View;
import android.view.View.OnClickListener;

import com.lanbetor.music.items.PendingArtwork;

final class ItemClickListener  implements OnClickListener {
	
	final BrowsingActivity browser;
	final PendingArtwork item;
	
	ItemClickListener(BrowsingActivity browser, PendingArtwork item) {
		this.browser = browser;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		browser.scrollOrStartPlayback(item);
	}
}
