package com.lanbetor.music.video;

import android.view.View;

import com.lanbetor.music.menu.MenuHelper;
import com.lanbetor.music.menu.MenuWrapper;

/**
 * Opens a row's overflow menu, built for the id bound to that row at click time.
 */
final class MenuButtonClickListener
    implements android.view.View.OnClickListener
{
    final VideoCursorAdapter adapter;
    final MenuHelper request;
    final MenuItemClickListener actions;

    MenuButtonClickListener(VideoCursorAdapter videocursoradapter, MenuHelper menuhelper, MenuItemClickListener menuitemclicklistener)
    {
        super();
        adapter = videocursoradapter;
        request = menuhelper;
        actions = menuitemclicklistener;
    }

    public final void onClick(View view)
    {
        // Ignored while an action mode is active, so a row menu cannot open over a
        // multi-selection.
        if (adapter.owner.actionMode == null)
        {
            adapter.owner.createSelectionMenu(new MenuWrapper(request.getMenu()), true, actions.id);
            request.show();
        }
    }
}
