/*
 * Reacts to scrolling in MediaListFragment. It points the art preloader at the visible rows and
 * tracks an estimated pixel offset. When the SDK level is 16 or higher, it also shows the
 * fast-scroll thumb only while the list is flung.
 */
package com.lanbetor.music.track;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.AbsListView;

import com.lanbetor.music.PlaybackService;

final class ScrollListener implements AbsListView.OnScrollListener {
    int lastScrollOffset;
    final MediaListFragment activity;
    final boolean fastScrollSupported;
    
    ScrollListener(final MediaListFragment fragment) {
        activity = fragment;
        fastScrollSupported = Build.VERSION.SDK_INT >= 16;
        lastScrollOffset = Integer.MAX_VALUE;
    }
    
    @Override
    public final void onScroll(final AbsListView listView, final int firstVisibleItem, final int visibleCount, final int totalItemCount) {
        // The preloader moves only once the first visible row drifts more than 4 rows from the
        // last recorded one, and it aims at mid-screen. For example, first row 10 with 8 visible
        // targets row 14.
        if (activity.artPreloader != null && Math.abs(firstVisibleItem - activity.scrollState) > 4) {
            activity.scrollState = firstVisibleItem;
            activity.artPreloader.scrollTo(firstVisibleItem + visibleCount / 2);
        }

        // Offset tracking waits until the fragment has callbacks and its cursor has loaded.
        if (activity.listCallbacks == null || !activity.cursorLoaded) {
            return;
        }
                
        int scrollOffset = 0;
        final View view = listView.getChildAt(0);
        if (view != null) {
            // Assumes every row is as tall as the first child. A row 60 px high with top -20 at
            // position 3 gives 20 + 180 = 200.
            scrollOffset = -view.getTop() + view.getHeight() * listView.getFirstVisiblePosition();
        }

        if (Math.abs(scrollOffset - lastScrollOffset) >= 5) {
            final PlaybackService callbacks = activity.listCallbacks;
        }

        lastScrollOffset = scrollOffset;
    }
    
    @Override
    @TargetApi(19)
    public final void onScrollStateChanged(final AbsListView view, final int scrollState) {
        if (fastScrollSupported) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                // Idle hides the always-visible thumb, and touch scrolling leaves the setting as
                // it was.
                activity.listView.setFastScrollAlwaysVisible(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                activity.listView.setFastScrollAlwaysVisible(true);
                break;
            default:
                break;
            }
        }
    }
}
