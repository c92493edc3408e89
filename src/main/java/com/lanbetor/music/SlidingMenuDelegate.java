/*
 * Wraps SlidingMenuAdapter in the library's swipe-with-undo adapter, which gets the dismiss
 * callback. It forwards edit mode, selection, toggling and reloading to the wrapped adapter. It
 * also reads rows back from it to report the selected position, a row's key and a favorite's
 * target id.
 */
package com.lanbetor.music;

import android.content.Context;

import com.nhaarman.listviewanimations.itemmanipulation.DynamicListView;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.undo.SimpleSwipeUndoAdapter;
import com.nhaarman.listviewanimations.itemmanipulation.swipedismiss.OnDismissCallback;

public final class SlidingMenuDelegate extends SimpleSwipeUndoAdapter {
    /**
     * The same adapter handed to super; menu actions call it directly rather than going through
     * the wrapper.
     */
    private SlidingMenuAdapter menuAdapter;
    
    public SlidingMenuDelegate(SlidingMenuAdapter dataAdapter, Context appContext, OnDismissCallback callback) {
        super(dataAdapter, appContext, callback);
        
        this.menuAdapter = dataAdapter;
    }

    public final void setListView(DynamicListView listView) {
        menuAdapter.setListView(listView);
    }

    public final void setEditMode(boolean editMode) {
        menuAdapter.setEditMode(editMode);
    }
    
    public final void selectMenuItem(int position) {
        menuAdapter.selectItem(position);
    }
    
    public final void toggleMenuItem(int position) {
        menuAdapter.toggleItem(position);
    }

    public final void reloadMenuItems() {
        menuAdapter.reloadBrowserItems();
    }
    
    public final void selectMenuItemById(int id) {
        menuAdapter.selectById(id);
    }
    
    public final int getFavoriteCount() {
        return menuAdapter.getFavoriteCount();
    }

    /**
     * Returns the position of the selected row, or -1 when no row is selected.
     */
    public final int getCurrentPosition() {
        // Scans from the top; selectItem leaves at most one row marked, so the first hit is that
        // row.
        int count = menuAdapter.getCount();
        for (int i = 0; i < count; i += 1) {
            if (((ListItem) menuAdapter.getItem(i)).isSelected()) {
                return i;
            }
        }
        return -1;
    }
    
    /**
     * Returns the row's getBrowserId value. For browser rows, selectMenuItemById matches against this
     * same value.
     */
    public final int getItemKey(int position) {
        return ((ListItem) menuAdapter.getItem(position)).getBrowserId();
    }
    
    /**
     * Returns the cached favorite's target id for a favorite row, and -1 for browser and header
     * rows.
     */
    public final int getFavoriteId(int position) {
        int id;

        ListItem item = (ListItem) menuAdapter.getItem(position);

        if (item.getType() == ItemType.FAVORITES_ITEM) {
            id = ((FavoritesItem) item).getSource().getTargetId();
        } else {
            id = -1;
        }

        return id;
    }
}
