/*
 * Adapts a platform menu item to the ActionBarSherlock MenuItem interface by forwarding most
 * getters and setters to the wrapped item. Calls the platform offers only from a given API level
 * are guarded by a runtime version check and do nothing on older devices. Action providers,
 * submenus and action-view expanding are not forwarded: their getters return fixed null or false
 * values and their setters ignore the argument. Setters other than setShowAsAction return this
 * wrapper for chaining, while all state lives in the wrapped item.
 */
package com.lanbetor.music.menu;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ContextMenu;
import android.view.View;

import com.actionbarsherlock.view.ActionProvider;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.SubMenu;

public final class MenuItemWrapper implements MenuItem {

    /**
     * The only state; two wrappers around the same platform item see each other's changes.
     */
    private android.view.MenuItem mMenuItem;

    public MenuItemWrapper(android.view.MenuItem item) {
        mMenuItem = item;
    }

	@Override
	public final boolean collapseActionView() {
		// Always false: expanding is not forwarded, so there is no expanded view to collapse.
		return false;
	}

	@Override
	public final boolean expandActionView() {
		return false;
	}

	@Override
	public final ActionProvider getActionProvider() {
		return null;
	}

	@TargetApi(11)
	@Override
	public final View getActionView() {
		// Action views exist on the platform only from API 11; older devices get null.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? mMenuItem.getActionView() : null;
	}

	@Override
	public final char getAlphabeticShortcut() {
		return mMenuItem.getAlphabeticShortcut();
	}

	@Override
	public final int getGroupId() {
		return mMenuItem.getGroupId();
	}

	@Override
	public final Drawable getIcon() {
		return mMenuItem.getIcon();
	}

	@Override
	public final Intent getIntent() {
		return mMenuItem.getIntent();
	}

	@Override
	public final int getItemId() {
		return mMenuItem.getItemId();
	}

	@Override
	public final ContextMenu.ContextMenuInfo getMenuInfo() {
		return mMenuItem.getMenuInfo();
	}

	@Override
	public final char getNumericShortcut() {
		return mMenuItem.getNumericShortcut();
	}

	@Override
	public final int getOrder() {
		return mMenuItem.getOrder();
	}

	@Override
	public final SubMenu getSubMenu() {
		// Null even when the platform item has a submenu, matching hasSubMenu returning false.
		return null;
	}

	@Override
	public final CharSequence getTitle() {
		return mMenuItem.getTitle();
	}

	@Override
	public final CharSequence getTitleCondensed() {
		return mMenuItem.getTitleCondensed();
	}

	@Override
	public final boolean hasSubMenu() {
		return false;
	}

	@Override
	public final boolean isActionViewExpanded() {
		return false;
	}

	@Override
	public final boolean isCheckable() {
		return mMenuItem.isCheckable();
	}

	@Override
	public final boolean isChecked() {
		return mMenuItem.isChecked();
	}

	@Override
	public final boolean isEnabled() {
		return mMenuItem.isEnabled();
	}

	@Override
	public final boolean isVisible() {
		return mMenuItem.isVisible();
	}

	@Override
	public final MenuItem setActionProvider(ActionProvider actionProvider) {
		// The provider is dropped; getActionProvider keeps returning null.
		return this;
	}

	@Override
	public final MenuItem setActionView(int resId) {
		// Below API 11 the resource id is ignored and getActionView stays null.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mMenuItem.setActionView(resId);
		return this;
	}

	@Override
	public final MenuItem setActionView(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mMenuItem.setActionView(view);
		return this;
	}

	@Override
	public final MenuItem setAlphabeticShortcut(char aChar) {
		mMenuItem.setAlphabeticShortcut(aChar);
		return this;
	}

	@Override
	public final MenuItem setCheckable(boolean checkable) {
		mMenuItem.setCheckable(checkable);
		return this;
	}

	@Override
	public final MenuItem setChecked(boolean checked) {
		mMenuItem.setChecked(checked);
		return this;
	}

	@Override
	public final MenuItem setEnabled(boolean enabled) {
		mMenuItem.setEnabled(enabled);
		return this;
	}

	@Override
	public final MenuItem setIcon(int iconRes) {
		mMenuItem.setIcon(iconRes);
		return this;
	}

	@Override
	public final MenuItem setIcon(Drawable icon) {
		mMenuItem.setIcon(icon);
		return this;
	}

	@Override
	public final MenuItem setIntent(Intent intent) {
		mMenuItem.setIntent(intent);
		return this;
	}

	@Override
	public final MenuItem setNumericShortcut(char aChar) {
		mMenuItem.setNumericShortcut(aChar);
		return this;
	}

	@Override
	public final MenuItem setOnActionExpandListener(OnActionExpandListener listener) {
		// The listener is discarded, consistent with expandActionView never expanding.
		return this;
	}

	@Override
	public final MenuItem setOnMenuItemClickListener(
			OnMenuItemClickListener listener) {
		// The platform item gets a forwarder that wraps the clicked item in a new MenuItemWrapper,
		// so the listener receives a different wrapper object than this one, around the same
		// platform item.
		mMenuItem.setOnMenuItemClickListener(
				new ItemClickForwarder(this, listener));
		return this;
	}

	@Override
	public final MenuItem setShortcut(char numericChar, char alphaChar) {
		mMenuItem.setShortcut(numericChar, alphaChar);
		return this;
	}

	@TargetApi(11)
	@Override
	public final void setShowAsAction(int actionEnum) {
		// On devices below API 11 this call does nothing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) mMenuItem.setShowAsAction(actionEnum);
	}

	@Override
	public final MenuItem setShowAsActionFlags(int actionEnum) {
		// Flag setting needs API 14, a higher level than setShowAsAction, so on API 11 to 13 the
		// flags are dropped while setShowAsAction still applies.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) mMenuItem.setShowAsActionFlags(actionEnum);
		return this;
	}

	@Override
	public final MenuItem setTitle(int title) {
		mMenuItem.setTitle(title);
		return this;
	}

	@Override
	public final MenuItem setTitle(CharSequence title) {
		mMenuItem.setTitle(title);
		return this;
	}

	@Override
	public final MenuItem setTitleCondensed(CharSequence title) {
		mMenuItem.setTitleCondensed(title);
		return this;
	}

	@Override
	public final MenuItem setVisible(boolean visible) {
		mMenuItem.setVisible(visible);
		return this;
	}
}
