/*
 * Once the user confirms, shows a progress dialog that cannot be cancelled and starts
 * DumpImportTask with a callback that holds this preference; the static methods show the toasts
 * for success and failure.
 */
package com.lanbetor.music.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Toast;

import com.lanbetor.music.R;
import com.lanbetor.music.music.DumpImportTask;

/**
 * Asks for confirmation, then replaces the play statistics with those of the exported file found
 * by DumpImportTask, with a progress dialog that counts the tracks done.
 */
public class ImportMusicStatsPreference extends CustomDialogPreference {
	/**
	 * Kept on the preference, together with messageFormat, because the callback is handed only the
	 * preference.
	 */
	ProgressDialog progressDialog;
	String messageFormat;

	public ImportMusicStatsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImportMusicStatsPreference(Context context) {
		super(context);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (positiveResult) {
			Context context = getContext();
			messageFormat = context.getString(R.string.import_stats_progress);
			// The message format is filled with 0 first; the unfilled format stays in
			// messageFormat for the later counts.
			progressDialog = ProgressDialog.show(context, "",
					String.format(messageFormat, "0"), true, false);
			new DumpImportTask(context, new ImportMusicStatsCallback(this)).execute();
		}
	}

	static void onImportFinished(ImportMusicStatsPreference preference, Integer count) {
		Context context = preference.getContext();
		Toast.makeText(context, context.getString(R.string.import_stats_done, count),
				Toast.LENGTH_SHORT).show();
	}

	static void onImportFailed(ImportMusicStatsPreference preference) {
		Context context = preference.getContext();
		Toast.makeText(context, context.getString(R.string.import_stats_failed),
				Toast.LENGTH_SHORT).show();
	}
}
