/*
 * Lets a seek bar set the horizontal part of the crop window's aspect ratio, pairs it with the
 * activity's current vertical value, and shows the value in a label.
 */
package com.lanbetor.music.artwork;

import android.widget.SeekBar;
import android.widget.TextView;

final class WidthSeekListener
    implements android.widget.SeekBar.OnSeekBarChangeListener
{

	WidthSeekListener(ArtCropperActivity activity, TextView valueText)
    {
        this.activity = activity;
        this.valueText = valueText;
    }

    @Override
    public final void onProgressChanged(SeekBar seekbar, int i, boolean flag)
    {
        try
        {
            // aspectRatioX is stored before the call, so it keeps the new value even if
            // cropView.setAspectRatio throws.
            activity.aspectRatioX = i;
            activity.cropView.setAspectRatio(i, activity.aspectRatioY);
            // The label changes only after setAspectRatio returns, so a value rejected with
            // IllegalArgumentException leaves the old text; a value of 3 shows as " 3".
            valueText.setText((new StringBuilder(" ")).append(i).toString());
        }
        catch(IllegalArgumentException illegalargumentexception) { }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekbar)
    {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekbar)
    {
    }
    
    final ArtCropperActivity activity;
    final TextView valueText;
}
