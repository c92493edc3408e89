/*
 * On click, when the current row view is null on API 8 or later, it smooth-scrolls to three past
 * the adapter's current position. It defers `scrollAndStartMenu` to a `ScrollToPositionListener`;
 * otherwise it calls that at once.
 */
package com.lanbetor.music;

import android.os.Build;
import android.view.View;
import android.view.View.OnClickListener;

import com.lanbetor.music.items.PendingArtwork;

final class ScrollToEndClickListener implements OnClickListener {
	
	final BrowsingActivity browser;
	final PendingArtwork item;
	
	public ScrollToEndClickListener(BrowsingActivity browser, PendingArtwork item) {
		this.browser = browser;
		this.item = item;
	}

	@Override
	public final void onClick(View v) {

		if (browser.getCurrentRowView() == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				
			int index = browser.adapter.getCurrentPosition();
			
			// A current position of 10 makes 13 the scroll target and the listener's threshold.
			index += 3;
			
			browser.listView.setOnScrollListener(new ScrollToPositionListener(this, index));
			
			browser.listView.smoothScrollToPosition(index);
				
		} else {
			browser.scrollAndStartMenu(item);				
		}					
	}
}
