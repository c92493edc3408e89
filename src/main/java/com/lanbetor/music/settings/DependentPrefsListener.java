/*
 * Enables or disables two other preferences together from a preference's new value. Any value
 * except the string "none" enables both, and "none" disables both.
 */
package com.lanbetor.music.settings;

import android.preference.Preference;

final class DependentPrefsListener
    implements android.preference.Preference.OnPreferenceChangeListener
{
    final LanbeTorSettingsActivity activity;
    final Preference firstPreference;
    final Preference secondPreference;

    DependentPrefsListener(LanbeTorSettingsActivity settingsActivity, Preference first, Preference second)
    {
        activity = settingsActivity;
        firstPreference = first;
        secondPreference = second;
    }

    public final boolean onPreferenceChange(Preference preference, Object newValue)
    {
        // Comparing with "none".equals makes a null newValue count as not "none", so it enables
        // both.
        if(!"none".equals(newValue))
        {
            firstPreference.setEnabled(true);
            secondPreference.setEnabled(true);
        } else
        {
            firstPreference.setEnabled(false);
            secondPreference.setEnabled(false);
        }
        // Returning true lets the preference keep the new value.
        return true;
    }
}
