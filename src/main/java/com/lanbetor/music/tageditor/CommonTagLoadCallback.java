/*
 * Passes the Bundle produced by the multi-track common-tag read to EditActivity.callBackCommon.
 * The activity reference is swapped by setActivity across configuration changes and nulled in
 * onDestroy, so a result arriving while no activity is attached is dropped.
 */
package com.lanbetor.music.tageditor;

import android.os.Bundle;

import com.lanbetor.music.ResultCallback;

final class CommonTagLoadCallback implements ResultCallback {
    private EditActivity activity;

    public CommonTagLoadCallback(EditActivity activity) {
        this.activity = activity;
    }

    public final void setActivity(EditActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void accept(Object msg) {
        Bundle bundle = (Bundle) msg;
        if (activity != null) {
            activity.callBackCommon(bundle);
        }
    }
}
