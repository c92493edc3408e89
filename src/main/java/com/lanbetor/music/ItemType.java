package com.lanbetor.music;

/**
 * Simple enum to keep track of the various list item types we use.
 *
 */
public enum ItemType {
    /**
     * One value per ListItem implementation, returned by its getType.
     */
    BROWSER_ITEM,
    FAVORITES_ITEM,
    HEADER_ITEM;
}
