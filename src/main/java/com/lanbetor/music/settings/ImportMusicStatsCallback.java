/*
 * Shows import progress in the preference's progress dialog and, when the task ends, dismisses the
 * dialog and reports either the entry count or failure back to the preference.
 */
package com.lanbetor.music.settings;

import com.lanbetor.music.TaskCallback;

final class ImportMusicStatsCallback implements TaskCallback {
    final ImportMusicStatsPreference preference;

    ImportMusicStatsCallback(final ImportMusicStatsPreference preference) {
        this.preference = preference;
    }

    @Override
    public final void onProgress(final Object[] progress) {
        final Integer[] values = (Integer[])progress;
        // Only the first progress value is shown, as text inside messageFormat. With no dialog, or
        // with null or empty progress, the message stays as it was.
        if (preference.progressDialog != null && values != null && values.length > 0) {
            preference.progressDialog.setMessage(
                    String.format(preference.messageFormat, String.valueOf(values[0])));
        }
    }

    @Override
    public final void onResult(final Object result) {
        final Integer entryCount = (Integer)result;

        if (preference.progressDialog != null) {
            // Any exception from dismiss is swallowed, so the finish or failure report below still
            // runs.
            try {
                preference.progressDialog.dismiss();
            } catch (final Exception ex) {
            }
        }

        // A null result means the import failed.
        if (entryCount != null) {
            ImportMusicStatsPreference.onImportFinished(preference, entryCount);
        } else {
            ImportMusicStatsPreference.onImportFailed(preference);
        }
    }
}
