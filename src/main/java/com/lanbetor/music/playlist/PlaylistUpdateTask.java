/*
 * Runs Playlist.saveFromMediaStore off the main thread, for either the arrays given or one name
 * and id, and relays its progress and result. Progress from saveFromMediaStore goes through a
 * PlaylistProgressForwarder to publishProgress, and AsyncTask delivers it to onProgressUpdate on
 * the main thread. The returned Integer arrives in onPostExecute.
 */
package com.lanbetor.music.playlist;

import android.content.Context;
import android.os.AsyncTask;

import com.lanbetor.music.TaskCallback;

public final class PlaylistUpdateTask extends AsyncTask {

    private final Context context;

    private final TaskCallback callback;

    private final String names[];

    private final long ids[];

    private final boolean singleItem;

    /**
     * Passes null names and ids, with singleItem false.
     */
    public PlaylistUpdateTask(Context c) {
        this(c, null, null, false);
    }

    /**
     * Wraps the one name and id in one-element arrays and sets singleItem.
     */
    public PlaylistUpdateTask(Context c, String name, long id) {
        this(c, new String[] { name }, new long[] { id }, true);
    }

    private PlaylistUpdateTask(Context c, String names[], long ids[], boolean singleItem) {
        context = c;
        this.names = names;
        this.ids = ids;
        callback = null;
        this.singleItem = singleItem;
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#doInBackground(Params[])
     */
    @Override
    protected final Object doInBackground(Object [] unused) {
        return Playlist.saveFromMediaStore(context, names, ids, singleItem,
                new PlaylistProgressForwarder(this));
    }

    /**
     * AsyncTask.publishProgress is protected, so PlaylistProgressForwarder publishes through this.
     */
    final void publishProgress(Integer[] values) {
        super.publishProgress((Object[]) values);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onPostExecute(java.lang.Object)
     */
    @Override
    protected final void onPostExecute(Object obj) {
        // saveFromMediaStore must return an Integer or null; any other type makes this cast throw.
        Integer putCount = (Integer)obj;
        if (callback != null) {
            callback.onResult(putCount);
        }
        super.onPostExecute(putCount);
    }

    /* (non-Javadoc)
     * @see android.os.AsyncTask#onProgressUpdate(Progress[])
     */
    @Override
    protected final void onProgressUpdate(Object [] values) {
        Integer[] progress = (Integer[])values;
        if (callback != null) {
            callback.onProgress(progress);
        }
        super.onProgressUpdate(progress);
    }
}
