/*
 * Shows a read-only details sheet for one song: the song id from the arguments goes to
 * MusicStatsHelper.getTrackDetails, and each field of the returned SongInfo fills the matching
 * TextView in the inflated layout. A single OK button closes the dialog through
 * SongDetailsDismissListener.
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
import com.lanbetor.music.music.SongInfo;
import com.lanbetor.music.rows.SkinHelper;

public final class SongDetailsDialog extends BaseDialogFragment {
	public static SongDetailsDialog newInstance(SkinHelper skinHelper, long songid) {
		Bundle args = new Bundle();
		args.putLong("songid", songid);
		putPlayerColor(args, skinHelper);
		
		SongDetailsDialog dialog = new SongDetailsDialog();
		dialog.setArguments(args);
		
		return dialog;
	}
	
	@Override
	public final Dialog onCreateDialog(Bundle savedInstanceState) {
		Activity activity = getActivity();
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflated without a parent because the builder's setView attaches it later.
		View inflatedView = inflater.inflate(R.layout.get_details, null);
		Bundle args = getArguments();
		// getArguments must be non-null, which newInstance ensures; a missing id would read as 0.
		long songId = args.getLong("songid");
		// Queried synchronously while the dialog is created. The following lines copy each field
		// into the TextView with the matching id, so every id must exist in the get_details
		// layout.
		SongInfo songInfo = MusicStatsHelper.getTrackDetails(activity, songId);
		((TextView) inflatedView.findViewById(R.id.get_details_data)).setText(songInfo.data);
		((TextView) inflatedView.findViewById(R.id.get_details_header)).setText(songInfo.header);
		((TextView) inflatedView.findViewById(R.id.get_details_title)).setText(songInfo.title);
		((TextView) inflatedView.findViewById(R.id.get_details_album)).setText(songInfo.album);
		((TextView) inflatedView.findViewById(R.id.get_details_artist)).setText(songInfo.artist);
		((TextView) inflatedView.findViewById(R.id.get_details_album_artist)).setText(songInfo.albumArtist);
		((TextView) inflatedView.findViewById(R.id.get_details_composer)).setText(songInfo.composer);
		((TextView) inflatedView.findViewById(R.id.get_details_genre)).setText(songInfo.genre);
		((TextView) inflatedView.findViewById(R.id.get_details_artwork)).setText(songInfo.artwork);
		((TextView) inflatedView.findViewById(R.id.get_details_dateadded)).setText(songInfo.dateAdded);
		((TextView) inflatedView.findViewById(R.id.get_details_rating)).setText(songInfo.rating);
		((TextView) inflatedView.findViewById(R.id.get_details_playcount)).setText(songInfo.playCount);
		((TextView) inflatedView.findViewById(R.id.get_details_skipcount)).setText(songInfo.skipCount);
		((TextView) inflatedView.findViewById(R.id.get_details_track)).setText(songInfo.track);
		((TextView) inflatedView.findViewById(R.id.get_details_year)).setText(songInfo.year);
		((TextView) inflatedView.findViewById(R.id.get_details_lastplayed)).setText(songInfo.lastPlayed);
		((TextView) inflatedView.findViewById(R.id.get_details_disc)).setText(songInfo.disc);
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle(activity.getString(R.string.get_details));
		// The negative slot carries the only button; its listener just dismisses.
		builder.setNegativeButton(activity.getString(R.string.get_details_ok), new SongDetailsDismissListener(this));
		builder.setView(inflatedView);
		
		return builder.create();
	}
}
