/*
 * Draws a bitmap with a faded, mirrored copy of its lower part below it, a one-pixel line between
 * the two, and optionally a shadow drawable around both. setBounds stores the rectangle, and draw
 * recomputes the layout from it on every call, first insetting by half the shadow's minimum width
 * when a shadow is used. In vertical mode the image fills the width and may be center-cropped to
 * leave room for the reflection; otherwise the image and reflection together are scaled to fit and
 * centered. The flipped, faded reflection bitmap is built once and reused until the bounds change.
 * Alpha and color filter calls are ignored, and the drawable always reports itself as translucent.
 */
package com.lanbetor.music.drawable;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.Log;

import com.lanbetor.music.R;

public final class ReflectionDrawable extends Drawable {
    /**
     * Drawn on every call, and also the source that the reflection strip is cut from.
     */
    private final Bitmap source;

    /**
     * Expressed in percent
     */
    private final int reflectionPercent;

    /**
     * When set, the image is center-cropped to fill the bounds instead of being fitted into them.
     */
    private final boolean vertical;

    /**
     * Null unless the constructor's last flag is set; drawn last, on top of the image and
     * reflection.
     */
    private Drawable shadow;

    /**
     * Half the shadow's minimum width, kept clear on every side; it stays 0 without a shadow, so
     * the image uses the full bounds.
     */
    private int shadowInset;

    /**
     * A reflectionPercent of zero or below turns off the reflection and the separator line.
     */
    public ReflectionDrawable(Resources res, Bitmap srcIn, int reflectionPercentIn,
            boolean verticalIn,
            boolean aroundIn) {
        this.source = srcIn;
        this.reflectionPercent = reflectionPercentIn;
        this.vertical = verticalIn;
        // With this flag set, the shadow drawable is loaded and its half width is reserved as the
        // inset.
        if (aroundIn) {
            shadow = res.getDrawable(R.drawable.shadow);
            shadowInset = shadow.getMinimumWidth() / 2;
        }
    }

    /**
     * Ignored; the paints in draw use fixed alpha values.
     */
    @Override
    public void setAlpha(int alpha) {
    }

    /**
     * Ignored; no color filter is applied when drawing.
     */
    @Override
    public void setColorFilter(ColorFilter cf) {
    }

    /**
     * Translucent because the reflection fades to transparent and the area outside the image is
     * left unpainted.
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * The flipped and faded strip; rebuilt whenever any of the cached edges differs from the
     * current bounds.
     */
    private Bitmap reflectionBitmap;

    /**
     * These four fields record the bounds at which reflectionBitmap was built.
     */
    private int cachedLeft;

    private int cachedTop;

    private int cachedRight;

    private int cachedBottom;

