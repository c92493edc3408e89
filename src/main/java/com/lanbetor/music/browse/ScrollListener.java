/*
 * Tracks an estimated scroll distance for the list. Once the estimate moves by at least 5 pixels
 * from the previous call, it calls clearScrollPending on the browser. It does nothing until
 * callbacks are set and a cursor has loaded.
 */
package com.lanbetor.music.browse;

import android.view.View;
import android.widget.AbsListView;

final class ScrollListener implements AbsListView.OnScrollListener {
    final FolderBrowserFragment browser;
    int scrollY;

    ScrollListener(FolderBrowserFragment parent) {
        this.browser = parent;
        // With a non-negative first offset, this start value makes the first tracked call differ
        // by far more than 5, so it calls clearScrollPending.
        this.scrollY = Integer.MAX_VALUE;
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public final void onScrollStateChanged(AbsListView absListView, int scrollState) {
    }

    @Override // android.widget.AbsListView.OnScrollListener
    public final void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int offset = 0;
        if (browser.callbacks != null && this.browser.cursorLoaded) {
            View firstChild = absListView.getChildAt(0);
            if (firstChild != null) {
                // This assumes every row has the first child's height. For example, position 3,
                // height 100 and top -40 give an offset of 340.
                offset = 0 + ((absListView.getFirstVisiblePosition() * firstChild.getHeight()) - firstChild.getTop());
            }
            // clearScrollPending runs only for moves of 5 pixels or more, while the baseline updates
            // on every call.
            if (Math.abs(offset - this.scrollY) >= 5) {
                FolderBrowserFragment.clearScrollPending(browser);
            }
            this.scrollY = offset;
        }
    }
}
