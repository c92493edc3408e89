/*
 * Stores one menu entry's title, shortcuts, flags and click listener in plain fields for
 * SimpleMenu. An item starts enabled and visible, unchecked and not checkable; the dialog shows
 * only items that are enabled and visible, and on a tap runs the click listener when no
 * MenuCallback is set. Features without a field here, such as action views, groups, intents and
 * submenus, throw UnsupportedOperationException, while icons are accepted and ignored. Setters
 * return this for chaining.
 */
package com.lanbetor.music.menu;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.ActionProvider;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

/**
 * A {@link MenuItem} which does nothing spectacular.
 */
public final class SimpleMenuItem implements MenuItem {
    
    /**
     * Back-reference used to resolve string resources and to compute getOrder from the item's list
     * position.
     */
    final SimpleMenu menu;
    private int itemId;
    private CharSequence title;
    /**
     * Both shortcuts hold the char 0 until set, and setShortcut throws rather than setting them
     * together.
     */
    private char alphabeticShortcut;
    private char numericShortcut;
    /**
     * Package-visible so DialogClickListener can invoke it on a dialog tap.
     */
    OnMenuItemClickListener clickListener;
    /**
     * Null until setTitleCondensed is called; the constructor does not derive it from the title.
     */
    private CharSequence titleCondensed;
    private boolean enabled;
    private boolean visible;
    private boolean checkable;
    private boolean checked;
    
    public SimpleMenuItem(SimpleMenu menu, int itemId, CharSequence title) {
        this.menu = menu;
        this.itemId = itemId;
        this.title = title;
        enabled = true;
        visible = true;
    }

	@Override
	public final boolean collapseActionView() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean expandActionView() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final ActionProvider getActionProvider() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final View getActionView() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final char getAlphabeticShortcut() {
		return alphabeticShortcut;
	}

	@Override
	public final int getGroupId() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final Drawable getIcon() {
		// Icons are never stored, so this is null even after setIcon.
		return null;
	}

	@Override
	public final Intent getIntent() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final int getItemId() {
		return itemId;
	}

	@Override
	public final ContextMenu.ContextMenuInfo getMenuInfo() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final char getNumericShortcut() {
		return numericShortcut;
	}

	@Override
	public final int getOrder() {
		// Derived from the current list index, so it shifts when items are inserted before this
		// one or removed, and is -1 once this item has been removed.
		return menu.items.indexOf(this);
	}

	@Override
	public final SubMenu getSubMenu() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final CharSequence getTitle() {
		return title;
	}

	@Override
	public final CharSequence getTitleCondensed() {
		return titleCondensed;
	}

	@Override
	public final boolean hasSubMenu() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean isActionViewExpanded() {
		throw new UnsupportedOperationException();
	}

	@Override
	public final boolean isCheckable() {
		return checkable;
	}

	@Override
	public final boolean isChecked() {
		return checked;
	}

	@Override
	public final boolean isEnabled() {
		return enabled;
	}

	@Override
	public final boolean isVisible() {
		return visible;
	}

	@Override
	public final MenuItem setActionProvider(ActionProvider actionProvider) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final MenuItem setActionView(int resId) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final MenuItem setActionView(View view) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final MenuItem setAlphabeticShortcut(char aChar) {
		alphabeticShortcut = aChar;
        return this;
	}

	@Override
	public final MenuItem setCheckable(boolean checkable) {
		this.checkable = checkable;
        return this;
	}

	@Override
	public final MenuItem setChecked(boolean checked) {
		this.checked = checked;
        return this;
	}

	@Override
	public final MenuItem setEnabled(boolean enabled) {
		this.enabled = enabled;
        return this;
	}

	@Override
	public final MenuItem setIcon(int iconRes) {
		return this;
	}

	@Override
	public final MenuItem setIcon(Drawable icon) {
		return this;
	}

	@Override
	public final MenuItem setIntent(Intent intent) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final MenuItem setNumericShortcut(char aChar) {
		numericShortcut = aChar;
        return this;
	}

	@Override
	public final MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final MenuItem setOnMenuItemClickListener(OnMenuItemClickListener clickListener) {
		// Replaces any earlier listener; null clears it, after which a dialog tap with no callback
		// does nothing.
		this.clickListener = clickListener;
        return this;
	}

	@Override
	public final MenuItem setShortcut(char numericChar, char alphaChar) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final void setShowAsAction(int actionEnum) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final MenuItem setShowAsActionFlags(int actionEnum) {
		throw new UnsupportedOperationException();
	}

	@Override
	public final MenuItem setTitle(int title) {
        // The resource id is resolved right away through the menu's Context, and only the
        // resulting string is kept.
        this.title = menu.context.getString(title);
        return this;
	}

	@Override
	public final MenuItem setTitle(CharSequence title) {
		this.title = title;
        return this;
	}

	@Override
	public final MenuItem setTitleCondensed(CharSequence title) {
        titleCondensed = title;
        return this;
	}

	@Override
	public final MenuItem setVisible(boolean visible) {
		this.visible = visible;
        return this;
	}
    
    @Override
    public final String toString() {
        // The title's text, so an item prints as its label.
        return title.toString();
    }
}
