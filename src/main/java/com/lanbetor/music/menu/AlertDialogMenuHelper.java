/*
 * Shows a menu as a list dialog, the helper MenuHelper.create picks below API 11. Callers fill the
 * SimpleMenu from getMenu, may set a callback, then call show. show builds a dialog from the
 * enabled, visible items and routes each tap through DialogClickListener.
 */
package com.lanbetor.music.menu;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import java.util.ArrayList;
import java.util.List;

/**
 * A {@link MenuHelper} which uses an Android dialog box for displaying the menu.
 */
final class AlertDialogMenuHelper extends MenuHelper {
    
    private SimpleMenu menu;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog dialog;
    /**
     * Package-visible so DialogClickListener reads it at tap time; a callback set after show still
     * receives the next tap.
     */
    MenuCallback callback;

    public AlertDialogMenuHelper(Context context) {
        super(context);
        menu = new SimpleMenu(context);
        dialogBuilder = new AlertDialog.Builder(context);
    }

	@Override
	public final Menu getMenu() {
		return menu;
	}

	@Override
	public final void setCallback(MenuCallback callback) {
        this.callback = callback;
	}

	@Override
	public final void show() {
		List items = menu.getItems();
        List titles = new ArrayList();
        // Kept parallel to titles, so the dialog's tapped index maps to the same item; with items
        // A, hidden B and C, index 1 means C.
        List menuItems = new ArrayList();
        for (MenuItem item : (List<MenuItem>) items) {
            if (item.isEnabled() && item.isVisible()) {
                titles.add(item.getTitle());
                menuItems.add(item);
            }
        }
        // The shared builder gets the current items on each show, so items changed between shows
        // appear in the next dialog.
        dialogBuilder.setItems((CharSequence[]) titles.toArray(new CharSequence[titles.size()]),
                               new DialogClickListener(this, menuItems));
        dialog = dialogBuilder.create();
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
	}
}
