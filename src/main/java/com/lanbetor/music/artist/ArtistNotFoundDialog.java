/*
 * Dialog fragment that tells the user no artist information was found, built from string resources
 * with a title, a message and one acknowledge button. Pressing the button and cancelling the
 * dialog both finish the hosting activity, through ArtistNotFoundClickListener and
 * ArtistNotFoundCancelListener. newInstance stores the player colour from SkinHelper in the
 * arguments through putPlayerColor.
 */
package com.lanbetor.music.artist;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.BaseDialogFragment;
import com.lanbetor.music.rows.SkinHelper;

public final class ArtistNotFoundDialog extends BaseDialogFragment {
   public static ArtistNotFoundDialog newInstance(SkinHelper skin) {
      ArtistNotFoundDialog dialog = new ArtistNotFoundDialog();
      Bundle args = new Bundle();
      putPlayerColor(args, skin);
      dialog.setArguments(args);
      return dialog;
   }

   @Override
   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      // The listeners capture the activity the dialog is attached to at the time the dialog is
      // created.
      Activity activity = this.getActivity();
      Resources resources = activity.getResources();
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      String message = resources.getString(R.string.artist_info_not_found);
      AlertDialog.Builder withMessage = builder.setMessage(message);
      String title = resources.getString(R.string.artist_info_not_found_title);
      AlertDialog.Builder withTitle = withMessage.setTitle(title);
      String ack = resources.getString(R.string.artist_info_ack);
      // Each AlertDialog.Builder setter returns the same builder, so every chained variable refers
      // to the builder that create() uses.
      AlertDialog.Builder withButton = withTitle.setPositiveButton(ack, new ArtistNotFoundClickListener(this, activity));
      ArtistNotFoundCancelListener cancelListener = new ArtistNotFoundCancelListener(this, activity);
      withButton.setOnCancelListener(cancelListener);
      return builder.create();
   }
}
