/*
 * Loads ComposerFragment's default grid art off the UI thread and stores it as defaultArt. On
 * completion it refreshes the adapter if the grid is already posted, or else calls postGridReady.
 */
package com.lanbetor.music.artist2;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;

final class BitmapLoadTask extends AsyncTask<Object, Void, Bitmap> {

    final ComposerFragment browser;

    BitmapLoadTask(ComposerFragment browser)
    {
        this.browser = browser;
    }

    protected final Bitmap doInBackground(Object... params)
    {
        return browser.artistSettings.getArtistArtGridBitmap(browser.artSize);
    }

    protected final void onPostExecute(Bitmap result)
    {
        Resources resources = browser.getResources();
        browser.defaultArt = new BitmapDrawable(resources, result);
        if (browser.gridPosted)
            browser.composerAdapter.notifyDataSetChanged();
        else
            browser.postGridReady();
        super.onPostExecute(result);
    }

}
