/*
 * A dialog that tells the user no album information was found. newInstance stores the skin's
 * player colour in the arguments through BaseDialogFragment.putPlayerColor. Its single button
 * finishes the hosting activity through DismissFinishListener, instead of only closing the dialog.
 */
package com.lanbetor.music.album;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.BaseDialogFragment;
import com.lanbetor.music.rows.SkinHelper;

public final class AlbumNotFoundDialog extends BaseDialogFragment {

    public static AlbumNotFoundDialog newInstance(SkinHelper skinHelper) {
        AlbumNotFoundDialog dialog = new AlbumNotFoundDialog();
        Bundle args = new Bundle();
        BaseDialogFragment.putPlayerColor(args, skinHelper);
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();
        Resources resources = activity.getResources();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setMessage(resources.getString(R.string.album_info_not_found)).setTitle(resources.getString(R.string.album_info_not_found_title)).setPositiveButton(resources.getString(R.string.album_info_ack), new DismissFinishListener(this, activity));

        return builder.create();
    }

}
