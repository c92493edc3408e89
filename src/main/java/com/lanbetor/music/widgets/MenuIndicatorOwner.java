package com.lanbetor.music.widgets;

/**
 * An activity that draws the home indicator itself hands MenuIndicatorController its host.
 */
public interface MenuIndicatorOwner {
	MenuIndicatorHost getHost();
}
