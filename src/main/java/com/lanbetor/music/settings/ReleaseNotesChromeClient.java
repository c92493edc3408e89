/*
 * Calls onPageLoaded on the release notes activity each time the WebView reports full load
 * progress; lower progress values are ignored.
 */
package com.lanbetor.music.settings;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

final class ReleaseNotesChromeClient extends WebChromeClient {
    final ReleaseNotesActivity activity;

    ReleaseNotesChromeClient(final ReleaseNotesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onProgressChanged(final WebView view, final int newProgress) {
        if (newProgress == 100) {
            activity.onPageLoaded();
        }
    }
}
