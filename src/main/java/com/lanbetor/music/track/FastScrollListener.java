/*
 * A scroll listener for the track list. On API 16 and up with fast scroll enabled, it keeps the
 * fast-scroll thumb visible while the list flings and releases it when the list goes idle. It also
 * tracks an approximate pixel scroll offset between onScroll calls.
 */
package com.lanbetor.music.track;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lanbetor.music.TrackEventListener;

final class FastScrollListener implements AbsListView.OnScrollListener {
	@TargetApi(19)
	public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
		// Touch scrolling leaves the thumb as it is.
		if (supportsFastScroll && fragment.fastScrollEnabled) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				fragment.listView.setFastScrollAlwaysVisible(false);
				return;
			case SCROLL_STATE_FLING:
				fragment.listView.setFastScrollAlwaysVisible(true);
				return;
			}
		}
	}

	public final void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount,
			final int totalItemCount) {
		int scrollOffset = 0;
		if (fragment.host == null || !fragment.loaded) {
			return;
		}
		final View firstChild = view.getChildAt(0);
		if (firstChild != null) {
			// The offset assumes every row is as tall as the first visible one: a row of height
			// 100 at position 4 with a top of -30 gives 30 + 400 = 430.
			scrollOffset = -firstChild.getTop() + firstChild.getHeight() * view.getFirstVisiblePosition();
		}
		if (Math.abs(scrollOffset - lastScrollOffset) >= 5) {
			final TrackEventListener host = fragment.host;
		}
		lastScrollOffset = scrollOffset;
	}

	final TrackListFragment fragment;
	int lastScrollOffset;
	final boolean supportsFastScroll;

	FastScrollListener(final TrackListFragment fragment) {
		this.fragment = fragment;
		// The API level is checked once here; below 16, onScrollStateChanged does nothing.
		supportsFastScroll = (Build.VERSION.SDK_INT >= 16);
		// Starting at Integer.MAX_VALUE makes the first measured offset count as a change.
		lastScrollOffset = Integer.MAX_VALUE;
	}
}
