package com.lanbetor.music.artwork;

import android.widget.TextView;

/**
 * Calls updateCropDimensions with the activity's cropView and the given label whenever the crop
 * window changes.
 */
final class CropProgressListener
    implements CropWindowImageView.CropWindowListener
{
	CropProgressListener(ArtCropperActivity activity, TextView view)
    {
        this.activity = activity;
		this.view = view;
    }

    @Override
    public final void onCropWindowChanged()
    {
        ArtCropperActivity.updateCropDimensions(activity.cropView, view);
    }

	final ArtCropperActivity activity;
	final TextView view;
}
