package com.lanbetor.music;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.util.Log;

/**
 * Publishes the bound service in MusicUtils before the wrapped connection sees it.
 */
final class ServiceConnectionWrapper implements ServiceConnection {
    ServiceConnection delegate;

    ServiceConnectionWrapper(ServiceConnection delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder obj) {
        // Set first so the delegate can use MusicUtils.service from its callback.
        MusicUtils.service = MediaPlaybackServiceStub.asInterface(obj);
        MusicUtils.onServiceBound();
        if (this.delegate != null) {
            // When addCallback returns true, the delegate is notified later through
            // ServiceConnectedTask.onReady. On an exception it is only logged and the delegate is
            // not notified.
            try {
                // If the service does not take the callback, notify the delegate right away.
                if (!MusicUtils.service.addCallback(new ServiceConnectedTask(this, className, obj))) {
                    this.delegate.onServiceConnected(className, obj);
                }
            } catch (Exception e) {
                Log.e("MusicUtils", "Failed to connect to service: ", e);
            }
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName classname) {
        if (this.delegate != null) {
            this.delegate.onServiceDisconnected(classname);
        }
        // Cleared after the delegate runs, so its disconnect handling still sees the service.
        MusicUtils.service = null;
    }

}
