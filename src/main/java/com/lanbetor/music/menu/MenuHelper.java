package com.lanbetor.music.menu;

import android.content.Context;
import android.os.Build;
import android.view.Menu;
import android.view.View;

/**
 * A helper class which takes care of the details of displaying a popup menu.
 * A concrete subclass should be chosen depending on the device's Android version.
 */
public abstract class MenuHelper {
    
    private Context context;
    
    protected MenuHelper(Context context) {
        this.context = context;
    }
    
    public abstract Menu getMenu();

    public abstract void show();

    /**
     * In the dialog variant a set callback overrides each item's own click listener. The popup
     * variant routes clicks only to the callback.
     */
    public abstract void setCallback(MenuCallback callback);
    
    /**
     * Returns an instance of MenuHelper that displays as a popup menu anchored to the given view,
     * or as a dialog below API 11.
     * 
     * @param context the context
     * @param anchor the view to anchor to
     * @return a MenuHelper instance
     */
    public static MenuHelper create(Context context, View anchor) {
        // PopupMenu needs API 11. Older devices get a dialog backed by SimpleMenu, which supports
        // only part of the Menu interface.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new PopupMenuHelper(context, anchor)
                           : new AlertDialogMenuHelper(context);
    }
    
    /**
     * Like {@link #create}, but on API 19 and above the popup menu is aligned
     * to the right of the anchor.
     *
     * @param context the context
     * @param anchor the view to anchor to
     * @return a MenuHelper instance
     */
    public static MenuHelper createWithAnchor(Context context, View anchor)
    {
        // Checked from the highest API down. API 19 and up get right gravity, 11 to 18 a default
        // popup, and older devices a dialog.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? new PopupMenuHelper(context, anchor, (byte) 0) :
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new PopupMenuHelper(context, anchor) :
                        new AlertDialogMenuHelper(context);
    }
}
