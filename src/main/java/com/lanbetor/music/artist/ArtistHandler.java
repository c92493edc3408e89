package com.lanbetor.music.artist;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.actionbarsherlock.app.SherlockFragmentActivity;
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
				final String stringExtra = intent.getStringExtra("artist");
				final long longExtra = intent.getLongExtra("artistid", -1L);
				ArtistListFragment.updateArtist(this.fragment, stringExtra, longExtra);
				break;
			}
			// Same refresh, followed by onLoadResult with a count of 1.
			case 15528: {
				final Intent intent2 = (Intent)message.obj;
				final String stringExtra2 = intent2.getStringExtra("artist");
				final long longExtra2 = intent2.getLongExtra("artistid", -1L);
				ArtistListFragment.updateArtist(this.fragment, stringExtra2, longExtra2);
				ArtistListFragment.onLoadResult(this.fragment, 1);
				break;
			}
			// The cache entry is evicted before updateArtist, so the update cannot pick up the old
			// cached artwork; then the list reloads.
			case 15527: {
				final Intent intent3 = (Intent)message.obj;
				final String stringExtra3 = intent3.getStringExtra("artist");
				final long longExtra3 = intent3.getLongExtra("artistid", -1L);
				final SherlockFragmentActivity activity = this.fragment.activity;
				ArtworkCache.clearAndDeleteArtistArt(Long.valueOf(longExtra3), stringExtra3);
				ArtistListFragment.updateArtist(this.fragment, stringExtra3, longExtra3);
				ArtistListFragment.reloadList(this.fragment);
				break;
			}
		}
	}
}
