/*
 * Content URIs for the music stats table on the internal and external database volumes.
 */
package com.lanbetor.music.music;

import android.net.Uri;

public final class MusicStatsContract {
   public static final Uri INTERNAL_URI = Uri.parse("content://com.tbig.lanbetor/internal/musicstats");
   public static final Uri EXTERNAL_URI = Uri.parse("content://com.tbig.lanbetor/external/musicstats");
}
