/*
 * Finds lyrics for one audio file in two steps. It first reads the lyrics field of the file's
 * embedded tag through jaudiotagger. If that finds nothing, it reads a file in the same place with
 * the same base name and a ".lyr" extension. Either hit returns a new LyricsInfo that carries the
 * given album, artist and title unchanged, and a miss on both returns null. Errors while reading
 * the tag are only logged, so the ".lyr" fallback still runs.
 */
package com.lanbetor.music.track;

import android.util.Log;

import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

public final class LyricsLoader {
    public static LyricsInfo loadLyrics(String path, String album, String artist, String title) {
        try {
            AudioFile file = AudioFileIO.read(new File(path));
            if ((file != null) && (file.getTag() != null)) {
                final String lyrics = file.getTag().getFirst(FieldKey.LYRICS);
                // An empty tag value counts as no lyrics and falls through to the ".lyr" file.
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
            Log.e("LyricsGetTask", "artist=" + artist + ",album=" + album + ",title=" + title + ",path=" + path, e);
        } catch (OutOfMemoryError e) {
            // OutOfMemoryError is an Error, not an Exception, so it needs its own catch so that
            // the file fallback is still reached.
            Log.e("LyricsGetTask", "artist=" + artist + ",album=" + album + ",title=" + title + ",path=" + path, e);
        }

        // Try loading from local lyric files.
        int lastDot = path.lastIndexOf('.');
        // Without a dot in the file name there is no extension to replace, so no ".lyr" name can
        // be built.
        if (lastDot == -1 || lastDot < path.lastIndexOf('/')) {
            return null;
        }
        // Only the text after the last dot is replaced: "/music/a.b.mp3" becomes "/music/a.b.lyr".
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
                // An existing but empty ".lyr" file still returns a LyricsInfo with "" as its
                // lyrics, unlike the tag path, which skips empty values.
                return info;
            } catch (Exception e) {
                // A read failure is logged and falls through to the final null once the finally
                // block has closed the reader.
                Log.e("ArtworkHelper.LyricsGetTask", "Failed to read lyrics from file: ", e);
            } finally {
                if (br != null) {
                    try {
                        // A failure to close is ignored, so it can't replace the result or the
                        // logged error.
                        br.close();
                    } catch (Exception e) {
                    }
                }
            }
        }
        return null;
    }
}
