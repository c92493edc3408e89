/*
 * Shows a skin warning that cannot be cancelled. The acknowledge button only closes it, and the
 * legacy button opens a store listing. Neither button writes a setting.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class SkinWarningDialog extends BaseDialogFragment {

    public static SkinWarningDialog newSkinWarningInstance(SkinHelper pc) {
        SkinWarningDialog dialog = new SkinWarningDialog();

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
        // Cancel is off on the fragment and the builder, so only the two buttons close it.
        setCancelable(false);

        builder.setMessage(res.getString(R.string.skin_warning_msg))
            .setTitle(res.getString(R.string.skin_warning_title))
            .setCancelable(false)
            .setPositiveButton(res.getString(R.string.lanbetor_ack),
                    new SkinAckClickListener(this))
            .setNegativeButton(res.getString(R.string.lanbetor_legacy),
                    new SkinLegacyClickListener(this, activity));

        return builder.create();
    }
}
