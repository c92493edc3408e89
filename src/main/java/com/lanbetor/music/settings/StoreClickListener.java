package com.lanbetor.music.settings;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.preference.Preference;
import android.widget.Toast;

import com.lanbetor.music.R;

/**
 * A settings button that opens a page of the app store. Without a store app the launch throws
 * ActivityNotFoundException and a short toast is shown instead.
 */
abstract class StoreClickListener implements Preference.OnPreferenceClickListener {
    final LanbeTorSettingsActivity activity;

    StoreClickListener(LanbeTorSettingsActivity activity) {
        this.activity = activity;
    }

    /** The store address to open. */
    abstract String getStoreUri();

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(getStoreUri()));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, activity.getString(R.string.google_ps_failure), Toast.LENGTH_SHORT)
                    .show();
        }
        return true;
    }
}
