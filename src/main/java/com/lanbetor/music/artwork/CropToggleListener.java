/*
 * Connects a checkable control to the activity's crop view, turning fixed aspect ratio on or off,
 * and enables the width and height seek bars only while it is on.
 */
package com.lanbetor.music.artwork;

import android.widget.CompoundButton;
import android.widget.SeekBar;

final class CropToggleListener
    implements android.widget.CompoundButton.OnCheckedChangeListener
{

	CropToggleListener(ArtCropperActivity activity, SeekBar widthSeek, SeekBar heightSeek)
    {
        this.activity = activity;
        this.widthSeek = widthSeek;
        this.heightSeek = heightSeek;
    }

    @Override
    public final void onCheckedChanged(CompoundButton compoundbutton, boolean flag)
    {
        // The checked state is passed to cropView.setFixedAspectRatio before the seek bars are
        // updated.
        activity.cropView.setFixedAspectRatio(flag);
        if(flag)
        {
            // Both bars' enabled state always equals the checked state.
            widthSeek.setEnabled(true);
            heightSeek.setEnabled(true);
        } else
        {
            widthSeek.setEnabled(false);
            heightSeek.setEnabled(false);
        }
    }
    
    final ArtCropperActivity activity;
    final SeekBar widthSeek;
    final SeekBar heightSeek;
}