    @Override
    public void draw(Canvas canvas) {
        // Vertical mode: the image fills the inner width and is cropped when needed so that the
        // image and reflection fill the inner area.
        if (vertical) {
            // The inner area left after removing the shadow inset on both sides.
            int viewW = (right - left) - shadowInset * 2;
            int viewH = (bottom - top) - shadowInset * 2;

            // bitmap size
            int srcW = source.getWidth();
            int srcH = source.getHeight();
            // Becomes true when the image must be scaled to cover the area and center-cropped
            // instead of simply fitting the width.
            boolean mustClip = false;
            float insetPercent;
            int reflectionH;
            if (this.reflectionPercent > 0) {
                // The view's extra height beyond the width-fitted image, as a percent of the image
                // height. Example: a 200x300 view with a 100x100 source gives
                // 100*300*100/(100*200) - 100 = 50.
                insetPercent = 100.0F * viewH * srcW / (srcH * viewW) - 100.0F;
                // Below the requested percent, the requested percent is forced; above 100, it is
                // capped at 100. Either way the image no longer fits by width alone, so it is
                // cropped.
                if (insetPercent < this.reflectionPercent) {
                    mustClip = true;
                    insetPercent = (float) this.reflectionPercent;
                } else if (insetPercent > 100.0F) {
                    mustClip = true;
                    insetPercent = 100.0F;
                }
                // The reflection height in source pixels; in the example with reflectionPercent
                // 20, 50 stays in range, giving 100 * 50 / 100 = 50.
                reflectionH = (int) (srcH * insetPercent / 100.0F);
            } else {
                // With no reflection the image is scaled to cover the whole inner area and
                // cropped.
                insetPercent = 0.0F;
                mustClip = true;
                reflectionH = 0;
            }

            float s;
            if (mustClip) {
                // Covering scale for the image plus its reflection; without clipping the width
                // alone sets the scale, which is 200 / 100 = 2 in the example.
                s = Math.max(viewW / (float) srcW, viewH / (float) (srcH + reflectionH));
            } else {
                s = viewW / (float) srcW;
            }
            // The image height is capped so that at least reflectionPercent of the view is left
            // for the reflection. Example: min(100*2, 0.8*300 = 240) = 200, leaving
            // reflectionDestH = 100.
            int desH = Math.min((int) (srcH * s + 0.5F),
                    (int) ((1.0F - this.reflectionPercent / 100.0F) * viewH));
            int reflectionDestH = viewH - desH;

            Paint p = new Paint();
            p.setDither(true);
            p.setFilterBitmap(true);

            // Centered part of the source that gets shown
            int cropW = mustClip ? (int) (viewW / s) : srcW;
            // The source region shown, in source pixels and centered on both axes; without
            // clipping it is the whole bitmap.
            int cropH = mustClip ? (int) (desH / s) : srcH;
            if (mustClip) {
                // Recomputed from the destination height so the mirrored strip has the right
                // height to fill the space below the image at this scale.
                reflectionH = (int) (reflectionDestH / s);
            }
            int cropTop = (srcH - cropH) / 2;
            int cropBottom = (srcH + cropH) / 2;
            int cropLeft = (srcW - cropW) / 2;
            int cropRight = (srcW + cropW) / 2;

            Rect srcR = new Rect(cropLeft, cropTop, cropRight, cropBottom);
            int desLeft = left + shadowInset;
            int desTop = top + shadowInset;
            int desRight = right - shadowInset;
            // The image's bottom edge stops above the reflection area.
            int desBottom = bottom - reflectionDestH - shadowInset;
            Rect desR = new Rect(desLeft, desTop, desRight, desBottom);
            canvas.drawBitmap(source, srcR, desR, p);
            int separatorH = 0;
            // With reflectionPercent above 0 the clamp keeps insetPercent at least that large, so
            // only a percent of zero or below skips this block.
            if (insetPercent > 0) {
                // The separator is drawn with the paint's default black color at alpha 150, one
                // pixel high, right under the image; alpha is then restored for the reflection.
                int alpha = 150;
                p.setAlpha(alpha);
                canvas.drawRect(desLeft, desTop + desH, desRight, desTop + desH + 1, p);
                alpha = 255;
                p.setAlpha(alpha);
                Bitmap rBm;
                // The strip is rebuilt only when there is none yet or the bounds have moved or
                // changed size.
                if (reflectionBitmap == null || cachedLeft != left || cachedTop != top
                        || cachedRight != right || cachedBottom != bottom) {
                    // Create and cache the reflection bitmap
                    Matrix m = new Matrix();
                    // Flips vertically, so the strip's bottom row ends up at the top, next to the
                    // image's lower edge.
                    m.preScale(1, -1);
                    // createBitmap rejects a width or height of zero or less, so both sizes are
                    // kept at least 1.
                    if (reflectionH <= 0) {
                        reflectionH = 1;
                    }
                    // The strip comes from the bottom of the visible crop, so the mirror continues
                    // from the image's lower edge; its top is kept inside the bitmap.
                    int reflectTop = cropBottom - reflectionH;
                    if (reflectTop < 0) {
                        reflectTop = 0;
                    }
                    int reflectW = cropRight - cropLeft;
                    if (reflectW <= 0) {
                        reflectW = 1;
                    }
                    rBm = Bitmap.createBitmap(source, cropLeft, reflectTop, reflectW, reflectionH, m,
                            false);
                    // The fade needs an alpha channel, and the Canvas below needs a mutable
                    // bitmap, so other configs are copied as mutable ARGB_8888; if memory runs
                    // out, the original strip is kept and the failure logged.
                    if (rBm.getConfig() != Bitmap.Config.ARGB_8888) {
                        Bitmap tmp;
                        try {
                            tmp = rBm.copy(Bitmap.Config.ARGB_8888, true /* isMutable */);
                        } catch (OutOfMemoryError ex) {
                            tmp = rBm;
                            Log.e("ReflectionDrawable", "Failed to created ARGB_8888 bitmap");
                        }

                        // The old strip is recycled only when a copy replaced it.
                        if (rBm != tmp) {
                            rBm.recycle();
                            rBm = tmp;
                        }
                    }
                    Canvas c = new Canvas(rBm);
                    Paint fadePaint = new Paint();
                    // The gradient runs from the start color's alpha at the top to zero at the
                    // bottom. DST_IN keeps the strip's colors and multiplies its alpha by the
                    // gradient's, so the reflection fades out downward.
                    fadePaint.setShader(new LinearGradient(0, 0, 0, rBm.getHeight(), 0xC8FFFFFF, 0x00FFFFFF,
                            Shader.TileMode.CLAMP));
                    fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    c.drawRect(0, 0, rBm.getWidth(), rBm.getHeight(), fadePaint);
                    // Cached together with the bounds it was built for.
                    reflectionBitmap = rBm;
                    cachedLeft = left;
                    cachedTop = top;
                    cachedRight = right;
                    cachedBottom = bottom;
                } else {
                    rBm = reflectionBitmap;
                }
                Rect rCutRect = new Rect(0, 0, rBm.getWidth(), rBm.getHeight());
                // Placed one pixel below the image, just past the separator, and stretched to
                // reflectionDestH.
                Rect rPosRect = new Rect(desLeft, desTop + desH + 1, desRight,
                        desTop + desH + 1 + reflectionDestH);
                canvas.drawBitmap(rBm, rCutRect, rPosRect, p);
                // Counted so that the shadow also covers the separator line.
                separatorH = 1;
            }
            if (shadow != null) {
                // The image, separator and reflection grown by the inset on each side; desBottom
                // already excludes reflectionDestH, so it is added back.
                Rect r = new Rect(desLeft - shadowInset, desTop - shadowInset,
                        shadowInset + desRight, separatorH + (shadowInset + desBottom) + reflectionDestH);
                shadow.setBounds(r);
                shadow.draw(canvas);
            }
        } else {
            // Fitted mode: the image and its reflection are scaled to fit inside the inner area
            // and centered, without any cropping.
            int viewW = (right - left) - shadowInset * 2;
            int viewH = (bottom - top) - shadowInset * 2;
            // bitmap size
            int srcW = source.getWidth();
            int srcH = source.getHeight();
            int reflectionH = 0;
            float insetPercent = 0;
            float maxPercent = 100;
            if (this.reflectionPercent > 0) {
                // The same extra-height ratio as in vertical mode, but capped at 100 first and
                // then raised to reflectionPercent, so a requested percent above 100 is kept.
                insetPercent = (float) (100.0 * viewH * srcW / (srcH * viewW)) - 100;
                insetPercent = Math.min(insetPercent, maxPercent);
                if (insetPercent < this.reflectionPercent) {
                    insetPercent = (float) this.reflectionPercent;
                }
                reflectionH = (int) (srcH * insetPercent / 100.0F);
                // Kept at least 1 so that createBitmap gets a positive height.
                if (reflectionH == 0) {
                    reflectionH = 1;
                }
            }

            // Fit scale. Example: a 200x300 view with a 100x100 source and reflectionH 50 gives
            // min(2, 300/150 = 2) = 2, so desW = 200, desH = 200 and reflectionDestH = 100.
            float s = Math.min(viewW / (float) srcW, viewH / (float) (srcH + reflectionH));
            int desW = (int) (s * srcW);
            int desH = (int) (s * srcH);
            int reflectionDestH = (int) (s * reflectionH);

            Paint p = new Paint();
            p.setDither(true);
            p.setFilterBitmap(true);

            // Centers the image-and-reflection block inside the inset area; in the example, y and
            // x both equal the inset.
            int y = shadowInset + (viewH - (desH + reflectionDestH)) / 2;
            int x = shadowInset + (viewW - desW) / 2;

            Rect srcR = new Rect(0, 0, srcW, srcH);
            Rect desR = new Rect(x, y, x + desW, y + desH);
            canvas.drawBitmap(source, srcR, desR, p);
            int separatorH;
            if (insetPercent > 0) {
                int alpha = 150;
                p.setAlpha(alpha);
                canvas.drawRect(x, y + desH, x + desW, y + desH + 1, p);
                alpha = 255;
                p.setAlpha(alpha);
                Bitmap rBm;
                // The cache check, flip, ARGB_8888 conversion and fade are the same as in vertical
                // mode.
                if (reflectionBitmap == null || cachedLeft != left || cachedTop != top
                        || cachedRight != right || cachedBottom != bottom) {
                    // Create and cache the reflection bitmap
                    Matrix m = new Matrix();
                    m.preScale(1, -1);
                    // The whole width of the bottom reflectionH rows of the source, flipped.
                    rBm = Bitmap.createBitmap(source, 0, srcH - reflectionH, srcW, reflectionH,
                            m, false);
                    if (rBm.getConfig() != Bitmap.Config.ARGB_8888) {
                        Bitmap tmp;
                        try {
                            tmp = rBm.copy(Bitmap.Config.ARGB_8888, true /* isMutable */);
                        } catch (OutOfMemoryError ex) {
                            tmp = rBm;
                            Log.e("ReflectionDrawable", "Failed to created ARGB_8888 bitmap");
                        }

                        if (rBm != tmp) {
                            rBm.recycle();
                            rBm = tmp;
                        }
                    }
                    Canvas c = new Canvas(rBm);
                    Paint fadePaint = new Paint();
                    fadePaint.setShader(new LinearGradient(0, 0, 0, rBm.getHeight(), 0xC8FFFFFF, 0x00FFFFFF,
                            Shader.TileMode.CLAMP));
                    fadePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                    c.drawRect(0, 0, rBm.getWidth(), rBm.getHeight(), fadePaint);
                    reflectionBitmap = rBm;
                    cachedLeft = left;
                    cachedTop = top;
                    cachedRight = right;
                    cachedBottom = bottom;
                } else {
                    rBm = reflectionBitmap;
                }
                Rect rCutRect = new Rect(0, 0, rBm.getWidth(), rBm.getHeight());
                // Placed one pixel below the image and stretched to reflectionDestH.
                Rect rPosRect = new Rect(x, y + desH + 1, x + desW, y + desH + 1
                        + reflectionDestH);
                canvas.drawBitmap(rBm, rCutRect, rPosRect, p);
                separatorH = 1;
            } else {
                separatorH = 0;
            }
            // The shadow covers the image, separator and reflection, grown by the inset on each
            // side.
            if (shadow != null) {
                Rect r = new Rect(x - shadowInset, y - shadowInset, shadowInset + x + desW,
                        separatorH + (shadowInset + y + desH) + reflectionDestH);
                shadow.setBounds(r);
                shadow.draw(canvas);
            }
        }

    }

    /**
     * The last bounds passed to setBounds; draw computes its layout and checks the cache from
     * these.
     */
    private int left, top, right, bottom;

    /**
     * Stores the edges for draw as well as updating the base Drawable bounds.
     */
    @Override
    public void setBounds(int lefIn, int topIn, int rightIn, int bottomIn) {
        super.setBounds(lefIn, topIn, rightIn, bottomIn);
        left = lefIn;
        top = topIn;
        right = rightIn;
        bottom = bottomIn;
    }
}
