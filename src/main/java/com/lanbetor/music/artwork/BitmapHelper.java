/*
 * Decodes images from files, byte arrays or streams, optionally subsampled and rescaled toward a
 * requested size, and composes or recolours bitmaps on an ARGB_8888 canvas. The public decode
 * methods are thin wrappers that fix different flag combinations for decodeInternal. When the
 * source size is unknown, decodeInternal first does a bounds-only pass. It then picks a
 * power-of-two sample size, decodes, and may scale the result to fit inside or to cover the
 * target. recolorWithMode derives a hue, saturation and value change from two colours and applies
 * it as one ColorMatrix filter to either the base or the overlay. Out-of-memory errors in the
 * decode and scale calls are logged and give a null result.
 */
package com.lanbetor.music.artwork;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.util.Log;

import java.io.File;
import java.io.InputStream;

public final class BitmapHelper {

    /**
     * Draws overlayBitmap at the top-left corner over a copy of bitmap. The result always has
     * bitmap's size, so a larger overlay is clipped. With a null overlay the input bitmap itself
     * is returned, not a new one.
     */
    public static Bitmap overlay(Bitmap bitmap, Bitmap overlayBitmap) {
        if (overlayBitmap == null) {
            return bitmap;
        } else {
            android.graphics.Bitmap.Config config = android.graphics.Bitmap.Config.ARGB_8888;
            Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
            Canvas canvas = new Canvas(result);
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
            canvas.drawBitmap(overlayBitmap, 0.0F, 0.0F, null);
            return result;
        }
    }

    /**
     * Recolours the base bitmap and draws the overlay unchanged on top of it.
     */
    public static Bitmap recolor(Bitmap bitmap, Bitmap overlayBitmap, int fromColor, int toColor) {
        return recolorWithMode(bitmap, overlayBitmap, fromColor, toColor, false);
    }

