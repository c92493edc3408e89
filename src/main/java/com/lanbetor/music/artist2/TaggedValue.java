/*
 * Holds one or two values: kind is 0 when both values are given, and 1 with second null when only
 * one is given.
 */
package com.lanbetor.music.artist2;

final class TaggedValue {
	public final Object first;
	public final Object second;
	public final int kind;
	
	public TaggedValue(Object first, Object second) {
		kind = 0;
		this.first = first;
		this.second = second;
	}
	public TaggedValue(Object first) {
		kind = 1;
		this.first = first;
		this.second = null;
	}
	
}
