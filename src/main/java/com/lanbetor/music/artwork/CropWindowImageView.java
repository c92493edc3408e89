package com.lanbetor.music.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.edmodo.cropper.CropImageView;

/**
 * The cropper's view with a listener that is told whenever the crop window may have changed:
 * after a touch, a layout, a rotation or a new aspect ratio. Cropper 1.0.1 has no such hook.
 * The listener is told only once an image is set and laid out, since the crop window exists
 * only then.
 */
public class CropWindowImageView extends CropImageView {

    /**
     * Told after each change of the crop window.
     */
    interface CropWindowListener {
        void onCropWindowChanged();
    }

    private CropWindowListener listener;
    private boolean hasImage;
    private boolean laidOut;

    public CropWindowImageView(Context context) {
        super(context);
    }

    public CropWindowImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    final void setCropWindowListener(CropWindowListener listener) {
        this.listener = listener;
    }

    private void notifyCropWindowChanged() {
        if (listener != null && hasImage && laidOut) {
            listener.onCropWindowChanged();
        }
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        hasImage = bitmap != null;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        laidOut = true;
        notifyCropWindowChanged();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled = super.dispatchTouchEvent(event);
        notifyCropWindowChanged();
        return handled;
    }

    @Override
    public void rotateImage(int degrees) {
        super.rotateImage(degrees);
        notifyCropWindowChanged();
    }

    @Override
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        super.setAspectRatio(aspectRatioX, aspectRatioY);
        notifyCropWindowChanged();
    }

    @Override
    public void setFixedAspectRatio(boolean fixAspectRatio) {
        super.setFixedAspectRatio(fixAspectRatio);
        notifyCropWindowChanged();
    }
}
