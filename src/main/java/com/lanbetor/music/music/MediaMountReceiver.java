/*
 * Forwards storage broadcasts to the provider: an eject detaches the external volume by its
 * content URI, and a mount reattaches it by volume name. Other actions are ignored.
 */
package com.lanbetor.music.music;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Receiver for media based events, like SD card insertion or ejection.
 */
final class MediaMountReceiver extends BroadcastReceiver {

    final LanbeTorProvider provider;

    MediaMountReceiver(LanbeTorProvider provider) {
        this.provider = provider;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // The action is compared without a null check, so the intent must carry one.
        if (action.equals(Intent.ACTION_MEDIA_EJECT)) {
            provider.detachVolume(Uri.parse("content://com.tbig.lanbetor/external"));
        } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
            provider.attachVolume(MediaStore.VOLUME_EXTERNAL);
        }
    }

}
