/*
 * Forwards every broadcast it receives to the fragment's handler as a message with what code 16426
 * and the intent as its object, so handling runs on the handler's thread rather than inside
 * onReceive.
 */
package com.lanbetor.music.genre;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class ArtUpdateReceiver extends BroadcastReceiver {
    final GenreFragment2 genreFragment;

    ArtUpdateReceiver(GenreFragment2 genfrag) {
        genreFragment = genfrag;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        Message msg = genreFragment.handler.obtainMessage(16426);
        msg.obj = intent;
        genreFragment.handler.sendMessage(msg);
    }
}
