package com.lanbetor.music.settings;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.lanbetor.music.R;

/**
 * Shows the release notes (res/raw/release_notes.html) in a web view, with a spinner until the
 * page has loaded.
 */
public class ReleaseNotesActivity extends Activity {
    private View progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.release_notes);
        progress = findViewById(R.id.release_notes_progress);
        WebView webView = (WebView) findViewById(R.id.release_notes_webview);
        webView.setWebChromeClient(new ReleaseNotesChromeClient(this));
        webView.loadUrl("file:///android_res/raw/release_notes.html");
    }

    final void onPageLoaded() {
        progress.setVisibility(View.GONE);
    }
}
