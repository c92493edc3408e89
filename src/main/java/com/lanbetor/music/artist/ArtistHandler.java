package com.lanbetor.music.artist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.lanbetor.music.artwork.ArtworkCache;

final class ArtistHandler extends Handler {
	final ArtistListFragment fragment;

	ArtistHandler(final ArtistListFragment fragment) {
		super();
		this.fragment = fragment;
	}

	@Override
	public final void handleMessage(final Message message) {
		switch(message.what) {
			// Refreshes one artist. A missing "artistid" extra arrives as -1.
			case 15529: {
				final Intent intent = (Intent)message.obj;
				final String artistName = intent.getStringExtra("artist");
				final long artistId = intent.getLongExtra("artistid", -1L);
				this.fragment.updateArtistArt(artistName, artistId);
				break;
			}
			// Same refresh, followed by the success toast for one artist.
			case 15528: {
				final Intent intent = (Intent)message.obj;
				final String artistName = intent.getStringExtra("artist");
				final long artistId = intent.getLongExtra("artistid", -1L);
				this.fragment.updateArtistArt(artistName, artistId);
				this.fragment.showArtSuccess(1);
				break;
			}
			// The cache entry is evicted before updateArtist, so the update cannot pick up the old
			// cached artwork; then a toast tells that the art was cleared.
			case 15527: {
				final Intent intent = (Intent)message.obj;
				final String artistName = intent.getStringExtra("artist");
				final long artistId = intent.getLongExtra("artistid", -1L);
				ArtworkCache.clearAndDeleteArtistArt(Long.valueOf(artistId), artistName);
				this.fragment.updateArtistArt(artistName, artistId);
				this.fragment.showArtCleared();
				break;
			}
		}
	}
}
