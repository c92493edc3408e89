/*
 * Broadcast receiver that wraps each received Intent in a message with code 11116 and sends it to
 * the browser's handler. The handler's handleMessage then processes the Intent instead of
 * onReceive.
 */
package com.lanbetor.music.browse;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

final class IntentForwarder extends BroadcastReceiver {
    final FolderBrowserFragment browser;

    IntentForwarder(FolderBrowserFragment parent) {
        this.browser = parent;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        Message message = browser.handler.obtainMessage(11116);
        message.obj = intent;
        browser.handler.sendMessage(message);
    }
}
