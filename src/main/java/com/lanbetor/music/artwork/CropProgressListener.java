package com.lanbetor.music.artwork;

import android.widget.TextView;

/**
 * Calls updateProgressText with the activity's cropView and the given label.
 */
final class CropProgressListener
    implements com.edmodo.cropper.a_2
{
	CropProgressListener(ArtCropperActivity activity, TextView view)
    {
        this.activity = activity;
		this.view = view;
    }

    @Override
    public final void a()
    {
        ArtCropperActivity.updateProgressText(activity.cropView, view);
    }

	final ArtCropperActivity activity;
	final TextView view;
}
