/*
 * Cancelable confirm/cancel dialog for resetting equalizer presets. Confirm goes to
 * ResetEqPresetsConfirmListener, which disables the equalizer through the activity's prefs and
 * shows a toast. Cancel only closes the dialog.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class ResetEqPresetsDialog extends ColoredAlertDialog {
    /**
     * The confirm listener reads this activity's prefs and uses it as the toast context.
     */
    final LanbeTorSettingsActivity activity;

    protected ResetEqPresetsDialog(final LanbeTorSettingsActivity activity, final Context context,
            final SkinHelper skinHelper) {
        super(context, skinHelper);
        this.activity = activity;
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        final Context context = getContext();

        setMessage(context.getString(R.string.reset_eq_presets_msg));
        setTitle(context.getString(R.string.reset_eq_presets_title));
        setCancelable(true);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.confirm),
                new ResetEqPresetsConfirmListener(this));
        setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.cancel),
                new ResetEqPresetsCancelListener(this));

        super.onCreate(savedInstanceState);
    }
}
