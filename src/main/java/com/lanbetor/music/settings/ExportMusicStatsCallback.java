/*
 * Shows export progress in the preference's progress dialog and, when the task ends, dismisses the
 * dialog and reports either the entry count or failure back to the preference.
 */
package com.lanbetor.music.settings;

import com.lanbetor.music.TaskCallback;

final class ExportMusicStatsCallback implements TaskCallback {
    final ExportMusicStatsPreference preference;

    ExportMusicStatsCallback(final ExportMusicStatsPreference preference) {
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
            preference.progressDialog.dismiss();
        }

        // A null result means the export failed.
        if (entryCount != null) {
            ExportMusicStatsPreference.onExportFinished(preference, entryCount);
        } else {
            ExportMusicStatsPreference.onExportFailed(preference);
        }
    }
}
