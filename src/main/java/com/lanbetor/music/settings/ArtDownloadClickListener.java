package com.lanbetor.music.settings;

import android.content.res.Resources;
import android.preference.Preference;
import android.widget.Toast;

import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;

/**
 * A settings button that requests the art of every item that has none saved, then tells how many
 * requests were sent.
 */
abstract class ArtDownloadClickListener implements Preference.OnPreferenceClickListener, ResultCallback {
    final LanbeTorSettingsActivity activity;
    final Resources res;

    ArtDownloadClickListener(LanbeTorSettingsActivity activity, Resources res) {
        this.activity = activity;
        this.res = res;
    }

    /**
     * Limited to the music folder when that folder is active, as in the folder tab.
     */
    @Override
    public final boolean onPreferenceClick(Preference preference) {
        String folder = activity.prefs.isMusicFolderActivation() ? activity.prefs.getMusicFolder() : null;
        startScan(folder);
        return true;
    }

    /** Starts the scan task of this kind of art, reporting to this listener. */
    abstract void startScan(String folder);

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
