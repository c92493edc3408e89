package com.lanbetor.music.artist;

import com.lanbetor.music.NamedIdItem;

final class ArtistLoadTask extends NamedIdItem {
	final ArtistListFragment2 host;

	public ArtistLoadTask(final ArtistListFragment2 host, final String s, final Long n) {
		super(s, n);
		this.host = host;
	}

	// Refreshes every known artist whose name has been reported
	@Override
	public final void onProgress(final Object[] values) {
		final String[] names = (String[])values;

		for(int i = 0; i < names.length; ++i) {
			for(int j = 0; j < titles.length; ++j) {
				if(titles[j].equals(names[i])) {
					ArtistListFragment2.updateArtistArt(this.host, titles[j], ids[j]);
				}
			}
		}

	}

	@Override
	public final void onResult(final Object o) {
		// The result must be a non-null Integer: the number of artists whose art was set. Zero
		// shows the failure toast; any other count the success toast.
		final Integer n = (Integer)o;
		if(n.intValue() == 0) {
			ArtistListFragment2.showArtFailureToast(this.host);
		} else {
			ArtistListFragment2.showArtSuccessToast(this.host, n);
		}

	}
}
