/*
 * Presents the playback service's queue as a cursor whose rows follow queue order while the data
 * comes from one media store query. reload fetches the queue ids and queries all of them at once,
 * sorted by _id. It copies the row ids into cursorIds and asks the service to drop any ids the
 * query did not return. onMove maps a queue position to a cursor row by binary search, and every
 * getter reads the wrapped cursor at that row. moveItem and removeItem change the queue through
 * the service and then re-seek.
 */
package com.lanbetor.music.track;

import android.content.Context;
import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.RemoteException;
import android.provider.MediaStore;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

import java.util.Arrays;

final class QueueCursor extends AbstractCursor {
    private final Context context;
    /**
     * Track ids in play order. After removeItem this array can be longer than queueLength.
     */
    private long[] queue;
    /**
     * Row ids in row order. They are ascending because the query sorts by _id, which
     * Arrays.binarySearch requires.
     */
    private long[] cursorIds;
    private Cursor cursor;
    private int queueLength;
    /**
     * The queue position the wrapped cursor stands on; reload resets it to -1.
     */
    private int currentPosition;

    public QueueCursor(Context context) {
        this.context = context;
        reload();
    }

    private void reload() {
        // requery calls reload on the same instance, so the previous query is closed first.
        if (this.cursor != null) {
            this.cursor.close();
            this.cursor = null;
        }
        IPlaybackService iPlaybackService = MusicUtils.service;
        // With no service bound, the queue is empty and no query is made.
        if (iPlaybackService == null) {
            this.queue = new long[0];
            this.queueLength = 0;
            return;
        }
        try {
            this.queue = iPlaybackService.getQueueIds();
        } catch (RemoteException e) {
            this.queue = new long[0];
        }
        this.queueLength = this.queue.length;
        if (this.queueLength != 0) {
            // One selection covers every id. For example, queue [12, 5, 9] gives "_id IN
            // (12,5,9)".
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append("_id IN (");
            int i = 0;
            while (i < this.queueLength) {
                stringBuilder.append(this.queue[i]);
                if (i < this.queueLength - 1) {
                    stringBuilder.append(",");
                }
                i++;
            }
            stringBuilder.append(")");
            this.cursor = MusicUtils.query(this.context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TrackListFragment.SONG_PROJECTION, stringBuilder.toString(), null, "_id");
            if (this.cursor == null) {
                this.queueLength = 0;
                return;
            }
            // For example, queue [12, 5, 9] with all three found gives cursorIds [5, 9, 12].
            int count = this.cursor.getCount();
            this.cursorIds = new long[count];
            this.cursor.moveToFirst();
            int columnIndexOrThrow = this.cursor.getColumnIndexOrThrow("_id");
            for (int index = 0; index < count; index++) {
                this.cursorIds[index] = this.cursor.getLong(columnIndexOrThrow);
                this.cursor.moveToNext();
            }
            this.cursor.moveToFirst();
            this.currentPosition = -1;
            // Drop queue entries whose tracks no longer exist in the media store
            try {
                count = 0;
                // Every id missing from the media store is passed to removeTrack. If the results
                // add up to more than zero, the queue is fetched again. An emptied queue clears
                // cursorIds so that onMove declines to seek.
                for (int length = this.queue.length - 1; length >= 0; length--) {
                    long trackId = this.queue[length];
                    if (Arrays.binarySearch(this.cursorIds, trackId) < 0) {
                        count += iPlaybackService.removeTrack(trackId);
                    }
                }
                if (count > 0) {
                    this.queue = iPlaybackService.getQueueIds();
                    this.queueLength = this.queue.length;
                    if (this.queueLength == 0) {
                        this.cursorIds = null;
                    }
                }
            } catch (RemoteException e) {
                this.queue = new long[0];
            }
        }
    }

    /**
     * Oldposition -1 keeps onMove from short-circuiting, so the cursor re-seeks to whatever id now
     * sits at currentPosition. A RemoteException is ignored.
     */
    public final void moveItem(int from, int to) {
        IPlaybackService iPlaybackService = MusicUtils.service;
        if (iPlaybackService != null) {
            try {
                iPlaybackService.moveQueueItem(from, to);
                this.queue = iPlaybackService.getQueueIds();
                onMove(-1, this.currentPosition);
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Returns false when there is no service or removeTracks reports 0. Otherwise the local copy is
     * shifted left in place and queueLength shrinks, but the array keeps its length.
     */
    public final boolean removeItem(int position) {
        IPlaybackService iPlaybackService = MusicUtils.service;
        if (iPlaybackService == null) {
            return false;
        }
        try {
            if (iPlaybackService.removeTracks(position, position) == 0) {
                return false;
            }
            // For example, queue [4, 7, 9] with queueLength 3, removing position 0, leaves [7, 9,
            // 9] with queueLength 2.
            this.queueLength--;
            while (position < this.queueLength) {
                this.queue[position] = this.queue[position + 1];
                position++;
            }
            onMove(-1, this.currentPosition);
            return true;
        } catch (RemoteException e) {
            return false;
        }
    }

    @Override
    public final void close() {
        // Closes this cursor and also the wrapped query.
        super.close();
        if (this.cursor != null) {
            this.cursor.close();
        }
    }

    @Override
    public final void deactivate() {
        if (this.cursor != null) {
            this.cursor.deactivate();
        }
    }

    @Override
    public final String[] getColumnNames() {
        return TrackListFragment.SONG_PROJECTION;
    }

    @Override
    public final int getCount() {
        // The count is the queue length, not the query's row count. A queue listing one id twice
        // has two rows, and both map to the same query row.
        return this.queueLength;
    }

    @Override
    public final double getDouble(int i) {
        return this.cursor.getDouble(i);
    }

    @Override
    public final float getFloat(int i) {
        return this.cursor.getFloat(i);
    }

    @Override
    public final int getInt(int i) {
        // A failed read calls onChange(true) and returns 0 instead of throwing. getLong and
        // getString do the same, returning 0 and an empty string.
        try {
            return this.cursor.getInt(i);
        } catch (Exception e) {
            onChange(true);
            return 0;
        }
    }

    @Override
    public final long getLong(int i) {
        try {
            return this.cursor.getLong(i);
        } catch (Exception e) {
            onChange(true);
            return 0;
        }
    }

    @Override
    public final short getShort(int i) {
        return this.cursor.getShort(i);
    }

    @Override
    public final String getString(int i) {
        try {
            return this.cursor.getString(i);
        } catch (Exception e) {
            onChange(true);
            return "";
        }
    }

    @Override
    public final boolean isNull(int i) {
        return this.cursor.isNull(i);
    }

    @Override
    public final boolean onMove(int oldPosition, int newPosition) {
        // The same position needs no seek. Without cursorIds (no query, or an emptied queue), or
        // with a position past the queue's end, it returns false.
        if (oldPosition == newPosition) {
            return true;
        }
        if (this.queue == null || this.cursorIds == null || newPosition >= this.queue.length) {
            return false;
        }
        // For example, with cursorIds [5, 9, 12], queue position 0 holding id 12 maps to row 2.
        int binarySearch = Arrays.binarySearch(this.cursorIds, this.queue[newPosition]);
        this.cursor.moveToPosition(binarySearch);
        this.currentPosition = newPosition;
        return true;
    }

    @Override
    public final boolean requery() {
        // Rebuilds the queue and query from the service and always reports success.
        reload();
        return true;
    }
}
