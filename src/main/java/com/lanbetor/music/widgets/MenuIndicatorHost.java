package com.lanbetor.music.widgets;

/**
 * Marks an activity-supplied host for the menu indicator; while one is set, MenuIndicatorController
 * leaves the home icon and its label alone.
 */
public interface MenuIndicatorHost {
}
