/*
 * Handles album grid scrolling in three ways. It moves the artwork preloader to the middle visible
 * item once the first visible item has moved by more than two. While callbacks are set and the
 * cursor is loaded, it tracks an estimated pixel offset in lastScrollY. From API 16 on, it also
 * shows the fast-scroll thumb during a fling and hides it when scrolling stops.
 */
package com.lanbetor.music.album;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lanbetor.music.PlaybackService;

final class AlbumScrollListener2 implements android.widget.AbsListView.OnScrollListener {
    final AlbumListHost owner;
    private int lastScrollY;
    /**
     * Checked once, when the listener is constructed.
     */
    final boolean supportsFastScroll = Build.VERSION.SDK_INT >= 16;

    AlbumScrollListener2(AlbumListHost fragment) {
        owner = fragment;
        // Starting far from any real offset makes the first measured change count as a large one.
        lastScrollY = 0x7fffffff;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	int absValue;
        if (owner.artPreloader != null) {
            absValue = owner.firstVisibleItem - firstVisibleItem;
            if (absValue < 0) {
                absValue = -absValue;
            }
            // Example: the last preload was at item 10 and the grid is now at 13 with 8 visible,
            // so the difference is 3 and the preloader moves to 13 + 4 = 17. At 12 nothing
            // happens.
            if (absValue > 2) {
                owner.firstVisibleItem = firstVisibleItem;
                absValue = visibleItemCount / 2;
                owner.artPreloader.setPosition(absValue + firstVisibleItem);
            }
        }
        if (owner.callbacks != null && owner.cursorLoaded) {
            int scrollPos = 0;
            View topView = view.getChildAt(0);
            if (topView != null) {
                int firstItem = view.getFirstVisiblePosition();
                int rowHeight = topView.getHeight();
                // The offset assumes every item is as tall as the top child. Example: position 3,
                // height 200 and top -50 give 50 + 600 = 650.
                scrollPos = -topView.getTop() + firstItem * rowHeight;
            }
            absValue = scrollPos - lastScrollY;
            if (absValue < 0) {
                absValue = -absValue;
            }
            if (absValue >= 5) {
                PlaybackService playbackservice = owner.callbacks;
            }
            // Updated on every call, so each difference covers only one callback step.
            this.lastScrollY = scrollPos;
        }
    }

    @Override
    @TargetApi(19)
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // The fast-scroll thumb stays visible while flinging and is hidden when idle. Touch
        // scrolling leaves it as it is.
        if (supportsFastScroll) {
            switch (scrollState) {
            case SCROLL_STATE_FLING:
                owner.gridView.setFastScrollAlwaysVisible(true);
                break;

            case SCROLL_STATE_IDLE:
                owner.gridView.setFastScrollAlwaysVisible(false);
                break;

            default:
                return;
            }
        }
    }
}