    public static Bitmap recolorWithMode(Bitmap bitmap, Bitmap overlayBitmap, int fromColor, int toColor, boolean recolorOverlay) {
        float fromHsv[] = new float[3];
        Color.colorToHSV(fromColor, fromHsv);
        float toHsv[] = new float[3];
        Color.colorToHSV(toColor, toHsv);
        // Hue difference in whole degrees, brought into the range -180 to 180. For example, going
        // from hue 30 to hue 300 gives (300 + 330) % 360 = 270, which becomes -90, a quarter turn
        // the short way round.
        int hueShift = (int) ((toHsv[0] + (360F - fromHsv[0])) % 360F);
        if (hueShift > 180) {
            hueShift -= 360;
        } else if (hueShift < -180) {
            hueShift += 360;
        }
        // A source saturation or value of 0 would divide by zero, so that scale stays at 1.
        // Otherwise, for example, a source saturation of 0.5 and a target of 0.25 give a scale of
        // 0.5.
        float saturationScale = fromHsv[1] == 0.0F ? 1.0F : toHsv[1] / fromHsv[1];
        float valueScale = fromHsv[2] == 0.0F ? 1.0F : toHsv[2] / fromHsv[2];
        ColorMatrix colormatrix = new ColorMatrix();
        // Converts the shift to radians; a zero shift skips the rotation matrix entirely.
        float angle = ((float) Math.max(-180, Math.min(180, hueShift)) / 180F) * 3.141593F;
        if (angle != 0.0F) {
            float cos = (float) Math.cos(angle);
            float sin = (float) Math.sin(angle);
            // Rotation matrix whose colour rows mix R, G and B by the cosine and sine of the
            // angle. ColorMatrix takes the first 20 entries, and in those the fourth row passes
            // alpha through unchanged.
            float hueMatrix[] = {
                    0.213F + cos * 0.787F + sin * -0.213F, 0.715F + cos * -0.715F + sin * -0.715F,
                    0.072F + cos * -0.072F + sin * 0.928F, 0.0F, 0.0F,
                    0.213F + cos * -0.213F + sin * 0.143F, 0.715F + cos * 0.28500003F + sin * 0.14F,
                    0.072F + cos * -0.072F + sin * -0.283F, 0.0F, 0.0F, 0.213F + cos * -0.213F + sin * -0.787F,
                    0.715F + cos * -0.715F + sin * 0.715F, 0.072F + cos * 0.928F + sin * 0.072F,
                    0.0F, 0.0F, 0.0F, 0.0F, 0.0F, (float) 1.0F, 0.0F, 0.0F, 0.0F, 0.0F, 0.0F, 1.0F};
            ColorMatrix hueRotation = new ColorMatrix(hueMatrix);
            // postConcat applies each later matrix after the earlier ones, so the order is hue
            // rotation, then saturation, then brightness scale.
            colormatrix.postConcat(hueRotation);
        }
        ColorMatrix saturationMatrix = new ColorMatrix();
        saturationMatrix.setSaturation(saturationScale);
        colormatrix.postConcat(saturationMatrix);
        ColorMatrix scaleMatrix = new ColorMatrix();
        // Scales R, G and B equally by the value ratio and keeps alpha. For example, a source
        // value of 0.8 and a target of 0.4 halve every channel.
        scaleMatrix.setScale(valueScale, valueScale, valueScale, 1.0F);
        colormatrix.postConcat(scaleMatrix);
        android.graphics.Bitmap.Config config = android.graphics.Bitmap.Config.ARGB_8888;
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), config);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(colormatrix));
        Canvas canvas = new Canvas(result);
        // Only one layer gets the filter: the base when recolorOverlay is false, otherwise the
        // overlay. The overlay is always drawn second, so it stays on top.
        if (!recolorOverlay) {
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, paint);
        } else {
            canvas.drawBitmap(bitmap, 0.0F, 0.0F, null);
        }
        if (overlayBitmap != null) {
            if (!recolorOverlay) {
                canvas.drawBitmap(overlayBitmap, 0.0F, 0.0F, null);
            } else {
                canvas.drawBitmap(overlayBitmap, 0.0F, 0.0F, paint);
            }
        }
        return result;
    }

    /**
     * Fits the result inside reqWidth x reqHeight, keeping the aspect ratio. Pass -1 for either
     * source dimension to have the source measured first.
     */
    public static Bitmap decodeFileScaled(File file, int srcWidth, int srcHeight, int reqWidth, int reqHeight, android.graphics.BitmapFactory.Options options) {
        return decodeFileScaledWithFlag(file, srcWidth, srcHeight, reqWidth, reqHeight, false, options);
    }

    /**
     * With exactSize true the final bitmap is stretched to exactly reqWidth x reqHeight, ignoring
     * the aspect ratio.
     */
    public static Bitmap decodeFileScaledWithFlag(File file, int srcWidth, int srcHeight, int reqWidth, int reqHeight, boolean exactSize, android.graphics.BitmapFactory.Options options)
    {
        return decodeInternal(null, null, file, srcWidth, srcHeight, reqWidth, reqHeight, exactSize, true, false, options);
    }

    /**
     * The source size is always measured here. fillTarget makes the result cover the requested
     * box: one side matches its target and the other meets or exceeds its target, up to rounding
     * down.
     */
    public static Bitmap decodeFileBounded(File file, int reqWidth, int reqHeight, android.graphics.BitmapFactory.Options options) {
        return decodeInternal(null, null, file, -1, -1, reqWidth, reqHeight, false, true, true, options);
    }

    /**
     * Full-size decode with no sampling. Options, when given, are reset first so flags left by an
     * earlier bounds-only decode do not suppress the pixels.
     */
    public static Bitmap decodeFile(File file, android.graphics.BitmapFactory.Options options) {
        Bitmap bitmap;
        try {
            if (options != null) {
                options.inSampleSize = 0;
                options.inJustDecodeBounds = false;
                options.inDither = true;
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
            } else {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            }
        } catch (OutOfMemoryError outOfMemoryError) {
            // Logs the error and leaves the result null.
            while (true) {
                Log.e("BitmapHelper", "OOM readBitmapFromFile(..): width: ", outOfMemoryError);
                try {
                    bitmap = null;
                } catch (OutOfMemoryError retryError) {
                    outOfMemoryError = retryError;
                    continue;
                }
                break;
            }
        }
        return bitmap;
    }

    /**
     * A stream cannot be measured here. With positive reqWidth and reqHeight, the -1 sizes make
     * decodeInternal throw IllegalArgumentException; with a non-positive size the stream is
     * decoded unscaled.
     */
    public static Bitmap decodeStreamScaled(InputStream inputstream, int reqWidth, int reqHeight, android.graphics.BitmapFactory.Options options) {
        return decodeInternal(null, inputstream, null, -1, -1, reqWidth, reqHeight, false, true, false, options);
    }

    /**
     * Supplying the known source size skips the bounds-only pass over the bytes.
     */
    public static Bitmap decodeBytesScaled(byte bytes[], int srcWidth, int srcHeight, int reqWidth, int reqHeight, android.graphics.BitmapFactory.Options options) {
        return decodeInternal(bytes, null, null, srcWidth, srcHeight, reqWidth, reqHeight, false, true, false, options);
    }

    /**
     * With allowScale false only power-of-two subsampling is done, so the result may be larger
     * than requested. No Options are passed, so decodeInternal creates a fresh one.
     */
    public static Bitmap decodeBytes(byte[] bytes, int reqWidth, int reqHeight, boolean allowScale) {
        return decodeInternal(bytes, null, null, -1, -1, reqWidth, reqHeight, false, allowScale, false, null);
    }

    /**
     * The source is taken in priority order: file first, then bytes, then the stream. When either
     * requested size is not positive, the source is decoded as is. Otherwise a sample size and any
     * final rescale are chosen, and a bitmap replaced by a scaled copy is recycled.
     */
    private static Bitmap decodeInternal(byte[] bytes, InputStream inputstream, File file, int srcWidth, int srcHeight, int reqWidth, int reqHeight, boolean exactSize, boolean allowScale, boolean fillTarget, android.graphics.BitmapFactory.Options options)
    {
        String filePath = null;
        Bitmap bitmap = null;
        if (file != null) {
            filePath = file.getAbsolutePath();
        }
        if (options != null) {
            // Options may be reused between calls. Clearing these fields keeps a leftover
            // inJustDecodeBounds or sample size from an earlier call from changing this decode.
            options.inSampleSize = 0;
            options.inJustDecodeBounds = false;
            options.inDither = true;
        } else {
            options = new android.graphics.BitmapFactory.Options();
        }
        if (reqWidth > 0 && reqHeight > 0) {
            if (srcWidth == -1 || srcHeight == -1) {
                options.inDither = false;
                // The bounds-only pass fills outWidth and outHeight without allocating pixels.
                // BitmapFactory sets them to -1 when the source cannot be decoded, which leads to
                // the null return further down.
                options.inJustDecodeBounds = true;
                if (filePath != null) {
                    BitmapFactory.decodeFile(filePath, options);
                } else if (bytes != null) {
                    BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                } else if (inputstream != null) {
                    throw new IllegalArgumentException("Width and height must be specified when decoding from inputstream");
                } else {
                    throw new IllegalArgumentException("Source file is null");
                }
                srcWidth = options.outWidth;
                srcHeight = options.outHeight;
            }
            if (srcWidth != -1 && srcHeight != -1) {
                boolean searching = true;
                // Doubles the sample size while halving both sides still leaves them at least the
                // requested size. For example, 1000x800 toward 200x200: 500x400 and 250x200 both
                // qualify, 125x100 does not, so sampleSize is 4 and the sampled size is 250x200.
                int halfWidth = srcWidth >> 1;
                int halfHeight = srcHeight >> 1;
                int sampleSize = 1;
                // size of the image once decoded with the chosen sample size
                int sampledWidth = srcWidth;
                int sampledHeight = srcHeight;
                do {
                    if (!searching) {
                        break;
                    }
                    if (halfWidth < reqWidth || halfHeight < reqHeight) {
                        searching = false;
                    } else {
                        sampleSize <<= 1;
                        sampledWidth = halfWidth;
                        sampledHeight = halfHeight;
                        halfWidth >>= 1;
                        halfHeight >>= 1;
                    }
                } while (true);
                options.inJustDecodeBounds = false;
                options.inSampleSize = sampleSize;
                // inDither doubles as a marker. It is true only when the sampled size already
                // equals the requested size exactly, which skips the rescale below; the 250x200
                // example above leaves it false.
                if (sampledWidth == reqWidth && sampledHeight == reqHeight) {
                    options.inDither = true;
                } else {
                    options.inDither = false;
                }
                try {
                    if (filePath != null) {
                        bitmap = BitmapFactory.decodeFile(filePath, options);
                    } else if (bytes != null) {
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                    } else if (inputstream != null) {
                        bitmap = BitmapFactory.decodeStream(inputstream, null, options);
                    } else {
                        throw new IllegalArgumentException("Source file is null");
                    }
                } catch (OutOfMemoryError outOfMemoryError) {
                    // Running out of memory leaves bitmap null, so the method returns null.
                    Log.e("BitmapHelper", (new StringBuilder()).append("OOM 2: width=").append(srcWidth).append(",height=").append(srcHeight).toString(), outOfMemoryError);
                }
                if (bitmap != null && allowScale && !options.inDither) {
                    // outWidth and outHeight now hold the decoded, subsampled size, for example
                    // 250x200.
                    int outWidth = options.outWidth;
                    int outHeight = options.outHeight;
                    if (!exactSize) {
                        // Fit mode shrinks the side with the larger ratio so the image fits inside
                        // the box: 200/250 = 0.8 and 200/200 = 1.0 give 200x160. Fill mode
                        // enlarges the other side instead so the image covers the box, giving
                        // 250x200.
                        float widthRatio = (1.0F * (float) reqWidth) / (float) outWidth;
                        float heightRatio = (1.0F * (float) reqHeight) / (float) outHeight;
                        if (!fillTarget) {
                            if (widthRatio < heightRatio) {
                                reqHeight = (int) Math.floor(widthRatio * outHeight);
                            } else {
                                reqWidth = (int) Math.floor(outWidth * heightRatio);
                            }
                        } else if (widthRatio < heightRatio) {
                            reqWidth = (int) Math.floor(outWidth * heightRatio);
                        } else {
                            reqHeight = (int) Math.floor(widthRatio * outHeight);
                        }
                        // Very thin images can round a side down to zero. For example, 1000x5
                        // fitted to 100x100 gives floor(0.1 * 5) = 0; the decoded bitmap is then
                        // recycled and null returned.
                        if (reqWidth <= 0 || reqHeight <= 0) {
                            bitmap.recycle();
                            return null;
                        }
                    }
                    Bitmap scaled = null;
                    try {
                        scaled = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, true);
                    } catch (OutOfMemoryError outOfMemoryError) {
                        Log.e("BitmapHelper", (new StringBuilder()).append("OOM 3: width=").append(outWidth).append(",height=").append(outHeight).toString(), outOfMemoryError);
                    }
                    // createScaledBitmap can hand back the same instance, so only a distinct
                    // source is recycled. When scaling runs out of memory, the source is still
                    // recycled and null is returned.
                    if (scaled != bitmap) {
                        bitmap.recycle();
                    }
                    return scaled;
                } else {
                    return bitmap;
                }
            } else {
                return null;
            }
        } else {
            // No usable target size: decode at full size with the prepared options.
            try {
                if (filePath != null) {
                    bitmap = BitmapFactory.decodeFile(filePath, options);
                } else if (bytes != null) {
                    bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
                } else if (inputstream != null) {
                    bitmap = BitmapFactory.decodeStream(inputstream, null, options);
                } else {
                    throw new IllegalArgumentException("Source file is null");
                }
            } catch (OutOfMemoryError outOfMemoryError) {
                Log.e("BitmapHelper", (new StringBuilder()).append("OOM 1: width=").append(srcWidth).append(",height=").append(srcHeight).toString(), outOfMemoryError);
            }
        }
        return bitmap;
    }

    public static Bitmap decodeBytesSampled(byte[] bytes, int width, int height, int minWidth, int minHeight, BitmapFactory.Options options) {
        // Takes the same path as decodeBytesScaled; minWidth and minHeight become the requested
        // size passed to decodeInternal.
        return decodeInternal(bytes, null, null, width, height, minWidth, minHeight, false, true, false, options);
    }
}
