package com.lanbetor.music.artist;

/**
 * kind 1 carries a center position in first; kind 0 carries id and name arrays.
 */
final class LoadRequest {
	public final int kind;
	public final Object first;
	public final Object second;

	public LoadRequest(final Object o) {
		this.kind = 1;
		this.first = o;
		this.second = null;
	}

	public LoadRequest(final Object o, final Object o2) {
		this.kind = 0;
		this.first = o;
		this.second = o2;
	}
}
