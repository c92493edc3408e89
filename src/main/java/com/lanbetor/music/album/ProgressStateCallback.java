/*
 * Forwards a Boolean result to AlbumArtPickerActivity.onPageLoaded as the progress state.
 * setActivity retargets the callback, and results that arrive while it is null are dropped.
 */
package com.lanbetor.music.album;

import com.lanbetor.music.ResultCallback;

final class ProgressStateCallback implements ResultCallback {

    private AlbumArtPickerActivity activity;

    public ProgressStateCallback(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setActivity(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object result) {
        Boolean progressVisible = (Boolean) result;
        if (this.activity != null) {
            AlbumArtPickerActivity.onPageLoaded(this.activity, progressVisible);
        }
    }

}
