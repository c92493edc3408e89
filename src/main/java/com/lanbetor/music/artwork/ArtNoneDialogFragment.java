/*
 * Builds an alert saying no artwork was found and ends the host activity when the user
 * acknowledges it. newInstance stores the source code, album id, album, artist and folder in the
 * fragment arguments. onCreateDialog reads them back to choose one message.
 */
package com.lanbetor.music.artwork;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;

import com.lanbetor.music.R;
import com.lanbetor.music.dialogs.BaseDialogFragment;
import com.lanbetor.music.rows.SkinHelper;

public final class ArtNoneDialogFragment extends BaseDialogFragment {

   /**
    * putPlayerColor writes the skin's colour into the same argument bundle.
    */
   public static ArtNoneDialogFragment newInstance(SkinHelper skin, int source, long albumId, String album, String artist, String albumFolder) {
      ArtNoneDialogFragment fragment = new ArtNoneDialogFragment();
      Bundle args = new Bundle();
      args.putInt("source", source);
      args.putLong("albumid", albumId);
      args.putString("album", album);
      args.putString("artist", artist);
      args.putString("albumfolder", albumFolder);
      putPlayerColor(args, skin);
      fragment.setArguments(args);
      return fragment;
   }

   public final Dialog onCreateDialog(Bundle savedInstanceState) {
      Activity activity = this.getActivity();
      Resources resources = activity.getResources();
      Bundle args = this.getArguments();
      int source = args.getInt("source");
      // Defaults to -1 when the key is absent, and -1 is the value that means no album.
      long albumId = args.getLong("albumid", -1L);
      String album = args.getString("album");
      String artist = args.getString("artist");
      String albumFolder = args.getString("albumfolder");
      String message = null;
      AlertDialog.Builder builder = new AlertDialog.Builder(activity);
      // Checks run in order: source 25421 uses the folder message, then any album id other than -1
      // uses the album message, then sources 15421 and 35421 use the two artist messages. If
      // nothing matches, message stays null and the dialog shows only a title and button.
      if(source == 25421) {
         message = String.format(resources.getString(R.string.album_folder_artwork_none_msg), new Object[]{albumFolder});
      } else if(albumId != -1L) {
         message = String.format(resources.getString(R.string.album_embedded_artwork_none_msg), new Object[]{album});
      } else if(source == 15421) {
         message = String.format(resources.getString(R.string.artist_embedded_artwork_none_msg), new Object[]{artist});
      } else if(source == 35421) {
         message = String.format(resources.getString(R.string.artist_cached_artwork_none_msg), new Object[]{artist});
      }

      // The button's listener finishes the whole activity, not just the dialog.
      builder.setMessage(message).setTitle(resources.getString(R.string.artwork_none_title)).setPositiveButton(resources.getString(R.string.technical_error_ack), new ArtNoneDismissListener(this, activity));
      return builder.create();
   }
}
