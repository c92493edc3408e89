/*
 * View click handler that dismisses the dialog given at construction; the activity reference is
 * kept but the click never uses it.
 */
package com.lanbetor.music.settings;

import android.app.Dialog;
import android.view.View;

final class DismissDialogClickListener implements View.OnClickListener {
    final LanbeTorSettingsActivity activity;
    final Dialog dialog;

    DismissDialogClickListener(LanbeTorSettingsActivity activity, Dialog dialog) {
        super();
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        this.dialog.dismiss();
    }
}
