/*
 * Contract for code that receives an Intent and acts on it.
 */
package com.lanbetor.music.artwork;

import android.content.Intent;

public interface ArtIntentListener {
   void handleIntent(Intent intent);
}
