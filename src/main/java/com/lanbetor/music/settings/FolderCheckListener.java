/*
 * Copies a check box's state into the folder preference's checked flag and enables that
 * preference's button only while the box is checked.
 */
package com.lanbetor.music.settings;

import android.widget.CompoundButton;

final class FolderCheckListener implements CompoundButton.OnCheckedChangeListener
{
    final MusicFolderPreference folderPreference;

    FolderCheckListener(MusicFolderPreference musicFolderPreference)
    {
        folderPreference = musicFolderPreference;
    }

    public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
    {
        folderPreference.checked = isChecked;
        // The stored flag is read back, so the button follows exactly what was saved.
        if(folderPreference.checked)
        {
            folderPreference.button.setEnabled(true);
            return;
        } else
        {
            folderPreference.button.setEnabled(false);
            return;
        }
    }
}
