package com.lanbetor.music.settings;

/**
 * Searches the store for skin packages, named by the prefix LoadSkinOptionsTask lists.
 */
final class GetOtherSkinsClickListener extends StoreClickListener {

    GetOtherSkinsClickListener(LanbeTorSettingsActivity activity) {
        super(activity);
    }

    @Override
    final String getStoreUri() {
        return "market://search?q=com.tbig.lanbetor.skins";
    }
}
