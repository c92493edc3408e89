package com.lanbetor.music.rows;

/**
 * View ids for a grid or list row without a second line. An id of 0 means the view is absent.
 */
public final class ListRowIds {
    public int titleId;
    /** The now-playing indicator. */
    public int iconId;
    /** The art. */
    public int iconSecondaryId;
    /** The menu button. */
    public int badgeId;
    /** The selection overlay. */
    public int overlayId;

    public ListRowIds(int line1, int playIndicator, int icon, int menu, int selector) {
        titleId = line1;
        iconId = playIndicator;
        iconSecondaryId = icon;
        badgeId = menu;
        overlayId = selector;
    }
}
