/*
 * Fills a rounded rectangle covering the bounds with a bitmap, through a BitmapShader whose local
 * matrix maps the bitmap's pixels onto those bounds. onBoundsChange records the bounds and
 * recomputes the matrix, and applyStyle builds the shader and computes the matrix as well. Either
 * order of setting bounds and styling therefore ends with the art fitted. Until applyStyle runs,
 * draw fills the rounded shape with the paint's own colour instead of the art.
 */
package com.lanbetor.music.widgets;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * Draws a bitmap stretched over the bounds with rounded corners. applyDefaults sets up the paint
 * and applyStyle gives it the bitmap shader; both come before the drawable is shown.
 */
public final class RoundedArtDrawable extends Drawable {

    private final Bitmap bitmap;

    private final Paint paint;

    private final RectF rect;

    private final Matrix shaderMatrix;

    /**
     * Null until applyStyle, and updateShaderMatrix does nothing while it is.
     */
    private BitmapShader shader;

    /**
     * Zero draws square corners.
     */
    private float cornerRadius;

    public RoundedArtDrawable(Bitmap bitmap) {
        this.bitmap = bitmap;
        this.paint = new Paint();
        this.rect = new RectF();
        this.shaderMatrix = new Matrix();
        this.cornerRadius = 0.0f;
    }

    /**
     * Smooth edges and filtered scaling.
     */
    public void applyDefaults() {
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setDither(true);
    }

    /**
     * Paints with the bitmap itself, so the rounded shape is filled with the art.
     */
    public void applyStyle() {
        // CLAMP repeats the edge pixels for any point outside the bitmap rather than tiling it.
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        updateShaderMatrix();
        paint.setShader(shader);
        invalidateSelf();
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        invalidateSelf();
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        rect.set(bounds);
        updateShaderMatrix();
    }

    /**
     * Scales the bitmap to the bounds.
     */
    private void updateShaderMatrix() {
        if (shader == null) {
            return;
        }
        shaderMatrix.reset();
        // A bitmap with zero width or height, or empty bounds, leaves the identity matrix and
        // avoids a division by zero.
        if (!rect.isEmpty() && bitmap.getWidth() > 0 && bitmap.getHeight() > 0) {
            // The art is stretched, not cropped: a 200x100 bitmap in bounds (10, 20, 110, 70)
            // scales by 0.5 both ways, then moves to (10, 20).
            shaderMatrix.setScale(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
            shaderMatrix.postTranslate(rect.left, rect.top);
        }
        shader.setLocalMatrix(shaderMatrix);
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getIntrinsicWidth() {
        // A wrap_content view sizes itself to the bitmap's pixels.
        return bitmap.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return bitmap.getHeight();
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // Rounded corners leave transparent pixels, so the drawable is not reported opaque.
        return PixelFormat.TRANSLUCENT;
    }
}
