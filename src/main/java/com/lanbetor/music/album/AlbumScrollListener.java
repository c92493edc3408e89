/*
 * Reacts to scrolling of the album list. It moves the art preloader's centre as the visible range
 * shifts. From API 16 it shows the fast-scroll thumb during flings and hides it when scrolling
 * stops. While the fragment has a host and its content is ready, it also tracks a pixel scroll
 * offset.
 */
package com.lanbetor.music.album;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lanbetor.music.PlaybackService;

final class AlbumScrollListener implements AbsListView.OnScrollListener {
    final AlbumListFragment owner;
    int lastScrollOffset;
    final boolean fastScrollSupported;

    AlbumScrollListener(AlbumListFragment owner) {
        this.owner = owner;
        this.fastScrollSupported = Build.VERSION.SDK_INT >= 16;
        this.lastScrollOffset = Integer.MAX_VALUE;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // The preloader is re-centred only once the first visible row is more than four rows from
        // the last recorded one, which limits queue traffic. Example: first row 20 with 10 rows
        // visible sends centre 25.
        if (this.owner.artPreloader != null && Math.abs(firstVisibleItem - this.owner.listIndex) > 4) {
            this.owner.listIndex = firstVisibleItem;
            this.owner.artPreloader.setPosition((visibleItemCount / 2) + firstVisibleItem);
        }
        if (this.owner.host != null && this.owner.contentReady) {
            int scrollOffset;
            View firstView = view.getChildAt(0);
            if (firstView == null) {
                scrollOffset = 0;
            } else {
                // Assumes every row has the first row's height. Example: first visible position 3,
                // row height 100 and top -30 give an offset of 330.
                scrollOffset = -firstView.getTop();
                scrollOffset += firstView.getHeight() * view.getFirstVisiblePosition();
            }
            if (Math.abs(scrollOffset - this.lastScrollOffset) >= 5) {
                PlaybackService service = this.owner.host;
            }
            this.lastScrollOffset = scrollOffset;
        }
    }

    @TargetApi(19)
    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (this.fastScrollSupported) {
            switch (scrollState) {
                // Idle hides the thumb and fling shows it. Touch scrolling leaves it unchanged.
                case SCROLL_STATE_IDLE:
                    this.owner.listView.setFastScrollAlwaysVisible(false);
                    return;
                case SCROLL_STATE_FLING:
                    this.owner.listView.setFastScrollAlwaysVisible(true);
                    return;
                default:
                    return;
            }
        }
    }
}
