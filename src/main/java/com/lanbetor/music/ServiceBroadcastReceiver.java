/*
 * Reacts to storage and tag-editor broadcasts for the playback service. On eject it saves state
 * and releases media. On mount it counts the mount, reloads storage info and refreshes the
 * library. On a tag change it hands the modified file's path to the service.
 */
package com.lanbetor.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lanbetor.music.utils.StorageUtils;

final class ServiceBroadcastReceiver extends BroadcastReceiver {
    final MediaPlaybackService service;

    ServiceBroadcastReceiver(MediaPlaybackService serviceInstance) {
        this.service = serviceInstance;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String cmd = intent.getAction();
        if (cmd.equals("android.intent.action.MEDIA_EJECT")) {
            // Saving comes before prepareForEject and releaseMedia, so state is stored while the
            // player still holds it.
            service.saveState();
            service.prepareForEject();
            intent.getData().getPath();
            service.releaseMedia();
        } else if (cmd.equals("android.intent.action.MEDIA_MOUNTED")) {
            service.mountCount++;
            intent.getData().getPath();
            service.storageInfo = StorageUtils.getStorageInfo(service);
            service.refreshLibrary();
        } else if (cmd.equals("com.tbig.lanbetor.tageditor.actionmediatagmodified")) {
            service.onTagModified(intent.getData().getPath());
        }
    }
}
