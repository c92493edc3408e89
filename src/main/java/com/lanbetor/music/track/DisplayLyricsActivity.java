package com.lanbetor.music.track;

import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.WebView;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Shows one song's lyrics in a WebView that can be zoomed; the zoom is kept in the settings. With
 * the "search" extra it shows a web search page for the song's lyrics; otherwise it reads the
 * lyrics from the file named by "path" (its tag, or a ".lyr" file beside it) in a LyricsTask.
 * The running lookup's callback and its result outlive a configuration change in lyricsHolder.
 */
public class DisplayLyricsActivity extends SherlockFragmentActivity {

    /**
     * System property that holds the address the search words are appended to.
     */
    public static final String SEARCH_URL_PROPERTY = "com.tbig.lanbetor.lyrics_search_url";

    private static final String DEFAULT_SEARCH_URL = "https://www.google.com/search?q=";

    LyricsHolder lyricsHolder;

    float currentScale;

    private final Handler handler = new Handler();

    private final Runnable loadRunnable = new LyricsRunnable(this);

    private WebView webView;

    private PlayerSettings settings;

    private String path;

    private String title;

    private String artist;

    private String album;

    private boolean search;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        path = intent.getStringExtra("path");
        title = intent.getStringExtra("track");
        artist = intent.getStringExtra("artist");
        album = intent.getStringExtra("album");
        search = intent.getBooleanExtra("search", false);

        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        if (intent.getBooleanExtra("fullscreen", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if (intent.getBooleanExtra("keepscreenon", false)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        settings = PlayerSettings.create(this, true);
        new SkinHelper(this, settings).applyAllStyles(this);

        webView = new WebView(this);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.setWebViewClient(new LyricsWebViewClient(this));
        int scalePercent = settings.getLyricsTextScalePercent();
        if (scalePercent > 0) {
            webView.setInitialScale(scalePercent);
        }
        setContentView(webView);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle(title);
        actionBar.setSubtitle(artist);

        // A holder kept over a configuration change brings its result, or its running lookup,
        // whose callback now reports to this activity.
        lyricsHolder = (LyricsHolder) getLastCustomNonConfigurationInstance();
        if (lyricsHolder == null) {
            lyricsHolder = new LyricsHolder();
        }
        if (lyricsHolder.listener != null) {
            lyricsHolder.listener.setActivity(this);
        } else {
            handler.post(loadRunnable);
        }
    }

    /**
     * Loads what the activity shows: the search page, the lyrics already read, or starts reading
     * them.
     */
    final void runScheduledUpdate() {
        if (search) {
            webView.loadUrl(getSearchUrl());
        } else if (lyricsHolder.lyrics != null) {
            showLyrics(lyricsHolder.lyrics);
        } else {
            lyricsHolder.listener = new LyricsCallback(this);
            new LyricsTask(artist, album, title, path, lyricsHolder.listener).execute();
        }
    }

    /**
     * Shows the lyrics read by the LyricsTask; without any the activity closes.
     */
    final void showLyrics(LyricsInfo lyricsInfo) {
        lyricsHolder.lyrics = lyricsInfo;
        if (lyricsInfo == null) {
            finish();
            return;
        }
        String html = "<html><body>" + TextUtils.htmlEncode(lyricsInfo.getLyrics()).replace("\n", "<br>")
                + "</body></html>";
        webView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }

    private String getSearchUrl() {
        String base = System.getProperty(SEARCH_URL_PROPERTY, DEFAULT_SEARCH_URL);
        try {
            return base + URLEncoder.encode(artist + " " + title + " lyrics", "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        return lyricsHolder;
    }

    @Override
    public void onPause() {
        if (currentScale > 0.0f) {
            settings.setLyricsTextScale(currentScale);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(loadRunnable);
        // A lookup still running delivers to the next activity, or to no one.
        if (lyricsHolder.listener != null) {
            lyricsHolder.listener.setActivity(null);
        }
        webView.destroy();
        super.onDestroy();
    }
}
