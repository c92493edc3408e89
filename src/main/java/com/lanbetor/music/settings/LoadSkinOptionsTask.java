/*
 * Fills the skin and night-skin list preferences. The skin names and values are loaded into two
 * lists on a background thread, then turned into arrays on the UI thread. The night-skin
 * preference gets the fixed night entries from resources followed by the loaded skins.
 */
package com.lanbetor.music.settings;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.preference.ListPreference;

import com.lanbetor.music.R;

import java.util.ArrayList;
import java.util.List;

final class LoadSkinOptionsTask extends AsyncTask {
    final LanbeTorSettingsActivity activity;
    /**
     * Receives only the loaded skins.
     */
    final ListPreference skinPreference;
    final Resources resources;
    /**
     * Receives the resource night entries first, then the loaded skins.
     */
    final ListPreference nightSkinPreference;
    /**
     * skinNames and skinValues are owned by this task and written only by doInBackground;
     * AsyncTask runs onPostExecute after that finishes, so the lists are complete when they are
     * read.
     */
    final List skinNames;
    final List skinValues;

    LoadSkinOptionsTask(LanbeTorSettingsActivity activity, ListPreference skinPreference, Resources resources, ListPreference nightSkinPreference) {
        super();
        this.activity = activity;
        this.skinPreference = skinPreference;
        this.resources = resources;
        this.nightSkinPreference = nightSkinPreference;
        this.skinNames = new ArrayList();
        this.skinValues = new ArrayList();
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // loadSkinEntries appends matching name and value pairs into the two lists, so their
        // indexes line up.
        LanbeTorSettingsActivity.loadSkinEntries(this.activity, this.skinNames, this.skinValues);
        return null;
    }

    @Override
    protected final void onPostExecute(Object result) {
        CharSequence[] names = new CharSequence[this.skinNames.size()];
        this.skinNames.toArray(names);
        this.skinPreference.setEntries(names);
        // The night arrays are copied ahead of the loaded skins for both entries and values, so
        // each label keeps the same index as its value; for example, 2 night entries and 3 loaded
        // skins give 5 items, with the loaded ones at indexes 2 to 4.
        CharSequence[] nightNames = this.resources.getTextArray(R.array.night_skins);
        CharSequence[] allNames = new CharSequence[nightNames.length + names.length];
        System.arraycopy(nightNames, 0, allNames, 0, nightNames.length);
        System.arraycopy(names, 0, allNames, nightNames.length, names.length);
        this.nightSkinPreference.setEntries(allNames);
        CharSequence[] values = new CharSequence[this.skinValues.size()];
        this.skinValues.toArray(values);
        this.skinPreference.setEntryValues(values);
        CharSequence[] nightValues = this.resources.getTextArray(R.array.night_skins_values);
        CharSequence[] allValues = new CharSequence[nightValues.length + values.length];
        System.arraycopy(nightValues, 0, allValues, 0, nightValues.length);
        System.arraycopy(values, 0, allValues, nightValues.length, values.length);
        // Entries and entry values must have equal lengths for a ListPreference, which holds as
        // long as the resource arrays match and both lists have the same size.
        this.nightSkinPreference.setEntryValues(allValues);
        super.onPostExecute(result);
    }
}
