/*
 * Forwards each album info result to the picker activity's onDownloadFinished, cast to
 * AlbumInfoResult; setActivity swaps or clears the target activity, and while it is null any
 * result that arrives is dropped.
 */
package com.lanbetor.music.genre;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.ResultCallback;

final class AlbumInfoCallback implements ResultCallback {
    private GenreArtPickerActivity activity;

    public AlbumInfoCallback(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setActivity(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object result) {
        if (activity != null) {
            activity.onDownloadFinished((AlbumInfoResult) result);
        }
    }
}
