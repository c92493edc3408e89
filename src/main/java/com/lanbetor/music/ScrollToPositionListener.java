/*
 * Waits for a smooth scroll to bring `targetPosition` into range. Once that has happened and the
 * scroll is idle, it detaches itself and calls the browser's `scrollAndStartMenu` with the
 * parent's item.
 */
package com.lanbetor.music;

import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;

final class ScrollToPositionListener implements OnScrollListener {
	/**
	 * Latched because the target can be reached in `onScroll` well before the idle state is
	 * reported.
	 */
	private boolean reachedTarget;
	
	final int targetPosition;
	final ScrollToEndClickListener parent;
	
	ScrollToPositionListener(ScrollToEndClickListener parent, int targetPosition) {
		this.parent = parent;
		this.targetPosition = targetPosition;
	}

	@Override
	public final void onScroll(android.widget.AbsListView view,
			int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// `firstVisibleItem` + `visibleItemCount` is one past the last visible row; with 8 and 5
		// it is 13, which meets a target of 13.
		if (firstVisibleItem + visibleItemCount >= targetPosition) {
			reachedTarget = true;
		}
	}

	@Override
	public final void onScrollStateChanged(
			android.widget.AbsListView view, int scrollState) {
		if (reachedTarget && scrollState == SCROLL_STATE_IDLE) {
			// Detached before acting so a later idle event cannot start the menu twice.
			parent.browser.listView.setOnScrollListener(null);

			parent.browser.scrollAndStartMenu(parent.item);						
		}					
	}
}
