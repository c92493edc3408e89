/*
 * Opens a row's overflow menu when its badge is tapped, filling it through the owning fragment
 * with the id the row's MenuItemClickListener holds at tap time.
 */
package com.lanbetor.music.video;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

final class MenuButtonClickListener
    implements android.view.View.OnClickListener
{
    final VideoCursorAdapter adapter;
    final MenuHelper menuHelper;
    final MenuItemClickListener actions;

    MenuButtonClickListener(VideoCursorAdapter adapter, MenuHelper menuHelper, MenuItemClickListener menuListener)
    {
        super();
        this.adapter = adapter;
        this.menuHelper = menuHelper;
        actions = menuListener;
    }

    public final void onClick(View view)
    {
        // While a selection action mode is active, the tap does nothing.
        if (adapter.owner.actionMode == null)
        {
            adapter.owner.createSelectionMenu(new MenuWrapper(menuHelper.getMenu()), true, actions.id);
            menuHelper.show();
        }
    }
}
