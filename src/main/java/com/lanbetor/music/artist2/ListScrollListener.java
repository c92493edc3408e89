/*
 * Scroll handling for the composer list. When the first visible row has moved more than two rows,
 * it re-centres the art preloader on the visible range. Once the fragment is loaded and has a
 * host, it tracks an approximate pixel offset in lastOffset. It also shows the fast-scroll thumb
 * permanently during a fling and hides it again at rest.
 */
package com.lanbetor.music.artist2;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lanbetor.music.MediaSource;

final class ListScrollListener implements AbsListView.OnScrollListener {

	
	final boolean supportsFastScroll;
	int lastOffset;
	final ComposerFragment2 fragment;
	
	ListScrollListener(final ComposerFragment2 fragment) {
		this.fragment = fragment;
		supportsFastScroll = android.os.Build.VERSION.SDK_INT >= 16;
		// Starts at Integer.MAX_VALUE, so the first computed offset always differs by at least 5.
		lastOffset = Integer.MAX_VALUE;
	}
	
	@Override
	public void onScroll(final AbsListView view, int firstVisible,
			int visibleCount, int totalCount) {
		if (fragment.artPreloader != null
				&& Math.abs(firstVisible - fragment.lastScrollState) > 2) {
			fragment.lastScrollState = firstVisible;
			fragment.artPreloader.setPosition(firstVisible + visibleCount / 2);
		}
		if (fragment.host != null && fragment.loaded) {
			int offset = 0;
			final View c = view.getChildAt(0);
			if (c != null) {
				// Assumes rows of equal height. For example, at first position 4 with rows 100 px
				// tall and a top of -30, the offset is 30 + 400 = 430.
				offset = -c.getTop() + view.getFirstVisiblePosition()
						* c.getHeight();
			}

			if (Math.abs(offset - lastOffset) >= 5) {
				MediaSource host = fragment.host;
			}
			lastOffset = offset;
		}
	}

	@Override
	@TargetApi(19)
	public void onScrollStateChanged(final AbsListView view, int scrollState) {
		if (supportsFastScroll) {
			// Touch scrolling leaves the fast-scroll visibility as it was, and only idle and fling
			// change it.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				fragment.listView.setFastScrollAlwaysVisible(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				fragment.listView.setFastScrollAlwaysVisible(true);
				break;
			default:

				break;
			}
		}
	}
}
