package com.lanbetor.music.dialogs;

/**
 * Callback used to react to a playlist being renamed.
 */
public interface OnPlaylistRenamedListener {

    /**
     * Receives the id exactly as given to the dialog, even when negative.
     */
    public void onRenamed(long id, String oldName, String newName);
}
