/*
 * Queue entry for ArtworkPreloader. Kind 1 carries a new center position as an Integer in first;
 * kind 0 carries a new id array in first and a name array in second.
 */
package com.lanbetor.music.artist;

final class LoadRequest {
	public final int kind;
	public final Object first;
	public final Object second;

	public LoadRequest(final Object first) {
		this.kind = 1;
		this.first = first;
		this.second = null;
	}

	public LoadRequest(final Object first, final Object second) {
		this.kind = 0;
		this.first = first;
		this.second = second;
	}
}
