/*
 * Builds a warning about SD card storage that cannot be cancelled and has two buttons. Each button
 * marks the warning done in PlayerSettings and commits before closing, and the positive one also
 * tries to open a store listing. One PlayerSettings instance is shared by both listeners.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

public final class SdCardWarningDialog extends BaseDialogFragment {

    public static SdCardWarningDialog newSdCardInstance(SkinHelper pc) {
        SdCardWarningDialog dialog = new SdCardWarningDialog();

        Bundle args = new Bundle();
        putPlayerColor(args, pc);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        Resources res = activity.getResources();
        PlayerSettings settings = PlayerSettings.create(activity);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Cancel is off on the fragment and the builder, so a button must be pressed and the done
        // flag is written either way.
        setCancelable(false);

        builder.setMessage(res.getString(R.string.lanbetor_sdcard_msg))
            .setTitle(res.getString(R.string.lanbetor_sdcard_title))
            .setCancelable(false)
            .setPositiveButton(res.getString(R.string.lanbetor_sdcard_yes),
                    new SdCardPositiveClickListener(this, settings, activity))
            .setNegativeButton(res.getString(R.string.lanbetor_sdcard_no),
                    new SdCardNegativeClickListener(this, settings));
        
        return builder.create();
    }
}
