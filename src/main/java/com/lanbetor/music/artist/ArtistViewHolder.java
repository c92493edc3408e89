/*
 * Row holder that adds the bound artist id and the row's ArtistSelection to the common row view
 * fields; the byte argument is ignored.
 */
package com.lanbetor.music.artist;

import com.lanbetor.music.RowViewHolder;

final class ArtistViewHolder extends RowViewHolder {
	public long artistId;
	public ArtistSelection selection;

	private ArtistViewHolder() {
	}

	ArtistViewHolder(final byte unusedFlag) {
		this();
	}
}
