/*
 * Builds the folder icon and default video artwork for a VideoListFragment off the main thread,
 * then stores them on the fragment as drawables made with its resources and refreshes the list.
 */
package com.lanbetor.music.video;

import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class ArtworkLoadTask extends AsyncTask
{
    final VideoListFragment fragment;

    ArtworkLoadTask(VideoListFragment fragment)
    {
        super();
        this.fragment = fragment;
    }

    ArtworkLoadTask(VideoListFragment fragment, byte unused)
    {
        this(fragment);
    }

    protected final Object doInBackground(Object params[])
    {
        return new BitmapPair(fragment.iconSet.getFolderBitmap(), fragment.iconSet.getVideoArtListBitmap());
    }

    protected final void onPostExecute(Object obj)
    {
        BitmapPair bitmaps = (BitmapPair)obj;
        fragment.folderIcon = new BitmapDrawable(fragment.resources, bitmaps.thumbnail);
        fragment.defaultArtwork = new BitmapDrawable(fragment.resources, bitmaps.artwork);
        // If a refresh was already posted, only a redraw is needed so rows pick up the new icons;
        // otherwise the fragment's refreshIfReady decides.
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
