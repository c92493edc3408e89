package com.lanbetor.music.dialogs;

/**
 * Listener called when the user agrees to search for lyrics.
 */
public interface LyricsChoiceListener {

    /**
     * Called after the dialog is dismissed and any preference has been saved.
     */
    public void onLyricsSearchConfirmed();
    
}
