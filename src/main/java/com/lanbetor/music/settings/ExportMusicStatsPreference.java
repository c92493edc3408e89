/*
 * Once the user confirms a format, shows a progress dialog that cannot be cancelled and starts
 * ExportRatingsTask with a callback that holds this preference; the static methods show the toasts
 * for success and failure.
 */
package com.lanbetor.music.settings;

import android.app.ProgressDialog;
import android.content.Context;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.lanbetor.music.R;
import com.lanbetor.music.music.ExportRatingsTask;

/**
 * Picks the export format ("itunes" or "songbird") and exports the play statistics in it, with a
 * progress dialog that counts the tracks done.
 */
public class ExportMusicStatsPreference extends ListPreference {
	/**
	 * Kept on the preference, together with messageFormat, because the callback is handed only the
	 * preference.
	 */
	ProgressDialog progressDialog;
	String messageFormat;

	public ExportMusicStatsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExportMusicStatsPreference(Context context) {
		super(context);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		// Read after the superclass call, which stores the picked entry on OK; when no format has
		// ever been set the value is null and nothing starts.
		String format = getValue();
		if (positiveResult && format != null) {
			Context context = getContext();
			messageFormat = context.getString(R.string.export_stats_progress);
			// Starts with a count of 0; the title is empty and the dialog cannot be cancelled.
			progressDialog = ProgressDialog.show(context, "",
					String.format(messageFormat, "0"), true, false);
			new ExportRatingsTask(context, format, new ExportMusicStatsCallback(this)).execute();
		}
	}

	static void onExportFinished(ExportMusicStatsPreference preference, Integer count) {
		Context context = preference.getContext();
		Toast.makeText(context, context.getString(R.string.export_stats_done, count),
				Toast.LENGTH_SHORT).show();
	}

	static void onExportFailed(ExportMusicStatsPreference preference) {
		Context context = preference.getContext();
		Toast.makeText(context, context.getString(R.string.export_stats_failed),
				Toast.LENGTH_SHORT).show();
	}
}
