/*
 * Shows a read-only details sheet for one video: the id stored by newInstance is passed to
 * MusicStatsHelper.getVideoDetails, and each field of the returned VideoDetails fills its TextView
 * in the get_details_video layout; an OK button dismisses it.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanbetor.music.R;
import com.lanbetor.music.music.MusicStatsHelper;
import com.lanbetor.music.music.VideoDetails;
import com.lanbetor.music.rows.SkinHelper;

public final class VideoDetailsDialog extends BaseDialogFragment {
	public static VideoDetailsDialog newInstance(SkinHelper skinHelper, long videoid) {
		Bundle args = new Bundle();
		args.putLong("videoid", videoid);
		putPlayerColor(args, skinHelper);
		
		VideoDetailsDialog dialog = new VideoDetailsDialog();
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		LayoutInflater inflater = activity.getLayoutInflater();
		// No parent here; the builder's setView attaches the view to the dialog.
		View inflatedView = inflater.inflate(R.layout.get_details_video, null);
		Bundle args = getArguments();
		// Reads as 0 if absent; newInstance always stores it.
		long videoId = args.getLong("videoid");
		// Fetched synchronously during dialog creation. The following lines need every listed id
		// in the video layout, since a missing one makes findViewById return null.
		VideoDetails videoDetails = MusicStatsHelper.getVideoDetails(activity, videoId);
		((TextView) inflatedView.findViewById(R.id.get_details_data)).setText(videoDetails.data);
		((TextView) inflatedView.findViewById(R.id.get_details_title)).setText(videoDetails.title);
		((TextView) inflatedView.findViewById(R.id.get_details_artist)).setText(videoDetails.artist);
		((TextView) inflatedView.findViewById(R.id.get_details_dateadded)).setText(videoDetails.dateAdded);
		((TextView) inflatedView.findViewById(R.id.get_details_size)).setText(videoDetails.size);
		((TextView) inflatedView.findViewById(R.id.get_details_resolution)).setText(videoDetails.resolution);
		((TextView) inflatedView.findViewById(R.id.get_details_duration)).setText(videoDetails.duration);
		((TextView) inflatedView.findViewById(R.id.get_details_language)).setText(videoDetails.language);
		((TextView) inflatedView.findViewById(R.id.get_details_album)).setText(videoDetails.album);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.get_details_video));
		// The negative slot carries the only button, whose listener dismisses.
		builder.setNegativeButton(activity.getString(R.string.get_details_ok), new VideoDetailsDismissListener(this));
		builder.setView(inflatedView);
		
		return builder.create();
	}
}
