/*
 * Accept button of the SD card warning: records the warning as done, closes the dialog, then opens
 * a store listing through an ACTION_VIEW intent.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.widget.Toast;

import com.lanbetor.music.R;
import com.lanbetor.music.settings.PlayerSettings;

final class SdCardPositiveClickListener implements DialogInterface.OnClickListener {
    final SdCardWarningDialog dialog;
    final PlayerSettings settings;
    final Activity activity;

    SdCardPositiveClickListener(SdCardWarningDialog dialog, PlayerSettings settings,
            Activity activity) {
        this.dialog = dialog;
        this.settings = settings;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Marked and committed first, so the warning counts as handled even if the listing fails
        // to open.
        settings.markSdcardWarningDone();
        settings.commit();
        dialog.dismiss();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.tbig.lanbetor.widgetpack"));
        // If no app handles the market scheme, a short toast reports the failure instead of
        // letting the exception escape.
        try {
            this.dialog.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Resources res = this.dialog.getResources();
            Toast.makeText(activity, res.getString(R.string.google_ps_failure), Toast.LENGTH_SHORT)
                    .show();
        }
    }
}
