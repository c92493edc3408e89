package com.lanbetor.music.video;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

/**
 * Loads the folder and default video bitmaps off the main thread, then sets them on the fragment
 * as drawables when done.
 */
final class ArtworkLoadTask extends AsyncTask
{
    final VideoListFragment fragment;

    ArtworkLoadTask(VideoListFragment videolistfragment)
    {
        super();
        fragment = videolistfragment;
    }

    ArtworkLoadTask(VideoListFragment videolistfragment, byte byte0)
    {
        this(videolistfragment);
    }

    protected final Object doInBackground(Object aobj[])
    {
        return new BitmapPair(fragment.iconSet.getFolderBitmap(), fragment.iconSet.getVideoArtListBitmap());
    }

    protected final void onPostExecute(Object obj)
    {
        BitmapPair bitmaps = (BitmapPair)obj;
        fragment.folderIcon = new BitmapDrawable(fragment.resources, bitmaps.thumbnail);
        fragment.defaultArtwork = new BitmapDrawable(fragment.resources, bitmaps.artwork);
        // If a refresh was already posted, the rows exist and only need redrawing; otherwise the
        // fragment refreshes if it is ready.
        if (fragment.refreshPosted)
        {
            fragment.adapter.notifyDataSetChanged();
        } else
        {
            fragment.refreshIfReady();
        }
        super.onPostExecute(obj);
    }
}
