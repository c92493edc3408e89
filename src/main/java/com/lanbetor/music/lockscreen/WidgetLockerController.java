/*
 * Keeps one process-wide controller that starts and stops LockScreenService and, when an external
 * locker package with services is installed, suspends that locker while this lock screen is up and
 * resumes it afterwards. The constructor probes the package once, and later calls reuse that
 * result. The suspended flag links the two stop paths: stopLockScreen does nothing while it is
 * set, and setSuspended(false) performs the stop only when playback has ended.
 */
package com.lanbetor.music.lockscreen;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.lanbetor.music.MediaPlaybackService;

public final class WidgetLockerController {
    private ComponentName widgetLockerComponent;
    /**
     * Created lazily by getInstance; the first caller's context decides the stored application
     * context.
     */
    private static WidgetLockerController instance;
    private Context context;
    /**
     * While true, stopLockScreen leaves the lock screen running.
     */
    private boolean suspended;
    private boolean widgetLockerInstalled;

    private WidgetLockerController(Context context) {
        // Keeps the application context, so the long-lived singleton does not retain a caller's
        // activity or service context.
        this.context = context.getApplicationContext();
        this.suspended = false;
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo("com.teslacoilsw.widgetlocker",
                    PackageManager.GET_SERVICES);
            // The locker counts as installed only if the package declares at least one service;
            // otherwise no suspend or resume intents are ever sent.
            if (packageInfo != null && packageInfo.services != null && packageInfo.services.length > 0) {
                this.widgetLockerInstalled = true;
                this.widgetLockerComponent = new ComponentName("com.teslacoilsw.widgetlocker",
                        "com.teslacoilsw.widgetlocker.LockerService");
            } else {
                this.widgetLockerInstalled = false;
            }
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            this.widgetLockerInstalled = false;
        }
    }

    /**
     * Synchronized so concurrent first calls cannot build two instances; the context is used only
     * on the first call.
     */
    public static synchronized WidgetLockerController getInstance(Context context) {
        if (instance == null) {
            instance = new WidgetLockerController(context);
        }
        return instance;
    }

    public void startLockScreen() {
        Intent intent;
        if (this.widgetLockerInstalled) {
            // The external locker is suspended before our service starts, so the two lock screens
            // are not active together.
            intent = new Intent("com.teslacoilsw.widgetlocker.SUSPEND");
            intent.setComponent(this.widgetLockerComponent);
            this.context.startService(intent);
        }
        intent = new Intent().setClass(this.context, LockScreenService.class);
        this.context.startService(intent);
    }

    public void setSuspended(boolean suspended) {
        Intent intent;
        this.suspended = suspended;
        // Stopping is skipped while music is still playing, so clearing the flag during playback
        // leaves the lock screen up.
        if (!this.suspended && !MediaPlaybackService.isPlaying()) {
            intent = new Intent().setClass(this.context, LockScreenService.class);
            this.context.stopService(intent);
            if (this.widgetLockerInstalled) {
                intent = new Intent("com.teslacoilsw.widgetlocker.RESUME");
                intent.setComponent(this.widgetLockerComponent);
                this.context.startService(intent);
            }
        }
    }

    public void stopLockScreen() {
        Intent intent;
        // While suspended, this call is ignored; the stop happens later through
        // setSuspended(false).
        if (!this.suspended) {
            intent = new Intent().setClass(this.context, LockScreenService.class);
            this.context.stopService(intent);
            if (this.widgetLockerInstalled) {
                intent = new Intent("com.teslacoilsw.widgetlocker.RESUME");
                intent.setComponent(this.widgetLockerComponent);
                this.context.startService(intent);
            }
        }
    }
}
