/*
 * Shows an update message whose single acknowledge button is the only way to close it, since
 * cancel is off on both the fragment and the builder. The arguments carry only what putPlayerColor
 * adds.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class UpdateNoticeDialog extends BaseDialogFragment {

    public static UpdateNoticeDialog newUpdateInstance(SkinHelper pc) {
        UpdateNoticeDialog dialog = new UpdateNoticeDialog();

        Bundle args = new Bundle();
        putPlayerColor(args, pc);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        Resources res = activity.getResources();

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        setCancelable(false);

        builder.setMessage(res.getString(R.string.lanbetor_update_msg))
            .setTitle(res.getString(R.string.lanbetor_update_title))
            .setCancelable(false)
            .setPositiveButton(res.getString(R.string.lanbetor_ack),
                    new UpdateAckClickListener(this));

        return builder.create();
    }
}
