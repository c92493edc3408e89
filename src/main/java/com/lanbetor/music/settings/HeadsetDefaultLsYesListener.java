/*
 * Positive handler that unchecks the "lockscreen_android" checkbox and then asks the playback
 * service to disable headset override and lock-screen control.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class HeadsetDefaultLsYesListener implements DialogInterface.OnClickListener {
    final HeadsetDefaultLsDialog dialog;

    HeadsetDefaultLsYesListener(final HeadsetDefaultLsDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final CheckBoxPreference lockscreenPref = (CheckBoxPreference)this.dialog.activity
                .findPreference("lockscreen_android");
        lockscreenPref.setChecked(false);

        // With no bound service only the checkbox changes. A RemoteException is swallowed, so the
        // checkbox may change while the service state does not.
        final IPlaybackService svc = MusicUtils.service;
        if (svc != null) {
            try {
                svc.disableHeadsetOverride();
                svc.disableLockScreenControl();
            } catch (final RemoteException e) {
            }
        }
    }
}
