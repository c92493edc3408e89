/*
 * Estimates how far the playlist list has scrolled vertically while the fragment has a listener
 * and trackScroll is set, and keeps the last estimate between events.
 */
package com.lanbetor.music.playlist;

import android.view.View;
import android.widget.AbsListView;

import com.lanbetor.music.TrackEventListener;

final class PlaylistScrollListener implements AbsListView.OnScrollListener {
    final PlaylistFragment fragment;
    /**
     * Starts at Integer.MAX_VALUE before any scroll event has been measured.
     */
    int lastScrollY;

    PlaylistScrollListener(PlaylistFragment fragment) {
        this.fragment = fragment;
        lastScrollY = Integer.MAX_VALUE;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int scrollY = 0;
        if (fragment.listener != null && fragment.trackScroll) {
            View childAt = view.getChildAt(0);
            if (childAt != null) {
                // Every row is treated as the height of the first visible child; with first
                // visible position 3, row height 100 and a top of -40, the estimate is 40 + 300 =
                // 340.
                scrollY = (-childAt.getTop()) + (view.getFirstVisiblePosition() * childAt.getHeight());
            }
            if (Math.abs(scrollY - lastScrollY) >= 5) {
                // The listener is looked up here but not notified of the scroll.
                TrackEventListener scrollListener = fragment.listener;
            }
            // The estimate is stored even when it changed by less than 5 pixels.
            lastScrollY = scrollY;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
