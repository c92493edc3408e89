/*
 * Reads the picture embedded in an audio file and can decode it to a bitmap, reaching the platform
 * classes only through reflection. The static block looks up the MediaMetadataRetriever methods
 * once. If any lookup fails, it instead looks up the constructor and extractAlbumArt method of the
 * MediaScanner class. getEmbeddedArt uses whichever path was found and returns null when neither
 * is available or the read fails. getEmbeddedBitmap passes those bytes to BitmapHelper. Each
 * retriever or file descriptor that is opened is released in a finally block, and errors are
 * swallowed rather than thrown.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

public final class EmbeddedArtLoader {
    private static Class retrieverClass;
    private static Method embeddedPictureMethod;
    private static Method extractMetadataMethod;
    private static Method setDataSourceMethod;
    private static Method releaseMethod;
    
    private static Constructor scannerConstructor;
    private static Method extractAlbumArtMethod;
    
    static {
        try {
            retrieverClass = Class.forName("android.media.MediaMetadataRetriever");
            embeddedPictureMethod = retrieverClass.getMethod("getEmbeddedPicture");
            extractMetadataMethod = retrieverClass.getMethod("extractMetadata", int.class);
            setDataSourceMethod = retrieverClass.getMethod("setDataSource", String.class);
            releaseMethod = retrieverClass.getMethod("release");
        } catch (Exception e) {
            // MediaMetadataRetriever not available, try MediaScanner
            retrieverClass = null;
            try {
                Class scannerClass = Class.forName("android.media.MediaScanner");
                scannerConstructor = scannerClass.getDeclaredConstructor(Context.class);
                extractAlbumArtMethod = scannerClass.getMethod("extractAlbumArt", FileDescriptor.class);
            } catch (Exception e2) {
                // With both retrieverClass and scannerConstructor null, getEmbeddedArt returns
                // null for every path.
                scannerConstructor = null;
            }
        }
    }
    
    public static Bitmap getEmbeddedBitmap(final Context context, final String path,
            final int size, final int defaultResId) {
        // This overload always passes true for canLargify.
        return getEmbeddedBitmap(context, path, size, defaultResId, true);
    }
    
    public static Bitmap getEmbeddedBitmap(final Context context, final String path,
            final int size, final int defaultResId, final boolean canLargify) {
        Bitmap b = null;
        byte[] imgData = getEmbeddedArt(context, path);
        if (imgData != null) {
            // Decoding is skipped when no bytes were found, so a file without embedded art gives a
            // null bitmap.
            b = BitmapHelper.decodeBytes(imgData, size, defaultResId, canLargify);
        }
        return b;
    }
    
    /**
     * Reads the album tag through the retriever. A failed read gives null, and when the retriever
     * class is unavailable an empty string is returned without touching the file.
     */
    public static String getMetadataString(final String path) {
        String tag = null;
        if (retrieverClass != null) {
            Object mmr = null;
            try {
                mmr = retrieverClass.newInstance();
                setDataSourceMethod.invoke(mmr, path);
                // MediaMetadataRetriever.METADATA_KEY_ALBUM
                tag = (String) extractMetadataMethod.invoke(mmr,
                        new Object[] { 1 });
            } catch (Exception e) {
                tag = null;
            } finally {
                if (mmr != null) {
                    try {
                        // Release runs in the finally block so the retriever is freed even when
                        // setDataSource or extraction throws. Errors from release itself are
                        // ignored.
                        releaseMethod.invoke(mmr);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        } else {
            tag = "";
        }
        return tag;
    }
    
    public static byte[] getEmbeddedArt(final Context context, final String path) {
        byte[] imgData = null;
        if (retrieverClass != null) {
            Object mmr = null;
            try {
                mmr = retrieverClass.newInstance();
                setDataSourceMethod.invoke(mmr, path);
                imgData = (byte[]) embeddedPictureMethod.invoke(mmr);
            } catch (Exception e) {
                imgData = null;
            } finally {
                if (mmr != null) {
                    try {
                        releaseMethod.invoke(mmr);
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        } else if (scannerConstructor != null) {
            ParcelFileDescriptor parcelFile = null;
            try {
                parcelFile = ParcelFileDescriptor.open(new File(path),
                        ParcelFileDescriptor.MODE_READ_ONLY);
                if (parcelFile != null) {
                    Object scanner = scannerConstructor.newInstance(
                            new Object[] { context });
                    imgData = (byte[]) extractAlbumArtMethod.invoke(
                            scanner, new Object[] { parcelFile.getFileDescriptor() });
                }
            } catch (Exception e) {
                imgData = null;
            } finally {
                if (parcelFile != null) {
                    try {
                        // The descriptor is closed in the finally block whether or not extraction
                        // succeeded.
                        parcelFile.close();
                    } catch (Exception e) {
                        // do nothing
                    }
                }
            }
        }
        return imgData;
    }
}
