/*
 * Tinted alert that shows a warning title and message from string resources, with one positive
 * button that cancels it; back press cancels it too.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class AvrcpSupportDialog extends ColoredAlertDialog {
    final LanbeTorSettingsActivity activity;

    protected AvrcpSupportDialog(LanbeTorSettingsActivity activity, Context context, SkinHelper skinHelper) {
        super(context, skinHelper);
        this.activity = activity;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Context context = this.getContext();
        this.setMessage(context.getString(R.string.avrcp_support_warning));
        this.setTitle(context.getString(R.string.avrcp_support_title));
        this.setCancelable(true);
        // -1 is DialogInterface.BUTTON_POSITIVE.
        this.setButton(-1, context.getString(R.string.avrcp_support_ok), new AvrcpDialogOkListener(this));
        // super.onCreate runs last so the alert is laid out with the title, message and button set
        // above.
        super.onCreate(savedInstanceState);
    }
}
