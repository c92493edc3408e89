/*
 * Cancelable dialog that asks the user to grant write access. The positive button opens the system
 * folder picker through GrantWritePermissionListener. The negative button only cancels.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class GrantWritePermissionDialog extends ColoredAlertDialog {

    protected GrantWritePermissionDialog(final Context context, final SkinHelper skinHelper) {
        super(context, skinHelper);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        final Context context = getContext();

        setMessage(context.getString(R.string.grant_write_permission_popup_msg));
        setTitle(context.getString(R.string.grant_write_permission_popup_title));
        setCancelable(true);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.grant_write_permission_grant),
                new GrantWritePermissionListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.grant_write_permission_cancel),
                new GrantWritePermissionCancelListener(this));

        // Message, title and buttons are set before super.onCreate, where AlertDialog builds its
        // layout from them.
        super.onCreate(savedInstanceState);
    }
}
