package com.lanbetor.music.settings;

/**
 * Opens this app's store page for rating.
 */
final class RateAppClickListener extends StoreClickListener {

    RateAppClickListener(LanbeTorSettingsActivity activity) {
        super(activity);
    }

    @Override
    final String getStoreUri() {
        return "market://details?id=" + activity.getPackageName();
    }
}
