package com.lanbetor.music.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import com.lanbetor.music.R;

final class GetOtherSkinsClickListener implements Preference.OnPreferenceClickListener {
    final LanbeTorSettingsActivity activity;

    GetOtherSkinsClickListener(LanbeTorSettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Searches the store for skin packages, named by the prefix LoadSkinOptionsTask lists. Without a store app the launch throws
     * ActivityNotFoundException and a short toast is shown instead.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://search?q=com.tbig.lanbetor.skins"));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.google_ps_failure), Toast.LENGTH_SHORT)
                    .show();
        }
        return true;
    }
}
