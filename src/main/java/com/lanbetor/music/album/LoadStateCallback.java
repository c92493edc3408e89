/*
 * Forwards the Boolean result of saving artwork to AlbumArtPickerActivity.onArtworkSaved.
 * setActivity retargets the callback, and results that arrive while it is null are dropped.
 */
package com.lanbetor.music.album;

import com.lanbetor.music.ResultCallback;

final class LoadStateCallback implements ResultCallback {

    private AlbumArtPickerActivity activity;

    public LoadStateCallback(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setActivity(AlbumArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object result) {
        Boolean loaded = (Boolean) result;
        if (this.activity != null) {
            AlbumArtPickerActivity.onArtworkSaved(this.activity, loaded);
        }
    }

}
