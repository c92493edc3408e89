/*
 * Bridges a platform item click to an ActionBarSherlock listener, handing it a new MenuItemWrapper
 * around the clicked item and returning the listener's result as the handled flag.
 */
package com.lanbetor.music.menu;

import android.view.MenuItem;

final class ItemClickForwarder implements MenuItem.OnMenuItemClickListener {
    
    final MenuItemWrapper menuItem;
    
    final com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener listener;
    
    ItemClickForwarder(MenuItemWrapper menuItem, com.actionbarsherlock.view.MenuItem.OnMenuItemClickListener listener) {
        this.menuItem = menuItem;
        this.listener = listener;
    }

    @Override
    public final boolean onMenuItemClick(MenuItem item) {
        return listener.onMenuItemClick(new MenuItemWrapper(item));
    }
}
