package com.lanbetor.music.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;

/**
 * Facts about the external storage that holds the music library.
 */
public final class StorageUtils
{
    /**
     * The storage path, its id and whether it is mounted, as read by getStorageInfo.
     */
    public static final class StorageInfo
    {
        public final String path;
        public final int id;
        public final boolean mounted;

        StorageInfo(String path, int id, boolean mounted) {
            this.path = path;
            this.id = id;
            this.mounted = mounted;
        }
    }

    private StorageUtils() {
    }

    public static StorageInfo getStorageInfo(Context context) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        return new StorageInfo(path, getStorageId(context), mounted);
    }

    /**
     * The id of the external volume as the media provider reports it, or -1 when it has none.
     * It changes when another card is put in.
     */
    public static int getStorageId(Context context) {
        Cursor c = null;
        try {
            c = context.getContentResolver().query(Uri.parse("content://media/external/fs_id"),
                    null, null, null, null);
            if (c != null && c.moveToFirst()) {
                return c.getInt(0);
            }
        } catch (RuntimeException e) {
            // The provider may not know the column; the id is then unknown.
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return -1;
    }
}
