/*
 * Scans the wrapped cursor once to find where each section header falls in the combined row
 * numbering, and the total count including headers. Header rows answer getLong with -1 and
 * getString with their section name for any column, which is how callers tell them apart.
 * moveToPosition turns a combined position into a wrapped-cursor position by subtracting the
 * headers that come before it, and keeps the combined position in its own field.
 */
package com.lanbetor.music.track;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Wraps a search cursor and inserts a header row before the first artist,
 * album and audio entry.
 */
final class HeaderCursor extends CursorWrapper {
    private int albumIndex;
    private int artistIndex;
    private int audioIndex;
    private Cursor cursor;
    private int count;
    private int position;

    public HeaderCursor(Cursor cursor) {
        super(cursor);
        this.cursor = cursor;
        indexHeaders(cursor);
    }

    /**
     * Reads rows from wherever the wrapped cursor stands, so that cursor must be before its first
     * row. A header takes the current slot and the row itself the next one: for rows artist,
     * artist, album, audio the headers land at 0, 3 and 5, and count becomes 7.
     */
    private void indexHeaders(Cursor cursor) {
        position = -1;
        albumIndex = -1;
        artistIndex = -1;
        audioIndex = -1;
        int index = 0;
        while (cursor.moveToNext()) {
            String type = cursor.getString(1);
            if (artistIndex == -1 && "artist".equals(type)) {
                artistIndex = index++;
            } else if (albumIndex == -1 && "album".equals(type)) {
                albumIndex = index++;
            } else if (audioIndex == -1 && type != null && (type.startsWith("audio/") ||
                    type.equals("application/ogg") || type.equals("application/x-ogg"))) {
                audioIndex = index++;
            }
            index++;
        }
        count = cursor.getCount() +
                (artistIndex != -1 ? 1 : 0) +
                (albumIndex != -1 ? 1 : 0) +
                (audioIndex != -1 ? 1 : 0);
    }

    public final int getAudioIndex() {
        return audioIndex;
    }

    public final boolean isHeaderPosition(int pos) {
        return pos == albumIndex || pos == artistIndex || pos == audioIndex;
    }

    /**
     * Wrapped row count, without headers.
     */
    public final int getDataCount() {
        return cursor.getCount();
    }

    @Override
    public final int getCount() {
        return count;
    }

    @Override
    public final long getLong(int index) {
        // Header rows have no id; the adapter uses -1 to recognise them.
        if (position == albumIndex || position == artistIndex || position == audioIndex) {
            return -1;
        }
        return super.getLong(index);
    }

    @Override
    public final int getPosition() {
        return position;
    }

    @Override
    public final String getString(int index) {
        if (position == albumIndex) {
            return "album";
        }
        if (position == artistIndex) {
            return "artist";
        }
        if (position == audioIndex) {
            return "audio";
        }
        return super.getString(index);
    }

    @Override
    public final boolean move(int offset) {
        return moveToPosition(position + offset);
    }

    @Override
    public final boolean moveToFirst() {
        if (count == 0) {
            return false;
        }
        position = 0;
        return true;
    }

    @Override
    public final boolean moveToNext() {
        return moveToPosition(position + 1);
    }

    // Maps the virtual position onto the wrapped cursor, skipping the header rows before it.
    @Override
    public final boolean moveToPosition(int pos) {
        boolean before = true;
        // A failed move leaves position unchanged, so moveToNext on the last row returns false and
        // the cursor stays there.
        if (pos >= count) {
            return false;
        }
        // These branches assume the sections come artist, then album, then audio. In the 7-row
        // example, position 4 maps to wrapped row 2 and position 6 to row 3.
        if (audioIndex == -1 || pos <= audioIndex) {
            if (albumIndex == -1 || pos <= albumIndex) {
                if (artistIndex == -1 || pos <= artistIndex) {
                    // Reached for -1 and for positions up to the first header present, which need
                    // no wrapped row, so only the combined position changes; anything below -1
                    // returns false.
                    if (pos < -1) {
                        before = false;
                    } else {
                        position = pos;
                    }
                } else {
                    int index = pos - 1;
                    super.moveToPosition(index);
                    position = pos;
                }
            } else {
                int index = pos - 1;
                if (artistIndex != -1) {
                    index--;
                }
                super.moveToPosition(index);
                position = pos;
            }
        } else {
            int index = pos - 1;
            if (artistIndex != -1) {
                index--;
            }
            if (albumIndex != -1) {
                index--;
            }
            super.moveToPosition(index);
            position = pos;
        }
        return before;
    }
}
