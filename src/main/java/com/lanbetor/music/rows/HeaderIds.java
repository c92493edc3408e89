/*
 * Holds the view ids of a list header layout, such as its titles, art, count and the play, shuffle
 * and queue shortcuts.
 */
package com.lanbetor.music.rows;

import com.lanbetor.music.R;

public final class HeaderIds {
    public int headerTitles;
    public int headerTitle;
    public int subtitle;
    public int subSubtitle;
    public int art;
    public int num;
    public int shortcuts;
    public int playAll;
    public int shuffleAll;
    public int shuffleAllText;
    public int queueAll;

    public HeaderIds() {

	}

    /**
     * The byte argument is ignored and only selects this overload, which fills every field from
     * the app's R.id values; the no-argument constructor leaves them all 0.
     */
    public HeaderIds(byte  dummy) {
        headerTitles = R.id.header_titles;
        headerTitle = R.id.header_title;
        subtitle = R.id.header_subtitle;
        subSubtitle = R.id.header_subsubtitle;
        art = R.id.header_art;
        num = R.id.header_num;
        shortcuts = R.id.header_shortcuts;
        playAll = R.id.header_playall;
        shuffleAll = R.id.header_shuffleall;
        shuffleAllText = R.id.header_shufflealltext;
        queueAll = R.id.header_queueall;
    }
}
