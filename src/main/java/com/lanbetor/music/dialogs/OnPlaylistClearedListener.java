package com.lanbetor.music.dialogs;

/**
 * Callback used to react to a cleared playlist being restored.
 */
public interface OnPlaylistClearedListener {

    /**
     * Called only when at least one media id was restored.
     */
    public void onCleared();

}
