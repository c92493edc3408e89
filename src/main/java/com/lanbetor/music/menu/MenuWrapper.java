/*
 * Presents a platform Menu through the ActionBarSherlock Menu interface, forwarding add, lookup,
 * removal and group operations to the wrapped menu. Every returned item is a new MenuItemWrapper
 * made on that call, so two lookups of the same item give distinct objects that share one platform
 * item, and comparing them by identity gives false. Submenus and intent options are not supported:
 * those calls add nothing and return null or 0.
 */
package com.lanbetor.music.menu;

import android.content.ComponentName;
import android.content.Intent;
import android.view.KeyEvent;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

/**
 * Wraps an old {@link android.view.Menu} as a new {@link Menu}.
 */
public final class MenuWrapper implements Menu {
    
    /**
     * The only state; every method reads or changes this menu.
     */
    private android.view.Menu mMenu;
    
    public MenuWrapper(android.view.Menu menu) {
        mMenu = menu;
    }

	@Override
	public final MenuItem add(int groupResId) {
		// The argument goes to the platform single-int add, which takes a title string resource
		// id.
		return new MenuItemWrapper(mMenu.add(groupResId));
	}

	@Override
	public final MenuItem add(int groupID, int itemId, int order, int titleRes) {
		return new MenuItemWrapper(mMenu.add(groupID, itemId, order, titleRes));
	}

	@Override
	public final MenuItem add(int groupID, int itemId, int order, CharSequence title) {
		return new MenuItemWrapper(mMenu.add(groupID, itemId, order, title));
	}

	@Override
	public final MenuItem add(CharSequence title) {
		return new MenuItemWrapper(mMenu.add(title));
	}

	@Override
	public final int addIntentOptions(int groupID, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
		// Nothing is added, and 0 is reported as the count of added items.
		return 0;
	}

	@Override
	public final SubMenu addSubMenu(int groupID) {
		// Null rather than a submenu, so callers must check the result before using it.
		return null;
	}

	@Override
	public final SubMenu addSubMenu(int groupID, int itemId, int order, int titleRes) {
		return null;
	}

	@Override
	public final SubMenu addSubMenu(int groupID, int itemId, int order, CharSequence title) {
		return null;
	}

	@Override
	public final SubMenu addSubMenu(CharSequence title) {
		return null;
	}

	@Override
	public final void clear() {
		// Clears the platform menu, so wrappers handed out earlier refer to items no longer in it.
		mMenu.clear();
	}

	@Override
	public final void close() {
		mMenu.close();
	}

	@Override
	public final MenuItem findItem(int id) {
		// A missing id yields null; a found item is wrapped afresh.
		android.view.MenuItem item = mMenu.findItem(id);
		return item == null ? null : new MenuItemWrapper(item);
	}

	@Override
	public final MenuItem getItem(int index) {
		return new MenuItemWrapper(mMenu.getItem(index));
	}

	@Override
	public final boolean hasVisibleItems() {
		return mMenu.hasVisibleItems();
	}

	@Override
	public final boolean isShortcutKey(int keyCode, KeyEvent event) {
		return mMenu.isShortcutKey(keyCode, event);
	}

	@Override
	public final boolean performIdentifierAction(int id, int flags) {
		return mMenu.performIdentifierAction(id, flags);
	}

	@Override
	public final boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		return mMenu.performShortcut(keyCode, event, flags);
	}

	@Override
	public final void removeGroup(int groupId) {
		mMenu.removeGroup(groupId);
	}

	@Override
	public final void removeItem(int id) {
		mMenu.removeItem(id);
	}

	@Override
	public final void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		mMenu.setGroupCheckable(group, checkable, exclusive);
	}

	@Override
	public final void setGroupEnabled(int group, boolean enabled) {
		mMenu.setGroupEnabled(group, enabled);
	}

	@Override
	public final void setGroupVisible(int group, boolean visible) {
		mMenu.setGroupVisible(group, visible);
	}

	@Override
	public final void setQwertyMode(boolean isQwerty) {
		mMenu.setQwertyMode(isQwerty);
	}

	@Override
	public final int size() {
		return mMenu.size();
	}
}
