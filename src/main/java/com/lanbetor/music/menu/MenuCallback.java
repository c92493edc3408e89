/*
 * Receives the item picked from a menu shown by a MenuHelper.
 */
package com.lanbetor.music.menu;

import android.view.MenuItem;

public interface MenuCallback {
    public boolean onMenuItemSelected(MenuItem item);
}
