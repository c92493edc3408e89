/*
 * Applies one bitmap to the activity's infoScroll view through MusicUtils.applyBitmap when run, so
 * the work can be queued and performed later.
 */
package com.lanbetor.music.album;

import android.graphics.Bitmap;

import com.lanbetor.music.MusicUtils;

final class SaveArtRunnable implements Runnable {

    final AlbumGetInfoActivity activity;
    final Bitmap art;

    SaveArtRunnable(AlbumGetInfoActivity activity, Bitmap art) {
        this.activity = activity;
        this.art = art;
    }

    @Override
    public final void run() {

        MusicUtils.applyBitmap(this.activity.infoScroll, this.art);

    }
}
