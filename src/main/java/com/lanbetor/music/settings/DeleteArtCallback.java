/*
 * Handles the result of an artwork deletion task. It closes and clears any progress dialog, then
 * drops the in-memory artwork cache that matches the kind of art selected on the preference.
 * Finally it reports either the count to onDeleteFinished or failure to onDeleteFailed. Progress
 * updates are ignored.
 */
package com.lanbetor.music.settings;

import com.lanbetor.music.TaskCallback;
import com.lanbetor.music.artwork.ArtworkCache;

final class DeleteArtCallback implements TaskCallback {
    final DeleteArtPreference preference;

    DeleteArtCallback(final DeleteArtPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onProgress(final Object[] progress) {
    }

    @Override
    public final void onResult(final Object items) {
        // A null result is treated as failure, and any other result is the count passed on.
        final Integer fileCount = (Integer)items;

        if (preference.progressDialog != null) {
            preference.progressDialog.dismiss();
            DeleteArtPreference.clearProgress(preference);
        }

        if (fileCount != null) {
            // Only the first flag that is set counts, checked in this order: album, artist,
            // folder, playlist. If none is set, no cache is cleared but success is still reported.
            if (preference.deleteAlbumArt) {
                ArtworkCache.clearAlbumIdCaches();
            } else if (preference.deleteArtistArt) {
                ArtworkCache.clearThumbAndLargeCaches();
            } else if (preference.deleteFolderArt) {
                ArtworkCache.clearNameCaches();
            } else if (preference.deletePlaylistArt) {
                ArtworkCache.clearStringKeyCache();
            }

            DeleteArtPreference.onDeleteFinished(preference, fileCount);
        } else {
            DeleteArtPreference.onDeleteFailed(preference);
        }
    }
}
