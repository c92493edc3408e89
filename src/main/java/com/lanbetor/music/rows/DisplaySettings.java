package com.lanbetor.music.rows;

/**
 * View ids for a list row. An id of 0 means the view is absent.
 */
public final class DisplaySettings {
    public int titleId;
    public int subtitleId;
    /** The now-playing indicator. */
    public int iconId;
    /** The art; in edit rows it is the drag handle. */
    public int iconSecondaryId;
    /** The duration text. */
    public int infoId;
    public int progressId;
    /** The menu button. */
    public int badgeId;
    /** The selection overlay. */
    public int overlayId;

    public DisplaySettings(int line1, int line2, int playIndicator, int icon, int duration, int progressCircle, int menu, int selector) {
        titleId = line1;
        subtitleId = line2;
        iconId = playIndicator;
        iconSecondaryId = icon;
        infoId = duration;
        progressId = progressCircle;
        badgeId = menu;
        overlayId = selector;
    }
}
