/*
 * Writes the edited tags of one already-read AudioFile in the background and then commits the
 * file. Only fields whose new value differs from the old one are touched. When the genre changed
 * and the old genre was not empty, the track's MediaStore row is removed after the commit.
 * onPostExecute hands the listener true when that path finished, and false when any Exception or
 * OutOfMemoryError escaped.
 */
package com.lanbetor.music.tageditor;

import android.content.Context;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.ResultCallback;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

public final class TrackCommitTagTask extends AsyncTask {
    private Context context;
    /**
     * Must already be read; writeTags calls getTag on it and commits it in place.
     */
    private AudioFile audioFile;
    private long id;
    /**
     * Old and new value pairs, one pair per field. Every new value must be non-null because equals
     * is called on it; a null makes writeTags return false before anything is committed.
     */
    private String oldTitle, newTitle;
    private String oldAlbum, newAlbum;
    private String oldArtist, newArtist;
    private String oldAlbumArtist, newAlbumArtist;
    private String oldGenre, newGenre;
    private String oldYear, newYear;
    private String oldTrack, newTrack;
    private String oldComment, newComment;
    private String oldLyrics, newLyrics;
    private ResultCallback listener;

    public TrackCommitTagTask(Context context, AudioFile audioFile, long id, String oldTitle, String newTitle, String oldAlbum, String newAlbum, String oldArtist, String newArtist,
                        String oldAlbumArtist, String newAlbumArtist, String oldGenre, String newGenre, String oldYear, String newYear, String oldTrack, String newTrack, String oldComment, String newComment, String oldLyrics, String newLyrics, ResultCallback listener) {
        this.context = context;
        this.audioFile = audioFile;
        this.id = id;
        this.oldTitle = oldTitle;
        this.newTitle = newTitle;
        this.oldAlbum = oldAlbum;
        this.newAlbum = newAlbum;
        this.oldArtist = oldArtist;
        this.newArtist = newArtist;
        this.oldAlbumArtist = oldAlbumArtist;
        this.newAlbumArtist = newAlbumArtist;
        this.oldGenre = oldGenre;
        this.newGenre = newGenre;
        this.oldYear = oldYear;
        this.newYear = newYear;
        this.oldTrack = oldTrack;
        this.newTrack = newTrack;
        this.oldComment = oldComment;
        this.newComment = newComment;
        this.oldLyrics = oldLyrics;
        this.newLyrics = newLyrics;
        this.listener = listener;
    }

    /**
     * Returns true once the commit and the optional MediaStore delete have run. A failed
     * single-field set is only logged and does not change the result.
     */
    private Boolean writeTags() {
        Boolean success;

        try {
            Tag tag = audioFile.getTag();

            // A field is written only when its text changed, so equal strings leave the existing
            // tag field untouched.
            if (!newTitle.equals(oldTitle)) {
                try {
                    tag.setField(FieldKey.TITLE, newTitle);
                } catch (Exception e) {
                    Log.e("TrackCommitTagTask", "Failed to save title tag: ", e);
                }
            }
            if (!newAlbum.equals(oldAlbum)) {
                try {
                    tag.setField(FieldKey.ALBUM, newAlbum);
                } catch (Exception e) {
                    Log.e("TrackCommitTagTask", "Failed to save album tag: ", e);
                }
            }
            if (!newArtist.equals(oldArtist)) {
                try {
                    tag.setField(FieldKey.ARTIST, newArtist);
                } catch (Exception e) {
                    Log.e("TrackCommitTagTask", "Failed to save artist tag: ", e);
                }
            }
            if (!newAlbumArtist.equals(oldAlbumArtist)) {
                try {
                    tag.setField(FieldKey.ALBUM_ARTIST, newAlbumArtist);
                } catch (Exception e) {
                    Log.e("TrackCommitTagTask", "Failed to save album artist tag: ", e);
                }
            }
            if (!newGenre.equals(oldGenre)) {
                try {
                    tag.setField(FieldKey.GENRE, newGenre);
                } catch (Exception e) {
                    Log.e("TrackCommitTagTask", "Failed to save genre tag: ", e);
                }
            }
            if (!newYear.equals(oldYear)) {
                try {
                    tag.setField(FieldKey.YEAR, newYear);
                } catch (Exception e) {
                    Log.e("TrackCommitTagTask", "Failed to save year tag: ", e);
                }
            }
            if (!newTrack.equals(oldTrack)) {
                try {
                    // An empty track number is deleted instead of being set as text.
                    if (!"".equals(newTrack)) {
                        tag.setField(FieldKey.TRACK, newTrack);
                    }
                    else {
                        tag.deleteField(FieldKey.TRACK);
                    }
                }
                catch (Exception e) {
                    Log.e("TrackCommitTagTask", "Failed to save num tag: ", e);
                }
            }
            if (!newComment.equals(oldComment)) {
                try {
                    tag.setField(FieldKey.COMMENT, newComment);
                }
                catch (Exception e) {
                    Log.e("TrackCommitTagTask", "Failed to save comment tag: ",e);
                }
            }
            if (!newLyrics.equals(oldLyrics)) {
                try {
                    tag.setField(FieldKey.LYRICS, newLyrics);
                }
                catch (Exception e) {
                    Log.e("TrackCommitTagTask", "Failed to save lyrics tag: ", e);
                }
            }
            // The commit comes before the MediaStore delete, so the row is removed only after the
            // file holds the new genre; a commit failure jumps to the catch and returns false.
            audioFile.commit();
            if (!newGenre.equals(oldGenre)) {
                // Example: old 'Rock' and new 'Jazz' deletes the row for id, while old '' and new
                // 'Jazz' keeps it.
                if (!"".equals(oldGenre)) {
                    int rowsDeleted = context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID + "=" + id, null);
                    // Anything other than exactly one deleted row is only logged; success is still
                    // set to true.
                    if (rowsDeleted != 1) {
                        Log.e("TrackCommitTagTask", "Failed to delete file from mediastore: " + audioFile.getFile().getAbsolutePath());
                    }            
                }

            }
            success = true;
        } catch (Exception e) {
            Log.e("TrackCommitTagTask", "Failed to save tags: ", e);
            success = false;
        } catch (OutOfMemoryError e) {
            // Caught as well, so running out of memory on a large file yields false instead of
            // ending the task.
            Log.e("TrackCommitTagTask", "Failed to save tags: ", e);
            success = false;
        }
                
        return success;
    }

    @Override
    protected Object doInBackground(Object[] params) {        
        return writeTags();
    }

    @Override
    protected void onPostExecute(Object result) {    
        // Runs on the UI thread with the Boolean from writeTags.
        listener.accept((Boolean)result);
        super.onPostExecute(result);
    }
}
