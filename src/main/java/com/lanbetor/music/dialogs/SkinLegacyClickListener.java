/*
 * Legacy button of the skin warning: opens a store listing through an ACTION_VIEW intent. It shows
 * a toast if no app can handle the intent, and closes the dialog in both cases.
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

final class SkinLegacyClickListener implements DialogInterface.OnClickListener {
    final SkinWarningDialog dialog;
    final Activity activity;

    SkinLegacyClickListener(SkinWarningDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("market://details?id=com.tbig.playerprolegacy"));
        try {
            // Launched from the fragment. The catch turns a missing handler into a toast, and
            // dismiss below runs either way.
            this.dialog.startActivity(intent);
        } catch (ActivityNotFoundException exc) {
            Resources res = this.dialog.getResources();
            Toast.makeText(activity, res.getString(R.string.google_ps_failure), Toast.LENGTH_SHORT)
                    .show();
        }
        dialog.dismiss();
    }
}
