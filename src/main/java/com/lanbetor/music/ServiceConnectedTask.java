/*
 * Replays a service connection: it keeps the component name and binder from the connection and, on
 * onReady, passes them to the wrapper's current delegate.
 */
package com.lanbetor.music;

import android.content.ComponentName;
import android.os.IBinder;

final class ServiceConnectedTask extends ServiceReadyCallbackStub {
    final ServiceConnectionWrapper wrapper;
    final ComponentName name;
    final IBinder binder;

    ServiceConnectedTask(ServiceConnectionWrapper wrapper, ComponentName name,
            IBinder binder) {
        this.wrapper = wrapper;
        this.name = name;
        this.binder = binder;
    }

    @Override
    public void onReady() {
        wrapper.delegate.onServiceConnected(name, binder);
    }
}
