/*
 * Handler that updates music statistics for the service. Message 1 adds a play for one URI string,
 * message 2 adds skips for an array of URIs, and other codes are ignored.
 */
package com.lanbetor.music;

import android.os.Handler;
import android.os.Message;

import com.lanbetor.music.music.MusicStatsHelper;

final class ServiceMessageHandler extends Handler {
    private final MediaPlaybackService service;

    ServiceMessageHandler(MediaPlaybackService serviceInstance) {
        this.service = serviceInstance;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // msg.obj must hold a String here and a String[] for case 2, or the cast throws.
                String uri = (String)msg.obj;
                MusicStatsHelper.incrementPlayCount(service, uri);
                break;
            case 2:
                String[] uris = (String[])msg.obj;
                MusicStatsHelper.incrementSkipCounts(service, uris);
                break;
            default:
                break;
        }
    }
}
