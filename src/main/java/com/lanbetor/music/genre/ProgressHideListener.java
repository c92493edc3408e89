package com.lanbetor.music.genre;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Listener for the progress fade started in ArtLoadCallback. Only a() acts, by hiding the progress
 * bar. The other callbacks do nothing.
 */
final class ProgressHideListener implements com.d.a.b {
    final GenreArtAdapter adapter;
    final ProgressBar progressBar;

    ProgressHideListener(GenreArtAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public final void d(com.d.a.a animation) {
    }

    @Override
    public final void c(com.d.a.a animation) {
    }

    @Override
    public final void b(com.d.a.a animation) {
    }

    @Override
    public final void a(com.d.a.a animation) {
        progressBar.setVisibility(View.GONE);
    }
}
