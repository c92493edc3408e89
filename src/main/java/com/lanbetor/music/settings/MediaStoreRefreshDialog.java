/*
 * Cancelable notice about refreshing the media store, with one OK button whose listener only
 * closes it. Nothing here starts a refresh.
 */
package com.lanbetor.music.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;

public final class MediaStoreRefreshDialog extends ColoredAlertDialog {

    protected MediaStoreRefreshDialog(final Context context, final SkinHelper skinHelper) {
        super(context, skinHelper);
    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        final Context context = getContext();

        setMessage(context.getString(R.string.trigger_refresh_mediastore_msg));
        setTitle(context.getString(R.string.trigger_refresh_mediastore_title));
        setCancelable(true);
        setButton(DialogInterface.BUTTON_POSITIVE,
                context.getString(R.string.trigger_refresh_mediastore_ok),
                new MediaStoreRefreshDismissListener(this));

        super.onCreate(savedInstanceState);
    }
}
