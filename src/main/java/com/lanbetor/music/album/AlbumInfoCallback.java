/*
 * Passes an album search result to AlbumArtPickerActivity.onSearchFinished. setActivity retargets
 * the callback, and results that arrive while the activity is null are dropped.
 */
package com.lanbetor.music.album;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.ResultCallback;

final class AlbumInfoCallback implements ResultCallback {

    private AlbumArtPickerActivity activity;

    public AlbumInfoCallback(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setActivity(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object result) {
        AlbumInfoResult albumInfoParam = (AlbumInfoResult) result;
        if (this.activity != null) {
            AlbumArtPickerActivity.onSearchFinished(this.activity, albumInfoParam);
        }
    }

}
