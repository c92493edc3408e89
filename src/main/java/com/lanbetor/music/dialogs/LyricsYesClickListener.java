/*
 * Accept button of the lyrics prompt: with the checkbox ticked, it turns off future prompts and
 * stores always-search as true. It then confirms the search to the listener.
 */
package com.lanbetor.music.dialogs;

import android.content.DialogInterface;
import android.widget.CheckBox;

import com.lanbetor.music.settings.PlayerSettings;

final class LyricsYesClickListener implements DialogInterface.OnClickListener {
    final LyricsSearchDialog fragment;
    final CheckBox checkBox;
    final PlayerSettings settings;
    final LyricsChoiceListener listener;

    LyricsYesClickListener(LyricsSearchDialog fragment, CheckBox checkBox,
            PlayerSettings settings, LyricsChoiceListener listener) {
        this.fragment = fragment;
        this.checkBox = checkBox;
        this.settings = settings;
        this.listener = listener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        if (checkBox.isChecked()) {
            settings.disableLyricsAskSearch();
            settings.setLyricsAlwaysSearch(true);
        }
        // Called whether or not the checkbox is ticked, and only after the dialog is dismissed.
        listener.onLyricsSearchConfirmed();
    }
}
