package com.lanbetor.music.rows;

import com.lanbetor.music.R;

/**
 * View ids of the browsing layout, which always comes from the app itself.
 */
public final class BrowsingIds {
    /** The now-playing bar. */
    public int feedbackViewId;

    public BrowsingIds() {
        feedbackViewId = R.id.nowplaying;
    }
}
