/*
 * Exposes a SkinHelper through getViewFactory to callers needing the skin.
 */
package com.lanbetor.music.rows;

public interface ViewFactoryProvider {
	
	public SkinHelper    getViewFactory();
	
}
