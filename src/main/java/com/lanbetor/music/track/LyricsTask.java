/*
 * Wraps one lyrics lookup in an AsyncTask, holding the track's fields from construction until the
 * background step reads them.
 */
package com.lanbetor.music.track;

import android.os.AsyncTask;

import com.lanbetor.music.ResultCallback;

/**
 * Runs LyricsLoader's tag-then-".lyr" lookup off the main thread. The result, possibly
 * null, goes to the callback on the main thread.
 */
public final class LyricsTask extends AsyncTask { 
	static {
		// Switches jaudiotagger to its Android mode once, when the class is first loaded, before
		// any task reads a tag.
		org.jaudiotagger.tag.TagOptionSingleton.getInstance().setAndroid(true);
	}
	
    private String album;
    private String artist;
    private String path;
    private ResultCallback listener;
    private String title;
    
    public LyricsTask(String artist, String album, String title, String path, ResultCallback listener) {
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.path = path;
        this.listener = listener;
    }
    
    @Override
    protected final LyricsInfo doInBackground(Object[] args) {
        return LyricsLoader.loadLyrics(path, album, artist, title);
    }
    
    @Override
    protected final void onPostExecute(Object obj) {
        LyricsInfo result = (LyricsInfo) obj;
        // The listener runs before the superclass step and must handle a null result when neither
        // source had lyrics.
        listener.accept(result);
        super.onPostExecute(result);
    }
}
