package com.lanbetor.music.track;

import android.os.AsyncTask;
import android.util.Log;

import com.lanbetor.music.ResultCallback;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Runs the same tag-then-".lyr" lookup as LyricsLoader off the main thread. The result, possibly
 * null, goes to the callback on the main thread.
 */
public final class LyricsTask extends AsyncTask { 
	static {
		// Runs once when the class is first loaded, before any task reads a tag.
		org.jaudiotagger.tag.TagOptionSingleton.getInstance().setAndroid(true);
	}
	
    private String album;
    private String artist;
    private String path;
    private ResultCallback listener;
    private String title;
    
    /**
     * Arguments are stored as given. Path must not be null, because the ".lyr" fallback calls
     * lastIndexOf on it outside any try.
     */
    public LyricsTask(String artist, String album, String title, String path, ResultCallback listener) {
        this.artist = artist;
        this.album = album;
        this.title = title;
        this.path = path;
        this.listener = listener;
    }
    
    @Override
    protected final LyricsInfo doInBackground(Object[] args) {
        final String lyrics;
        try {
            AudioFile file = AudioFileIO.read(new File(path));
            if ((file != null) && (file.getTag() != null)) {
                lyrics = file.getTag().getFirst(FieldKey.LYRICS);
                // An empty tag counts as missing, so the ".lyr" fallback still runs.
                if ((lyrics != null) && !"".equals(lyrics)) {
                    final LyricsInfo info = new LyricsInfo();
                    info.setAlbum(album);
                    info.setArtist(artist);
                    info.setTitle(title);
                    info.setLyrics(lyrics);
                    return info;
                }
            }
        } catch (Exception e) {
            // Tag read failures, including out-of-memory, are logged and fall through to the
            // ".lyr" lookup.
            Log.e("LyricsGetTask", "artist=" + artist + ",album=" + album + ",title=" + title + ",path=" + path, e);
        } catch (OutOfMemoryError e) {
            Log.e("LyricsGetTask", "artist=" + artist + ",album=" + album + ",title=" + title + ",path=" + path, e);
        }

        // Try loading from local lyric files.
        int lastDot = path.lastIndexOf('.');
        // No dot means no extension to swap, so there is no lyrics file name to try.
        if (lastDot == -1) {
            return null;
        }
        // Only the last dot is replaced, for example "song.live.mp3" becomes "song.live.lyr".
        final File lyricsFile = new File(path.substring(0, lastDot) + ".lyr");
        if (lyricsFile.exists()) {
            BufferedReader br = null;
            try {
                br = new BufferedReader(new FileReader(lyricsFile));
                final StringBuilder sb = new StringBuilder();
                String line;
                // TODO: This will remove EOLs
                while ((line = br.readLine()) != null) {
                    sb.append(line);
                }
                final LyricsInfo info = new LyricsInfo();
                info.setAlbum(album);
                info.setArtist(artist);
                info.setTitle(title);
                info.setLyrics(sb.toString());
                return info;
            } catch (Exception e) {
                Log.e("ArtworkHelper.LyricsGetTask", "Failed to read lyrics from file: ", e);
            } finally {
                // Closing in finally releases the file even when reading throws. Close errors are
                // ignored.
                if (br != null) {
                    try {
                        br.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return null;
    }
    
    @Override
    protected final void onPostExecute(Object obj) {
        // The result may be null. The listener receives it unchanged, so accept must cope with
        // null.
        LyricsInfo result = (LyricsInfo) obj;
        listener.accept(result);
        super.onPostExecute(result);
    }
}
