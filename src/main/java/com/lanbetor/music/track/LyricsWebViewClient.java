/*
 * Keeps the lyrics activity's currentScale in step with the WebView zoom, after the base client
 * has handled the change.
 */
package com.lanbetor.music.track;

import android.webkit.WebView;
import android.webkit.WebViewClient;

final class LyricsWebViewClient extends WebViewClient {
      final DisplayLyricsActivity activity;

      LyricsWebViewClient(DisplayLyricsActivity activity) {
         this.activity = activity;
      }

      public final void onScaleChanged(WebView view, float oldScale, float newScale) {
         super.onScaleChanged(view, oldScale, newScale);
         this.activity.currentScale = newScale;
      }
   }
