/*
 * AlertDialog base whose show() recolours the framework title text and title divider with the skin
 * colour read once in the constructor; the dialogs in this package set their content in onCreate
 * and inherit this tinting.
 */
package com.lanbetor.music.settings;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.view.View;
import android.widget.TextView;

import com.lanbetor.music.rows.SkinHelper;

public class ColoredAlertDialog extends AlertDialog {
    private int titleColor;

    public ColoredAlertDialog(Context context, SkinHelper skinHelper) {
        super(context);
        this.titleColor = skinHelper.getLanbeTorColor();
    }

    @Override
    public void show() {
        // The framework title views exist only after the dialog is shown, so the lookups must come
        // after super.show().
        super.show();
        if(Build.VERSION.SDK_INT >= 14) {
            Resources resources = this.getContext().getResources();
            TextView title = ((TextView)this.findViewById(resources.getIdentifier("alertTitle", "id", "android")));
            // The ids are resolved by name at runtime, so either view may be missing; each is
            // tinted only when it is found.
            if(title != null) {
                title.setTextColor(this.titleColor);
            }

            View divider = this.findViewById(resources.getIdentifier("titleDivider", "id", "android"));
            if(divider != null) {
                divider.setBackgroundColor(this.titleColor);
            }
        }
    }
}
