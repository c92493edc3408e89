/*
 * Positive handler of the headset override warning that checks "use_headset" and then asks the
 * playback service to enable the override and apply it.
 */
package com.lanbetor.music.settings;

import android.content.DialogInterface;
import android.os.RemoteException;
import android.preference.CheckBoxPreference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class HeadsetOverrideEnableListener implements DialogInterface.OnClickListener {
    final HeadsetOverrideWarningDialog dialog;

    HeadsetOverrideEnableListener(final HeadsetOverrideWarningDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(final DialogInterface dialog, final int which) {
        final CheckBoxPreference headsetPref = (CheckBoxPreference)this.dialog.activity
                .findPreference("use_headset");
        headsetPref.setChecked(true);

        // With no bound service only the checkbox changes. Remote failures are swallowed, which
        // can leave the service out of step with the checkbox.
        final IPlaybackService svc = MusicUtils.service;
        if (svc != null) {
            try {
                svc.enableHeadsetOverride();
                svc.applyHeadsetOverride();
            } catch (final RemoteException e) {
            }
        }
    }
}
