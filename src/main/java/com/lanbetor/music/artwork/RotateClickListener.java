/*
 * Passes each click on its view to the activity's crop view, which calls rotateImage once per
 * click.
 */
package com.lanbetor.music.artwork;

import android.view.View;

final class RotateClickListener
    implements android.view.View.OnClickListener
{

	RotateClickListener(ArtCropperActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        // Each click passes 90 to cropView.rotateImage.
        activity.cropView.rotateImage(90);
    }
    
    final ArtCropperActivity activity;
}
