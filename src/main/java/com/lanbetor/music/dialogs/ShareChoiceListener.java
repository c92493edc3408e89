/*
 * Maps the tapped row of the share dialog to a SortMode constant and reports it to a ShareTarget
 * after closing the dialog. Row positions come from ShareMusicDialog, which leaves -1 for rows it
 * did not offer. A tap position is never -1, so any tap matching none of the positions, row 0
 * included, reports NONE.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;

final class ShareChoiceListener implements DialogInterface.OnClickListener {
	final ShareMusicDialog shareDialog;
	final int nAlbumFile;
	final ShareTarget listener;
	final int nAudioFile;
	final int nArtistFile;

	ShareChoiceListener(ShareMusicDialog shareDialog, int nAlbumFile, ShareTarget listener, int nAudioFile, int nArtistFile) {
		this.shareDialog = shareDialog;
		this.nAlbumFile = nAlbumFile;
		this.listener = listener;
		this.nAudioFile = nAudioFile;
		this.nArtistFile = nArtistFile;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		if(which == nArtistFile) {
			listener.onShareTypeChosen(SortMode.ARTIST_ART);
		} else if(which == nAlbumFile) {
			listener.onShareTypeChosen(SortMode.ALBUM_ART);
		} else if(which == nAudioFile) {
			listener.onShareTypeChosen(SortMode.AUDIO_FILE);
		} else {
			listener.onShareTypeChosen(SortMode.NONE);
		}
	}
}
