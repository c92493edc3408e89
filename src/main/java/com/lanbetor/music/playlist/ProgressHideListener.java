package com.lanbetor.music.playlist;

import android.view.View;
import android.widget.ProgressBar;

/**
 * Hides the given progress bar when a(...) is called. The methods b, c and d do nothing.
 */
final class ProgressHideListener implements com.d.a.b {
    final PlaylistFragment fragment;
    final ProgressBar progressBar;

    ProgressHideListener(PlaylistFragment fragment, ProgressBar progressBar) {
        this.fragment = fragment;
        this.progressBar = progressBar;
    }

    @Override
    public void a(com.d.a.a animation) {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void b(com.d.a.a animation) {
    }

    @Override
    public void c(com.d.a.a animation) {
    }

    @Override
    public void d(com.d.a.a animation) {
    }
}
