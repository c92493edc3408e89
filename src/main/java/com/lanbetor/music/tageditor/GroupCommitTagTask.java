/*
 * Looks up each track id's file path in MediaStore, writes every non-null tag value into that file
 * with jaudiotagger, and commits it, one file at a time. doInBackground runs writeTags off the UI
 * thread. Each id yields exactly one progress update carrying its path on success or null on
 * failure, so the listener can count updates to follow progress. After the loop, when a genre was
 * written, the saved tracks' MediaStore rows are deleted, and onPostExecute passes the number of
 * saved files to the listener.
 */
package com.lanbetor.music.tageditor;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.TaskCallback;
import org.jaudiotagger.audio.AudioFile;
import org.jaudiotagger.audio.AudioFileIO;
import org.jaudiotagger.tag.FieldKey;
import org.jaudiotagger.tag.Tag;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes the same tag values to many tracks in the background. Each file is reported through
 * onProgress, and the saved count through onResult.
 */
public final class GroupCommitTagTask extends AsyncTask {
    private Context context;
    /**
     * MediaStore track ids, processed in array order.
     */
    private long[] ids;
    /**
     * Tag values to apply. A null leaves that field as it is in every file, while any non-null
     * value is written, except an empty track, which deletes the track field.
     */
    private String album, artist, albumArtist, genre, year, track, comment;
    private TaskCallback listener;

    public GroupCommitTagTask(Context context, long[] ids, String album, String artist, String albumArtist,  String genre, String year, String track, String comment, TaskCallback listener) {
        this.context = context;
        this.ids = ids;
        this.album = album;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.genre = genre;
        this.year = year;
        this.track = track;
        this.comment = comment;        
        this.listener = listener;
    }

    /**
     * Returns how many files were committed. A missing path, a read error, a commit error or an
     * OutOfMemoryError is logged and reported as a null progress entry, and the loop moves on to
     * the next id.
     */
    private Integer writeTags() {
        String path = null;
        AudioFile audioFile;
        // Collects the ids that were saved.
        List<Long> savedIds = new ArrayList<Long>();

        for (int i = 0 ; i < this.ids.length ; ++i) {
            try {
                String[] projection = new String[] {
                    MediaStore.Audio.Media.DATA
                };
                // Queries only the DATA column for this one id; the id is a long, so the selection
                // reads like _id=17.
                Cursor cursor = MusicUtils
                                .query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                                "_id=" + this.ids[i], null, null);
                // Reset on each pass so the previous id's path is never used or logged for this
                // one.
                path = null;

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        path = cursor.getString(0);
                    }
                    cursor.close();
                }
                // An id with no MediaStore row or no DATA value still counts as one progress step,
                // reported as null.
                if (path == null) {
                    publishProgress(new String[] {
                        null
                    });
                    continue;
                }
                audioFile = AudioFileIO.read(new File(path));
                // getTagOrCreateAndSetDefault creates an empty tag of the file's default type when
                // the file has none, so untagged files can still receive values.
                Tag tag = audioFile.getTagOrCreateAndSetDefault();
                // Each field has its own try, so a value rejected for one field is logged while
                // the remaining fields are still set and the file is still committed.
                if (this.album != null) {
                    try {
                        tag.setField(FieldKey.ALBUM, this.album);
                    } catch (Exception e) {
                        Log.e("GroupCommitTagTask", "Failed to save album tag: ", e);
                    }
                }
                if (this.artist != null) {
                    try {
                        tag.setField(FieldKey.ARTIST, this.artist);
                    } catch (Exception e) {
                        Log.e("GroupCommitTagTask", "Failed to save artist tag: ", e);
                    }
                }
                if (this.albumArtist != null) {
                    try {
                        tag.setField(FieldKey.ALBUM_ARTIST, this.albumArtist);
                    } catch (Exception e) {
                        Log.e("GroupCommitTagTask", "Failed to save album artist tag: ", e);
                    }
                }
                if (this.genre != null) {
                    try {
                        tag.setField(FieldKey.GENRE, this.genre);
                    } catch (Exception e) {
                        Log.e("GroupCommitTagTask", "Failed to save genre tag: ", e);
                    }
                }
                if (this.year != null) {
                    try {
                        tag.setField(FieldKey.YEAR, this.year);
                    } catch (Exception e) {
                        Log.e("GroupCommitTagTask", "Failed to save year tag: ", e);
                    }
                }
                if (this.track != null) {
                    try {
                        // An empty track number is deleted instead of being set as text.
                        if (!"".equals(track)) {
                            tag.setField(FieldKey.TRACK, this.track);
                        }
                        else {
                            tag.deleteField(FieldKey.TRACK);
                        }
                    } catch (Exception e) {
                        Log.e("GroupCommitTagTask", "Failed to save num tag: ", e);
                    }
                }
                if (this.comment != null) {
                    try {
                        tag.setField(FieldKey.COMMENT, this.comment);
                    } catch (Exception e) {
                        Log.e("GroupCommitTagTask", "Failed to save comment tag: ", e);
                    }
                }
                // Writes all changes to disk; only after it returns is the id counted as saved and
                // its path published.
                audioFile.commit();
                savedIds.add(this.ids[i]);
                publishProgress(new String[] {
                    path
                });
            } catch (Exception e) {
                Log.e("GroupCommitTagTask", "Failed to save tags: " + path, e);
                publishProgress(new String[] {
                    null
                });
            } catch (OutOfMemoryError e) {
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to
                // keep one large file from ending the whole batch.
                Log.e("GroupCommitTagTask", "Failed to save tags: " + path, e);
                publishProgress(new String[] {
                    null
                });
            }
        }
        // Only when a genre was given, the rows of the saved ids are deleted from MediaStore with
        // a selection such as _id IN (3,8,12); ids that failed keep their rows.
        if (this.genre != null) {
            StringBuilder where = new StringBuilder();
            where.append("_id IN (");
            for (int i = 0 ; i < savedIds.size() ; ++i) {
                where.append(savedIds.get(i));
                if (i < savedIds.size() - 1) {
                    where.append(",");                        
                }
            }
            where.append(")");
            context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where.toString(), null);
        }
        return savedIds.size();
    }

    @Override
    protected Object doInBackground(Object[] params) {        
        return writeTags();
    }

    @Override
    protected void onPostExecute(Object result) {
        // Runs on the UI thread after doInBackground; result is the saved count from writeTags.
        listener.onResult((Integer)result);
        super.onPostExecute(result);
    }

    @Override
    protected void onProgressUpdate(Object[] progress) {
        // Forwards the one-element array published per id: the file path, or null for a failure.
        listener.onProgress((String[])progress);
        super.onProgressUpdate(progress);
    }
}
