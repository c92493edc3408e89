package com.lanbetor.music.settings;

import android.content.res.Resources;
import android.preference.Preference;
import android.widget.Toast;

import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;
import com.lanbetor.music.artwork.ArtistArtScanTask;

final class ArtistArtDownloadClickListener implements Preference.OnPreferenceClickListener, ResultCallback {
    final LanbeTorSettingsActivity activity;
    final Resources res;

    ArtistArtDownloadClickListener(LanbeTorSettingsActivity activity, Resources res) {
        this.activity = activity;
        this.res = res;
    }

    /**
     * Requests artist art for every artist that has none saved, limited to the music folder when that
     * folder is active, as in the folder tab.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String folder = activity.prefs.isMusicFolderActivation() ? activity.prefs.getMusicFolder() : null;
        new ArtistArtScanTask(activity, folder, this).execute();
        return true;
    }

    /**
     * The number of requests sent, or null when the storage or the LanbeTor art folder is missing.
     */
    @Override
    public final void accept(Object result) {
        if (result != null) {
            Toast.makeText(activity, res.getString(R.string.art_download_requested, result),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(activity, res.getString(R.string.art_download_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
