/*
 * Builds a single-choice dialog asking what to attach when sharing a song: nothing, album art,
 * artist art or the audio file. The song, album and artist details travel in the fragment
 * arguments. onCreateDialog checks which artwork exists, offers only those rows and records each
 * row's position for ShareChoiceListener. The choice goes to the target fragment when one is set,
 * otherwise to the host activity, which must then implement ShareTarget.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.AlbumArtHelper;
import com.lanbetor.music.artwork.ArtworkHelper;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.rows.SkinHelper;

import java.util.ArrayList;
import java.util.List;

public final class ShareMusicDialog extends BaseDialogFragment {
	/**
	 * Stores the details under the argument keys that onCreateDialog reads back, plus the player
	 * colour via putPlayerColor.
	 */
	public static ShareMusicDialog newInstance(SkinHelper skinHelper, long songId, String songPath, long albumId, String albumName, long artistId, String artistName) {
		ShareMusicDialog dialog = new ShareMusicDialog();
		Bundle args = new Bundle();

		args.putLong("songid", songId);
		args.putString("songpath", songPath);
		args.putLong("albumid", albumId);
		args.putString("albumname", albumName);
		args.putLong("artistid", artistId);
		args.putString("artistname", artistName);
		putPlayerColor(args, skinHelper);
		dialog.setArguments(args);
		return dialog;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Activity activity = getActivity();
		Resources resources = activity.getResources();
		Bundle args = getArguments();
		args.getLong("songid");
		String path = args.getString("songpath");
		long albumId = args.getLong("albumid");
		String albumName = args.getString("albumname");
		long artistId = args.getLong("artistid");
		String artistName = args.getString("artistname");

		String folder;
		boolean hasAlbumArt;
		boolean hasArtistArt;
		int nAlbumFile = -1;
		int nAudioFile = -1;
		int nArtistFile = -1;		
		CharSequence[] options;
		List<String> items = new ArrayList<String>();
		// Next free row position. Row 0 is always the "none" item, so the other rows start at 1,
		// and a row that is not offered keeps -1.
		int nTotal = 1;

		items.add(resources.getString(R.string.share_music_attachment_none));

		// The folder keeps its trailing slash, so /music/a/song.mp3 gives /music/a/; a path with
		// no slash is used whole. The path must not be null.
		int sep = path.lastIndexOf('/');
		if(sep != -1) {
			folder = path.substring(0, sep + 1); // include separator itself
		} else {
			folder = path;
		}

		// if there's an album art for the song, add it to the items list, otherwise don't
		if(AlbumArtHelper.getAlbumArtUri(activity, path, folder, albumName, Long.valueOf(albumId)) != null) {
			hasAlbumArt = true;
		} else {
			hasAlbumArt = false;
		}

		if(hasAlbumArt) {
			nAlbumFile = nTotal++;
			items.add(resources.getString(R.string.share_music_attachment_album));
		}

		// Artist art is looked up only for a known artist name; the && skips the file lookup
		// otherwise.
		hasArtistArt = (!MusicUtils.isUnknown(artistName)) && ArtworkHelper.getArtistArtFile(artistId, artistName, ArtworkSize.LARGE) != null;
		if(hasArtistArt) {
			nArtistFile = nTotal++;
			items.add(resources.getString(R.string.share_music_attachment_artist));
		}

		// always add the audio file itself
		nAudioFile = nTotal++;
		items.add(resources.getString(R.string.share_music_attachment_audio));

		options = new CharSequence[items.size()];
		items.toArray(options);

		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		// Throws ClassCastException if the target fragment, or the activity when there is no
		// target, does not implement ShareTarget.
		ShareTarget target = (ShareTarget)getTargetFragment();
		if(target == null) {
			target = (ShareTarget)activity;
		}

		builder.setTitle(resources.getString(R.string.share_music_attachment));
		// No row is preselected (-1). The listener dismisses the dialog on the first tap, so the
		// dialog needs no buttons.
		builder.setSingleChoiceItems(options, -1, new ShareChoiceListener(this, nAlbumFile, target, nAudioFile, nArtistFile));
		return builder.create();
	}
}
