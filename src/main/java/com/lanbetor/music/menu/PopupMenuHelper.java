/*
 * Shows a menu as a platform PopupMenu anchored to a view; callers fill the menu from getMenu, set
 * a callback, then call show.
 */
package com.lanbetor.music.menu;

import android.annotation.TargetApi;
import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.PopupMenu;

/**
 * A {@link MenuHelper} which uses an Android popup menu for displaying the menu.
 */
final class PopupMenuHelper extends MenuHelper {
    
    private PopupMenu popupMenu;

    @TargetApi(11)
    public PopupMenuHelper(Context context, View anchor) {
        super(context);
        popupMenu = new PopupMenu(context, anchor);
    }
    
    /**
     * The byte's value is never read; it only selects this overload, which right-aligns the popup
     * to the anchor through the API 19 constructor.
     */
    @TargetApi(19)
    public PopupMenuHelper(Context context, View anchor, byte dummy) {
        super(context);
        popupMenu = new PopupMenu(context, anchor, Gravity.RIGHT);
    }

	@Override
	public final Menu getMenu() {
		return popupMenu.getMenu();
	}

	@Override
	public final void setCallback(MenuCallback callback) {
        // Each call replaces the previous listener on the popup.
        popupMenu.setOnMenuItemClickListener(new PopupClickListener(this, callback));
	}

	@Override
	public final void show() {
		popupMenu.show();
	}
}
