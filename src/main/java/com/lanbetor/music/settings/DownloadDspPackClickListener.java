package com.lanbetor.music.settings;

/**
 * Opens the store page of the DSP sound pack that EffectsManager looks for.
 */
final class DownloadDspPackClickListener extends StoreClickListener {

    DownloadDspPackClickListener(LanbeTorSettingsActivity activity) {
        super(activity);
    }

    @Override
    final String getStoreUri() {
        return "market://details?id=com.tbig.lanbetor.soundpack";
    }
}
