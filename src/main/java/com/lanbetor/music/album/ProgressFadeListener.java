package com.lanbetor.music.album;

import android.widget.ProgressBar;

/**
 * Only a(...) acts: it sets the progress bar's visibility to 8. The other callbacks are ignored.
 */
final class ProgressFadeListener implements com.d.a.b {
    final AlbumArtGridAdapter adapter;
    final ProgressBar progress;

    ProgressFadeListener(AlbumArtGridAdapter adapter, ProgressBar progress) {
        this.adapter = adapter;
        this.progress = progress;
    }

    @Override
    public final void d(com.d.a.a animation) {
    }

    @Override
    public final void c(com.d.a.a animation) {
    }

    @Override
    public final void a(com.d.a.a animation) {
        this.progress.setVisibility(8);
    }

    @Override
    public final void b(com.d.a.a animation) {
    }
}
