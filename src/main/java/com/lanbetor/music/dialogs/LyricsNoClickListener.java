/*
 * Decline button of the lyrics search prompt. With the checkbox ticked, it turns off future
 * prompts and stores always-search as false. Unticked, it only closes the dialog.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lanbetor.music.settings.PlayerSettings;

final class LyricsNoClickListener implements DialogInterface.OnClickListener {
    final LyricsSearchDialog fragment;
    final CheckBox checkBox;
    final PlayerSettings settings;

    LyricsNoClickListener(LyricsSearchDialog fragment, CheckBox checkBox,
            PlayerSettings settings) {
        this.fragment = fragment;
        this.checkBox = checkBox;
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (checkBox.isChecked()) {
            settings.disableLyricsAskSearch();
            settings.setLyricsAlwaysSearch(false);
        }
    }
}
