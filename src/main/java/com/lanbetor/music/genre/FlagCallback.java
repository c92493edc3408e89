/*
 * Forwards a Boolean result to the picker activity's onSaveFinished; setActivity swaps or clears
 * the target activity, and while it is null results are dropped.
 */
package com.lanbetor.music.genre;

import com.lanbetor.music.ResultCallback;

final class FlagCallback implements ResultCallback {
    private GenreArtPickerActivity activity;

    public FlagCallback(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    public final void setActivity(GenreArtPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object result) {
        if (activity != null) {
            activity.onSaveFinished((Boolean) result);
        }
    }
}
