/*
 * Turns a tap on a dialog row into a menu selection. The helper's callback wins when set;
 * otherwise the tapped item's own click listener runs, and with neither nothing happens.
 */
package com.lanbetor.music.menu;

import android.content.DialogInterface;

import java.util.List;

final class DialogClickListener implements DialogInterface.OnClickListener {
    
    final AlertDialogMenuHelper owner;
    
    final List menuItems;
    
    DialogClickListener(AlertDialogMenuHelper helper, List menuItems) {
        owner = helper;
        this.menuItems = menuItems;
    }

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The cast holds because the list comes from SimpleMenu, which stores only SimpleMenuItem
		// objects.
		SimpleMenuItem menuItem = (SimpleMenuItem) menuItems.get(which);
        if (owner.callback == null && menuItem.clickListener != null) {
            menuItem.clickListener.onMenuItemClick(menuItem);
        }
        else if (owner.callback != null) {
        	owner.callback.onMenuItemSelected(menuItem);
        }
	}
}
