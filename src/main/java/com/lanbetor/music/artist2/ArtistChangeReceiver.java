/*
 * Forwards each received broadcast intent to the fragment's handler as message 15529, the code
 * ArtistHandler answers by reloading that artist's row art.
 */
package com.lanbetor.music.artist2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class ArtistChangeReceiver extends BroadcastReceiver {

    final ComposerFragment2 fragment;

    ArtistChangeReceiver(ComposerFragment2 fragment)
    {
        this.fragment = fragment;
    }

    public final void onReceive(Context context, Intent intent)
    {
        Message message = fragment.handler.obtainMessage(15529);
        message.obj = intent;
        fragment.handler.sendMessage(message);
    }
}
