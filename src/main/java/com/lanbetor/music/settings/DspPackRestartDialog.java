/*
 * Tinted alert asking the user to confirm a restart: the positive button calls
 * MusicUtils.restartDspPack and finishes the settings activity, and the negative button only
 * cancels.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class DspPackRestartDialog extends ColoredAlertDialog {
    final LanbeTorSettingsActivity activity;

    protected DspPackRestartDialog(LanbeTorSettingsActivity activity, Context context, SkinHelper skinHelper) {
        super(context, skinHelper);
        this.activity = activity;
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        Context context = this.getContext();
        this.setMessage(context.getString(R.string.dsp_pack_restart_warning));
        this.setTitle(context.getString(R.string.dsp_pack_title));
        this.setCancelable(true);
        // -1 and -2 are DialogInterface.BUTTON_POSITIVE and BUTTON_NEGATIVE; each listener
        // receives this dialog so it can reach the activity field.
        this.setButton(-1, context.getString(R.string.dsp_pack_restart_yes), new DspRestartYesListener(this));
        this.setButton(-2, context.getString(R.string.dsp_pack_restart_no), new DspRestartNoListener(this));
        // All content is set before super.onCreate, which builds the alert from it.
        super.onCreate(savedInstanceState);
    }
}
