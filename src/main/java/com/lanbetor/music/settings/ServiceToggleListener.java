/*
 * Handles the lock-screen control preference by either showing a dialog or telling the playback
 * service to switch lock-screen control on or off.
 */
package com.lanbetor.music.settings;

import android.os.RemoteException;
import android.preference.Preference;

import com.lanbetor.music.IPlaybackService;
import com.lanbetor.music.MusicUtils;

final class ServiceToggleListener
    implements android.preference.Preference.OnPreferenceChangeListener
{
    final LanbeTorSettingsActivity activity;
    final boolean enabled;

    ServiceToggleListener(LanbeTorSettingsActivity settingsActivity, boolean isEnabled)
    {
        activity = settingsActivity;
        enabled = isEnabled;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        boolean enable = ((Boolean)newValue).booleanValue();
        // Turning it on without a licence shows dialog 8. Turning it off while the enabled flag
        // from construction is set shows dialog 9. Only the remaining cases reach the service.
        if(enable && !activity.prefs.isLicensed())
        {
            activity.showDialog(8);
        } else if(!enable && enabled)
        {
            activity.showDialog(9);
        } else
        {
            IPlaybackService service = MusicUtils.service;
            // With no bound service, or when the remote call throws RemoteException, the change is
            // still accepted but nothing is switched.
            if(service != null)
            {
                if(enable)
                {
                    try
                    {
                        service.enableLockScreenControl();
                    }
                    catch(RemoteException e) { }
                } else
                {
                    try
                    {
                        service.disableLockScreenControl();
                    }
                    catch(RemoteException e) { }
                }
            }
        }
        return true;
    }
}
