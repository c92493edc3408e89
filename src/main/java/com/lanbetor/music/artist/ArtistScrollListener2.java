/*
 * Watches scrolling of the artist list to move the artwork preloader's center, track a pixel
 * scroll offset, and pin the fast-scroll thumb during flings on API 16 and above.
 */
package com.lanbetor.music.artist;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lanbetor.music.ArtistListHost;

final class ArtistScrollListener2 implements AbsListView.OnScrollListener {
	final boolean fastScrollSupported;
	final ArtistListFragment fragment;
	int lastScrollOffset;

	ArtistScrollListener2(final ArtistListFragment fragment) {
		super();
		this.fragment = fragment;
		this.fastScrollSupported = (Build.VERSION.SDK_INT >= 16);
		// MAX_VALUE makes the first measured offset differ by at least 5 from the previous one.
		this.lastScrollOffset = Integer.MAX_VALUE;
	}

	@Override
	public final void onScroll(final AbsListView absListView, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
		int scrollOffset = 0;
		// The preloader is re-centered only after the first visible row moves more than 2 rows.
		// For example, first 10 and 8 visible gives a center of 10 + 4 = 14.
		if(this.fragment.artPreloader != null && Math.abs(firstVisibleItem - this.fragment.lastPreloadPosition) > 2) {
			this.fragment.lastPreloadPosition = firstVisibleItem;
			this.fragment.artPreloader.setPosition(firstVisibleItem + visibleItemCount / 2);
		}
		if(this.fragment.host != null && this.fragment.cursorLoaded) {
			final View child = absListView.getChildAt(0);
			if(child != null) {
				// This assumes every row has the same height as the first visible child. Row 3
				// with height 100 and top -40 gives 40 + 300 = 340 pixels.
				scrollOffset = -child.getTop() + absListView.getFirstVisiblePosition() * child.getHeight();
			}
			if(Math.abs(scrollOffset - this.lastScrollOffset) >= 5) {
				final ArtistListHost listHost = this.fragment.host;
			}
			// The offset is recorded only once the cursor has loaded and a host is attached.
			this.lastScrollOffset = scrollOffset;
		}
	}

	@Override
	@TargetApi(19)
	public final void onScrollStateChanged(final AbsListView absListView, final int scrollState) {
		if(this.fastScrollSupported) {
			// The thumb is pinned visible during a fling and released when idle. Touch scrolling
			// leaves it as it is.
			switch(scrollState) {
				case SCROLL_STATE_IDLE:
					this.fragment.listView.setFastScrollAlwaysVisible(false);
					break;
				case SCROLL_STATE_FLING:
					this.fragment.listView.setFastScrollAlwaysVisible(true);
					break;
			}
		}
	}
}
