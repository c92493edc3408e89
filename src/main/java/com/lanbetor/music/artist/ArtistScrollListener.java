/*
 * Handles artist grid scrolling in three ways. It moves the artwork preloader as items scroll
 * past. While a host is set and the cursor is ready, it keeps an estimated pixel offset in
 * lastScrollY. From API 16 on, it shows the fast-scroll thumb during a fling and hides it when
 * idle.
 */
package com.lanbetor.music.artist;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lanbetor.music.ArtistListHost;

final class ArtistScrollListener implements android.widget.AbsListView.OnScrollListener {
	final ArtistListFragment2 owner;
    private int lastScrollY;
    final boolean supportsFastScroll;

    ArtistScrollListener(ArtistListFragment2 fragment) {
        this.supportsFastScroll = Build.VERSION.SDK_INT >= 16;
        this.owner = fragment;
        // Starting far from any real offset makes the first measured change count as a large one.
        this.lastScrollY = Integer.MAX_VALUE;
    }

    @Override
    public final void onScroll(AbsListView absListView, int firstVisible, int visibleCount, int totalCount) {
        int scrollDiff;
        if (this.owner.artPreloader != null) {
        	// lastPreloadPosition holds the last first-visible row used for preloading. A preload is
        	// triggered once that row moves by more than 2 rows, centred on the middle visible
        	// row: row 10 with 8 visible preloads from 14.
        	scrollDiff = this.owner.lastPreloadPosition - firstVisible;
            if (scrollDiff < 0) {
                scrollDiff = - scrollDiff;
            }
			if (scrollDiff > 2) {
                this.owner.lastPreloadPosition = firstVisible;
				this.owner.artPreloader.setPosition(firstVisible + visibleCount / 2);
			}
        }
        if (this.owner.host != null && this.owner.cursorReady) {
            int scrollY = 0;
            View child = absListView.getChildAt(0);
            if (child != null) {
                int firstIdx = absListView.getFirstVisiblePosition();
                int childHeight = child.getHeight();
                // The estimate assumes every item is as tall as the top child. Example: position
                // 4, height 150 and top -30 give 30 + 600 = 630.
                scrollY = - child.getTop() + childHeight * firstIdx;
            }
            scrollDiff = scrollY - this.lastScrollY;
            if (scrollDiff < 0) {
                scrollDiff = - scrollDiff;
            }
            if (scrollDiff >= 5) {
                ArtistListHost host = this.owner.host;
            }
            // Stored on every call, so each difference covers one callback step.
            this.lastScrollY = scrollY;
        }
    }

    @Override
    @TargetApi(19)
	public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
		if (supportsFastScroll) {
			// Touch scrolling matches neither case and leaves the thumb as it is.
			switch (scrollState) {
				case SCROLL_STATE_IDLE:
					this.owner.gridView.setFastScrollAlwaysVisible(false);
					return;
				case SCROLL_STATE_FLING:
					this.owner.gridView.setFastScrollAlwaysVisible(true);
					return;
			}
		}
    }
}
