package com.lanbetor.music.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The surface of the video player (R.id.surface_view): a VideoView that either keeps the
 * video's aspect ratio inside the space it is given (mode 0, VideoView's own measuring) or
 * stretches the picture over all of that space (mode 1). The modes are the indexes of
 * R.array.video_scaling_options chosen in VideoScalingDialog; any other value measures as mode 0.
 * Subtitles (addSubtitleSource) and info events (setOnInfoListener) are VideoView's own.
 */
public final class StretchVideoView extends VideoView {
    private static final int SCALING_STRETCH = 1;

    private int scalingMode;

    public StretchVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Sets the mode before the video is shown; it applies from the next measure. */
    public final void setScalingMode(int mode) {
        scalingMode = mode;
    }

    /** Switches the mode of the video on screen, which is measured and laid out again. */
    public final void changeScalingMode(int mode) {
        scalingMode = mode;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (scalingMode == SCALING_STRETCH) {
            // The surface keeps the video's own buffer size, so a view of another shape stretches
            // the picture to fill it.
            setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
                    getDefaultSize(0, heightMeasureSpec));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}
