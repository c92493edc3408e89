/*
 * Asks whether to search for lyrics that were not found, with a checkbox to remember the choice.
 * The yes listener may store always-search as true, then calls onLyricsSearchConfirmed on the
 * target fragment or host activity. The no listener may store the opposite preference and calls
 * nothing. Both listeners share one PlayerSettings instance and the same checkbox view.
 */
package com.lanbetor.music.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;

import com.lanbetor.music.R;
import com.lanbetor.music.rows.SkinHelper;
import com.lanbetor.music.settings.PlayerSettings;

public final class LyricsSearchDialog extends BaseDialogFragment {

    public static LyricsSearchDialog newLyricsInstance(SkinHelper pc) {
        LyricsSearchDialog dialog = new LyricsSearchDialog();

        Bundle args = new Bundle();
        putPlayerColor(args, pc);
        dialog.setArguments(args);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Activity activity = getActivity();

        // The target fragment is preferred. Otherwise the activity must implement
        // LyricsChoiceListener, or the cast throws.
        LyricsChoiceListener listener = (LyricsChoiceListener) getTargetFragment();
        if (listener == null) {
            listener = (LyricsChoiceListener) activity;
        }

        Resources res = activity.getResources();

        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.lyrics_get_dialog, null);

        PlayerSettings settings = PlayerSettings.create(activity, true);
        String source = settings.getLyricsSource(false);
        // Calling equals on the literal also copes with a null source, which likewise hides the
        // view.
        if (!"musixmatch".equals(source)) {
            // If we're not showing Musixmatch lyrics, we don't need the powered-by view.
            view.findViewById(R.id.poweredby).setVisibility(View.GONE);
        }

        CheckBox check = (CheckBox) view.findViewById(R.id.lyrics_search_always);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Cancel is off on the fragment and the builder, so only a button closes the prompt and
        // the checkbox is always read.
        setCancelable(false);

        builder.setTitle(res.getString(R.string.lyrics_not_found_title))
            .setCancelable(false)
            .setPositiveButton(res.getString(R.string.lyrics_yes),
                    new LyricsYesClickListener(this, check, settings, listener))
            .setNegativeButton(res.getString(R.string.lyrics_no),
                    new LyricsNoClickListener(this, check, settings));
        builder.setView(view);

        return builder.create();
    }
}
