package com.lanbetor.music.rows;

/**
 * View ids for the sliding menu and its rows. An id of 0 means the view is absent.
 */
public final class LayoutConfig {
    public int listId;
    public int editId;
    /** The row icon, which is also the drag handle. */
    public int iconId;
    public int titleId;
    /** The undo text of a swiped-away row, which is also what the user taps to undo. */
    public int headTextId;
    public int titleNumTextId;
    public int editIconId;
    public int headerTextId;

    public LayoutConfig(int slidingmenuList, int slidingmenuEdit, int icon, int viewtitle, int actionUndo, int numberitems, int actionIcon, int viewheader) {
        listId = slidingmenuList;
        editId = slidingmenuEdit;
        iconId = icon;
        titleId = viewtitle;
        headTextId = actionUndo;
        titleNumTextId = numberitems;
        editIconId = actionIcon;
        headerTextId = viewheader;
    }
}
