package com.lanbetor.music.items;

/**
 * An item the browser's sliding menu offers, such as a skin: apply() puts it into effect.
 */
public interface PendingArtwork {
	void apply();
}
