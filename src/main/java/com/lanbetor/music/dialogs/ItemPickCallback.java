/*
 * Reports a picked item: its pager index, name and id.
 */
package com.lanbetor.music.dialogs;

public interface ItemPickCallback {
	void onItemPicked(int pagerIndex, String itemName, long itemId);
}
