/*
 * Tracks the list's approximate pixel scroll offset and clears the fragment's pendingScroll flag
 * once the list has moved by 5 pixels or more, counting only while callbacks are set and the
 * cursor has loaded.
 */
package com.lanbetor.music.video;

import android.view.View;
import android.widget.AbsListView;

final class ScrollListener implements AbsListView.OnScrollListener {
	
	final VideoListFragment fragment;
	int scrollOffset;
	
	ScrollListener(VideoListFragment fragment){
		this.fragment = fragment;
		this.scrollOffset = Integer.MAX_VALUE;
	}
	
	@Override
	public final void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		
		if (fragment.callbacks != null && fragment.cursorLoaded) {
			int totalScrollOffset = 0;
			View topView = listView.getChildAt(0);
			if (topView != null) {
				int topPosition = listView.getFirstVisiblePosition();
				int position = -topView.getTop();
				// Assumes every row has the top row's height. Example: first visible row 3, height
				// 100 and top -40 give 40 + 300 = 340.
				totalScrollOffset = position + (topPosition * topView.getHeight());
			}
			if (Math.abs(totalScrollOffset - scrollOffset) >= 5) {
				fragment.pendingScroll = false;
			}
			scrollOffset = totalScrollOffset;
		}
	}
	
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {}
}
