/*
 * Holds menu items in an ordered list for the dialog-based menu, which reads them back through
 * getItems when showing. Adding creates SimpleMenuItem objects whose order is their list position,
 * and findItem scans the list from the front. Operations with no list equivalent, such as
 * submenus, groups, shortcuts and close, throw UnsupportedOperationException.
 */
package com.lanbetor.music.menu;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link Menu} implementation based on a list of {@link MenuItem}s.
 */
final class SimpleMenu implements Menu {
    
    /**
     * Package-visible so SimpleMenuItem.getOrder can find its own index; add puts only
     * SimpleMenuItem objects here.
     */
    List items = new ArrayList();
    Context context;
    
    public SimpleMenu(Context context) {
        this.context = context;
    }
    
    /**
     * Returns the live list itself, so changes made through it affect the menu.
     */
    public final List getItems() {
        return items;
    }

	@Override
	public final MenuItem add(int groupId) {
		// The argument is used as the title string resource; group and item ids become -1 and the
		// item is appended.
		return add(-1, -1, 0, context.getString(groupId));
	}

	@Override
	public final MenuItem add(int groupId, int itemId, int order, int titleRes) {
		return add(groupId, itemId, order, context.getString(titleRes));
	}

	@Override
	public final MenuItem add(int groupId, int itemId, int order, CharSequence title) {
		SimpleMenuItem item = new SimpleMenuItem(this, itemId, title);
        // Order counts from 1 and becomes index order-1, while 0 means append; groupId is ignored.
        // With 2 items, order 0 becomes 3 and inserts at index 2, the end, and order 1 inserts at
        // the front. An order above size+1 or below 0 makes List.add throw
        // IndexOutOfBoundsException.
        if (order == 0) order = items.size()+1;
        items.add(order-1, item);
        return item;
	}

	@Override
	public final MenuItem add(CharSequence title) {
		return add(-1, -1, 0, title);
	}

	@Override
	public final int addIntentOptions(int groupId, int itemId, int order, ComponentName caller, Intent[] specifics, Intent intent, int flags, MenuItem[] outSpecificItems) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final SubMenu addSubMenu(int groupId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final SubMenu addSubMenu(int groupId, int itemId, int order, int titleRes) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final SubMenu addSubMenu(int groupId, int itemId, int order, CharSequence title) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final SubMenu addSubMenu(CharSequence title) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void clear() {
		items.clear();
	}

	@Override
	public final void close() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final MenuItem findItem(int id) {
        // Returns the first match, so with duplicate ids later items are never found; items added
        // without an id all share -1.
        for (MenuItem item : (List<MenuItem>) items) if (item.getItemId() == id) return item;
        return null;
	}

	@Override
	public final MenuItem getItem(int index) {
		return (MenuItem) items.get(index);
	}

	@Override
	public final boolean hasVisibleItems() {
		for (MenuItem item : (List<MenuItem>) items) if (item.isVisible()) return true;
        return false;
	}

	@Override
	public final boolean isShortcutKey(int keyCode, KeyEvent event) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean performIdentifierAction(int id, int flags) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean performShortcut(int keyCode, KeyEvent event, int flags) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void removeGroup(int groupId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void removeItem(int id) {
        // A missing id yields null, and removing null leaves the list unchanged since it holds
        // only items.
        items.remove(findItem(id));
	}

	@Override
	public final void setGroupCheckable(int group, boolean checkable, boolean exclusive) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void setGroupEnabled(int group, boolean enabled) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void setGroupVisible(int group, boolean visible) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void setQwertyMode(boolean isQwerty) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final int size() {
		return items.size();
	}

}
