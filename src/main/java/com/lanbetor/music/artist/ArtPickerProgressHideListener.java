package com.lanbetor.music.artist;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Fade-out listener for the progress circle in showLoadedBitmap. Only callback a acts, setting the
 * bar to GONE; the others do nothing.
 */
final class ArtPickerProgressHideListener implements com.d.a.b {
    final ProgressBar progressBar;
    final ArtPickerGridAdapter adapter;

    ArtPickerProgressHideListener(ArtPickerGridAdapter adapter, ProgressBar progressBar) {
        this.adapter = adapter;
        this.progressBar = progressBar;
    }

    @Override
    public final void c(com.d.a.a animator) {}

    @Override
    public final void d(com.d.a.a animator) {}

    @Override
    public final void a(com.d.a.a animator) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public final void b(com.d.a.a animator) {}
}
