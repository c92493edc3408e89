package com.lanbetor.music.settings;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.preference.Preference;
import android.widget.Toast;

import com.lanbetor.music.R;

final class RefreshMediaStoreFallbackClickListener implements Preference.OnPreferenceClickListener {
    final LanbeTorSettingsActivity activity;

    RefreshMediaStoreFallbackClickListener(LanbeTorSettingsActivity activity) {
        this.activity = activity;
    }

    /**
     * Before KitKat a media-mounted broadcast for the external storage makes the media scanner
     * rescan the whole card. KitKat and later forbid it, so they get dialog 10 instead.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
                Uri.parse("file://" + Environment.getExternalStorageDirectory())));
        Toast.makeText(activity, activity.getString(R.string.dialog_updating_mediastore), Toast.LENGTH_SHORT)
                .show();
        return true;
    }
}
