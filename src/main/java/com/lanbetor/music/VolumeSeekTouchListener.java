/*
 * Touch listener for the volume seek bar. It shows a thumb image in its own window at the touch
 * point and sets the bar's progress when the bar is pressed. The popup is centred on the finger
 * horizontally and on the bar's middle vertically. Moves slide it sideways, and leaving the bar's
 * area, lifting the finger or cancelling removes it. onTouch returns false on every path, so the
 * view still handles the events itself.
 */
package com.lanbetor.music;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

final class VolumeSeekTouchListener implements View.OnTouchListener {
    /**
     * Last move coordinates, -1 until the first move; moves that repeat them are ignored.
     */
    private int lastX;
    private int lastY;
    private WindowManager.LayoutParams layoutParams;
    private Bitmap bitmap;
    final MediaPlaybackActivity activity;
    /**
     * Margin in pixels above and below the bar within which a drag still counts as on the bar.
     */
    private int edgeSlope;
    /**
     * Bottom bound of the allowed area, the view height plus edgeSlope; it is recomputed whenever
     * the popup is placed from a touch.
     */
    private int heightLimit;
    /**
     * Half the thumb bitmap's size, subtracted from the touch point when placing the popup.
     */
    private int halfWidth;
    private int halfHeight;
    private ImageView popupView;
    private WindowManager windowManager;
    private int viewWidth;

    public VolumeSeekTouchListener(MediaPlaybackActivity activity) {
        this.activity = activity;
        windowManager = (WindowManager)activity.getSystemService("window");
        bitmap = activity.themeHelper.getSeekbarTouchBitmap();
        halfWidth = bitmap.getWidth() / 2;
        halfHeight = bitmap.getHeight() / 2;
        edgeSlope = activity.getResources().getDimensionPixelSize(R.dimen.volume_edge_slope);
        lastX = -1;
        lastY = -1;
    }

    /**
     * Does nothing when no popup is showing. Otherwise it removes the view from the window manager
     * and clears its image before dropping the reference.
     */
    private void hidePopup() {
        if (popupView != null) {
            popupView.setVisibility(View.GONE);
            windowManager.removeView(popupView);
            popupView.setImageDrawable(null);
            popupView = null;
        }
    }

    private void showPopup(int rawX, int rawY) {
        // Any earlier popup is removed first, so at most one popup window exists.
        hidePopup();
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = 51;
        // With a 40-pixel-wide bitmap and raw x 300, x becomes 280.
        layoutParams.x = rawX - halfWidth;
        layoutParams.y = rawY - halfHeight;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.flags = 920;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        layoutParams.windowAnimations = 0;
        popupView = new ImageView(activity);
        popupView.setScaleType(ImageView.ScaleType.CENTER);
        popupView.setImageBitmap(bitmap);
        windowManager.addView(popupView, layoutParams);
    }

    @Override
    public final boolean onTouch(View view, MotionEvent event) {
        boolean showing = false;
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            int rawX = (int)event.getRawX();
            int rawY = (int)event.getRawY();
            int localX = (int)event.getX();
            int localY = (int)event.getY();
            // Converts the touch to a screen y at the bar's middle: raw y minus local y is the
            // view's top on screen, plus half its height. A top of 800 and a height of 60 give
            // 830.
            localY = rawY - localY + view.getHeight() / 2;
            viewWidth = view.getWidth();
            heightLimit = view.getHeight() + edgeSlope;
            showPopup(rawX, localY);
            // Touch x over the width, scaled to 0..10000 by integer division: x 150 on a 600-wide
            // bar gives 2500.
            activity.volumeSeekBar.setProgress(localX * 10000 / viewWidth);
        } else if (action == MotionEvent.ACTION_MOVE) {
            int localX = (int)event.getX();
            int localY = (int)event.getY();
            if (localX != lastX || localY != lastY) {
                lastX = localX;
                lastY = localY;
                // Outside the bar, widened by edgeSlope above and below, or past its left or right
                // edge, the popup is removed and the event is not handled further.
                if (localY < -edgeSlope || localY > heightLimit || localX < 0 || localX >= viewWidth) {
                    hidePopup();
                    return false;
                }

                if (popupView != null) {
                    showing = true;
                }

                // No popup here means an earlier move left the bar, so the popup is placed again
                // as on a press, but the progress is not set.
                if (!showing) {
                    int rawX = (int)event.getRawX();
                    int rawY = (int)event.getRawY();
                    localY = rawY - localY + view.getHeight() / 2;
                    viewWidth = view.getWidth();
                    heightLimit = view.getHeight() + edgeSlope;
                    showPopup(rawX, localY);
                } else {
                    int rawX = (int)event.getRawX();
                    // Only x follows the finger, and y stays at the bar's middle.
                    if (popupView != null) {
                        layoutParams.x = rawX - halfWidth;
                        windowManager.updateViewLayout(popupView, layoutParams);
                    }
                }
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            hidePopup();
        }

        return false;
    }
}
