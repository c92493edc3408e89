/*
 * Advances the player to the next id in the activity's nextIds list when a video finishes, looping
 * after the last one, then reloads info, source and subtitles and starts playback.
 */
package com.lanbetor.music.video;

import android.content.ContentUris;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;

final class PlaybackCompletionListener
    implements MediaPlayer.OnCompletionListener
{
    final VideoPlayerActivity activity;

    PlaybackCompletionListener(VideoPlayerActivity activity)
    {
        super();
        this.activity = activity;
    }

    public final void onCompletion(MediaPlayer player)
    {
        // Example: with three ids and currentIndex 2, the index becomes 3, wraps to 0, and the
        // first id plays next.
        activity.currentIndex = activity.currentIndex + 1;
        // Reaching the end of nextIds wraps back to the first id before the next URI is built.
        if (activity.currentIndex == activity.nextIds.length)
        {
            activity.currentIndex = 0;
        }
        Uri uri = ContentUris.withAppendedId(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, activity.nextIds[activity.currentIndex]);
        activity.loadVideoInfo(uri);
        activity.surfaceView.setVideoURI(uri);
        activity.loadSubtitle();
        activity.surfaceView.start();
    }
}
