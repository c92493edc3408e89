package com.lanbetor.music.equalizer;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Device checks for the vendor sound effects.
 */
public final class DeviceCheck {

    /**
     * Whether the device has HTC's Sound Enhancer settings page, opened from the settings screen.
     */
    public static boolean hasSoundEnhancer(Context context) {
        Intent intent = new Intent("com.htc.HtcSoundEnhancerSetting.ShowSettingPage");
        return !context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    /**
     * Devices with the Sound Enhancer manage Dolby/SRS there, so DolbySrsEffects leaves them
     * alone.
     */
    public static boolean isExcluded(Context context) {
        return hasSoundEnhancer(context);
    }
}
