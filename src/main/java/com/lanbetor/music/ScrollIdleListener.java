package com.lanbetor.music;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

/**
 * Installed by `ScrollThenSelectRunnable` during a smooth scroll to the top. It waits for the top
 * row to be reached and the scroll to settle, then removes itself and selects the item.
 */
final class ScrollIdleListener implements OnScrollListener {
	/**
	 * Latched because reaching the top and going idle arrive in separate callbacks.
	 */
	private boolean scrolledToTop;

	final ScrollThenSelectRunnable parent;
	
	ScrollIdleListener(ScrollThenSelectRunnable parent) {
		this.parent = parent;
	}

	@Override
	public final void onScroll(android.widget.AbsListView view,
			int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		if (firstVisibleItem == 0) {
			scrolledToTop = true;
		}
	}

	@Override
	public final void onScrollStateChanged(
			android.widget.AbsListView view, int scrollState) {
		if (scrolledToTop && scrollState == SCROLL_STATE_IDLE) {
			// Removed before selecting, so later scrolling cannot trigger the selection again.
			parent.browser.listView.setOnScrollListener(null);

			parent.browser.selectItem(parent.item);						
		}					
	}
}
