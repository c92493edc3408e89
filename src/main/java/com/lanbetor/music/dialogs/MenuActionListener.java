/*
 * Callback that receives the code of a picked menu entry.
 */
package com.lanbetor.music.dialogs;

public interface MenuActionListener {

	void onMenuItemPicked(int position);

}
