/*
 * Stores and finds album artwork as image files in an Albums directory on external storage. Files
 * are keyed either by an MD5 of a track's path, for tracks without embedded metadata, or by an MD5
 * of the album's folder plus name. The save methods write one original, capped at the artwork
 * size, then smaller copies at the grid, list and thumbnail sizes. fetchAlbumArt tries embedded
 * art, then images in the track's folder, then an online search, and leaves zero-length
 * placeholder files when none of them saves. The load methods try an exact-size copy before
 * scaling the original, read a zero-length file as art known to be missing, and share three static
 * LruCaches that only clearCaches empties.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.util.LruCache;
import android.util.Log;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.MusicUtils;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.model.ArtworkImage;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

/**
 * All members are static, so the caches and the digest are process-wide state shared by every
 * caller and thread.
 */
public final class AlbumArtHelper {

    /**
     * Maps an album id to the folder-and-name key from getAlbumKey; with the default LruCache
     * sizing each entry counts as one, so up to 600 ids are kept.
     */
    private static final LruCache artCache = new LruCache(600);
    /**
     * Maps an album id to a Boolean telling whether a track had no embedded metadata string.
     * hasNoArtwork and getAlbumHash fill it from whichever track is asked first, and that answer
     * then stands for every track of the album until eviction or clearCaches.
     */
    private static final LruCache missingArtCache = new LruCache(600);
    /**
     * getAlbumKey reads these columns by index: 0 is the album name and 1 the track's file path.
     */
    private static final String[] ALBUM_FILE_PROJECTION = new String[] { "album", "_data" };
    
    /**
     * Maps a track's file path to its MD5 path hash, or to ALBUM_HASH_EMBEDDED when the track has
     * embedded metadata and no path hash should be used.
     */
    private static final LruCache albumHashCache = new LruCache(100);
    
    /**
     * MessageDigest keeps state between update and digest, so every use below synchronizes on this
     * one instance. It stays null when MD5 is not available.
     */
    private static MessageDigest md5Digest;
    private static final String TAG = "AlbumArtHelper";
    // Marks a file whose embedded artwork is used instead of a file based hash
    private static final String ALBUM_HASH_EMBEDDED = "^_^known^_^";
    
    static {
        try {
            md5Digest = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            Log.e(TAG, "MD5 algorithm not found: ", e);
        }
    }
    
    /**
     * The two ints are passed on unchanged as the desired width and height, with no file path, so
     * only the album-key files are searched. The overload called turns an emptyBitmap result into
     * null.
     */
    public static Bitmap getAlbumArt(Context context, Long albumId, int defaultval, int defaultThumb) {
        return getAlbumArt(context, null, albumId, defaultval, defaultThumb);
    }

    // May return ArtworkHelper2.emptyBitmap when the artwork is known to be missing
    public static Bitmap getAlbumArt(Context context, Long albumId, int desiredWidth, int desiredHeight, BitmapFactory.Options opts) {
        // Unlike the other overloads, the emptyBitmap sentinel is passed back, so callers can tell
        // "no file yet" (null) from "known to have no artwork".
        return loadBitmap(context, null, albumId, desiredWidth, desiredHeight, false, opts);
    }

    public static Bitmap getAlbumArt(Context context, String filepath, Long albumId) {
        // -1 for both sizes skips the exact-size lookup in loadBitmap and goes straight to the
        // original file.
        return getAlbumArt(context, filepath, albumId, -1, -1);
    }

    public static Bitmap getAlbumArt(Context context, String filepath, Long albumId, int desiredWidth, int desiredHeight) {
        Bitmap result = loadBitmap(context, filepath, albumId, desiredWidth, desiredHeight, false, null);
        // The comparison is by reference with the shared sentinel. A zero-length placeholder file
        // therefore comes back as null here, just like a file that does not exist.
        if(result == ArtworkHelper2.emptyBitmap) {
            result = null;
        }
        return result;
    }
    
    public static Bitmap getAlbumArtThumb(Context context, String filepath, Long albumId, int desiredWidth, int desiredHeight) {
        // thumbOnly makes loadBitmap stop after the path-hash files, so the album-key artwork is
        // never tried when a file path is given.
        Bitmap result = loadBitmap(context, filepath, albumId, desiredWidth, desiredHeight, true, null);
        if(result == ArtworkHelper2.emptyBitmap) {
            result = null;
        }
        return result;
    }

    /**
     * Returns the first hit in this order: exact-size path-hash copy, scaled path-hash original,
     * exact-size album-key copy, scaled album-key original. Any file that exists ends the search,
     * including a zero-length placeholder, which gives ArtworkHelper2.emptyBitmap instead of
     * falling through to the next source. Null means no candidate file exists, storage is not
     * mounted, or the Albums directory is missing.
     */
    public static Bitmap loadBitmap(Context context, String filepath, Long albumId, int desiredWidth, int desiredHeight, boolean thumbOnly, BitmapFactory.Options opts) {
        String filename;
        Bitmap result = null;
        String extstorage = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(extstorage)) {
            // Artwork is stored here as "lanbetor.album.<key>.ppo" plus sized copies named
            // "lanbetor.album.<key>.<w>.<h>.ppo". This lookup does not create the directory.
            File dirFile = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Albums");
            if(dirFile.exists()) {
                if(filepath != null) {
                    // Null here means the track has embedded metadata, so the path-hash files are
                    // skipped and only the album key is tried.
                    String albumHash = getAlbumHash(filepath, albumId);
                    if(albumHash != null) {
                        filename = "lanbetor.album." + albumHash;
                        // See what we have in the sized directory
                        if(desiredWidth > 0 && desiredHeight > 0) {
                            result = loadSizedFile(dirFile, filename, desiredWidth, desiredHeight, opts);
                            if(result != null) {
                                return result;
                            }
                        }
                        // See if we have a scaled up/down copy of the original
                        result = loadScaledFile(dirFile, filename, desiredWidth, desiredHeight, opts);
                        if(result != null) {
                            return result;
                        }
                    }
                    
                    // Only the file based artwork is wanted.
                    if(thumbOnly) {
                        return result;
                    }
                }
                
                // Folder and album are passed as null, so the key comes from artCache or, on a
                // miss, from the MediaStore row of the album's first track.
                String albumKey = getAlbumKey(context, null, null, albumId);
                if(albumKey != null) {
                    filename = "lanbetor.album." + albumKey;
                    // Try to find a exact copy
                    if(desiredWidth > 0 && desiredHeight > 0) {
                        result = loadSizedFile(dirFile, filename, desiredWidth, desiredHeight, opts);
                        if(result != null) {
                            return result;
                        }
                    }
                    // See if we have a scale down copy of the original
                    result = loadScaledFile(dirFile, filename, desiredWidth, desiredHeight, opts);
                }
            }
        }
        return result;
    }
    
    /**
     * Returns the decoded copy, the emptyBitmap sentinel for a zero-length file, or null when no
     * copy of exactly this size exists.
     */
    private static Bitmap loadSizedFile(File dirFile, String filename, int desiredWidth, int desiredHeight, BitmapFactory.Options opts) {
        // Only an exact size match is found. For example, key "abc" at 200x200 is
        // "lanbetor.album.abc.200.200.ppo".
        File file = new File(dirFile, filename + "." + desiredWidth + "." + desiredHeight + ".ppo");
        if(file.exists()) {
            // A zero-length file is a placeholder written by fetchAlbumArt or
            // deleteFilesWithPrefix, and it is reported as the sentinel rather than decoded.
            if(file.length() > 0) {
                Bitmap result = BitmapHelper.decodeFile(file, opts);
                return result;
            }
            return ArtworkHelper2.emptyBitmap;
        }
        // Null only when the file is absent, which tells loadBitmap to try its next source.
        return null;
    }

    /**
     * Opens the full-size original for the key and hands the desired size to BitmapHelper for
     * scaling; that size may be -1 when the caller gave none. A zero-length original gives the
     * sentinel and a missing one gives null.
     */
    private static Bitmap loadScaledFile(File dirFile, String filename, int desiredWidth, int desiredHeight, BitmapFactory.Options opts) {
        File file = new File(dirFile, filename + ".ppo");
        if(file.exists()) {
            if(file.length() > 0) {
                Bitmap result = BitmapHelper.decodeFileScaledWithFlag(file, -1, -1, desiredWidth, desiredHeight, false, opts);
                return result;
            }
            return ArtworkHelper2.emptyBitmap;
        }
        return null;
    }
    
    /**
     * Returns a file Uri for the non-empty original, trying the path hash first and then the album
     * key built from the given folder and album. A zero-length album-key original gives null, the
     * same as a missing one.
     */
    public static Uri getAlbumArtUri(Context context, String filepath, String folder, String album, Long albumId) {
        File file;
        Uri result = null;
        String extstorage = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(extstorage)) {
            File dirFile = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Albums");
            if(dirFile.exists()) {
                if(filepath != null) {
                    String albumHash = getAlbumHash(filepath, albumId);
                    if(albumHash != null) {
                        file = albumFile(dirFile, albumHash);
                        // Once the path-hash original exists, the method returns here even if the
                        // file is empty. A placeholder there yields null without trying the album
                        // key.
                        if(file.exists()) {
                            if(file.length() > 0) {
                                // Below API level 8 the plain path string is parsed as the Uri;
                                // from 8 on, Uri.fromFile builds a file-scheme Uri.
                                if(Build.VERSION.SDK_INT < 8) {
                                    result = Uri.parse(file.getPath());
                                } else {
                                    result = Uri.fromFile(file);
                                }
                            }
                            return result;
                        }
                    }
                }
                String albumKey = getAlbumKey(context, folder, album, albumId);
                if(albumKey != null) {
                    file = albumFile(dirFile, albumKey);
                    if(file.exists() && file.length() > 0) {
                        if(Build.VERSION.SDK_INT < 8) {
                            result = Uri.parse(file.getPath());
                        } else {
                            result = Uri.fromFile(file);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Package-level entry point that searches without a file path, asks for at most 10 results and
     * passes albumOnly as false.
     */
    static AlbumInfoResult searchAlbums(String album, String artist, int timeout) {
        return searchAlbums(album, artist, null, 10, false, timeout);
    }
    
    /**
     * The query text depends on which names are known. Artist "A" and album "B" give "A B album",
     * an artist alone gives "A artist", and an album alone gives "B album". With neither name, the
     * file path plus " album" is used; with all three null, no search runs and null is returned.
     */
    private static AlbumInfoResult searchAlbums(String album, String artist, String filepath, int limit, boolean albumOnly, int timeout) {
        AlbumInfoResult result = null;
        if(album != null && artist != null) {
            result = ArtworkSearcher.getInstance().searchArtwork(artist + " " + album + " album", limit, albumOnly, timeout);
        } else if(album == null && artist != null) {
            result = ArtworkSearcher.getInstance().searchArtwork(artist + " artist", limit, albumOnly, timeout);
        } else if(artist == null && album != null) {
            result = ArtworkSearcher.getInstance().searchArtwork(album + " album", limit, albumOnly, timeout);
        } else if(filepath != null) {
            result = ArtworkSearcher.getInstance().searchArtwork(filepath + " album", limit, albumOnly, timeout);
        }
        return result;
    }

    
    /**
     * Looks only at the album-key original and ignores path-hash files. A zero-length placeholder
     * counts as no file, so the result is then null.
     */
    public static File getAlbumArtFile(Context context, Long albumId) {
        File file;
        File result = null;
        String extstorage = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(extstorage)) {
            File dirFile = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Albums");
            if(dirFile.exists()) {
                String albumKey = getAlbumKey(context, null, null, albumId);
                if(albumKey != null) {
                    file = new File(dirFile, "lanbetor.album." + albumKey + ".ppo");
                    if(file.exists()) {
                        if(file.length() > 0) {
                            result = file;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Builds the path of the full-size original for a key; the sized copies insert ".<w>.<h>"
     * before the extension.
     */
    private static File albumFile(File dirFile, String albumKey) {
        File file;
        file = new File(dirFile, "lanbetor.album." + albumKey + ".ppo");
        return file;
    }
    
    /**
     * The cache is keyed by album id only, so a cached key is returned even when folder or album
     * differ from the values it was built with. On a miss, a missing folder or album is read from
     * the album's first MediaStore track row. A null or empty cursor returns null without caching,
     * so the next call queries again.
     */
    public static String getAlbumKey(Context context, String folder, String album, Long albumId) {
        String result = null;
        result = (String) artCache.get(albumId);
        if(result == null) {
            if (folder == null || album == null) {
                Cursor c = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ALBUM_FILE_PROJECTION, "album_id=" + albumId, null, null);
                if(c == null) {
                    return result;
                }
                // An empty cursor is closed before returning, since no row can supply the names.
                if(!c.moveToFirst()) {
                    c.close();
                    return result;
                }
                if(album == null) {
                    album = c.getString(0);
                }
                if(folder == null) {
                    folder = c.getString(1);
                    if(folder != null) {
                        // The folder is the track's path cut just after its last slash, so
                        // "/music/A/01.mp3" becomes "/music/A/", the same form fetchAlbumArt
                        // derives. A path without a slash is kept whole.
                        int lastSlash = folder.lastIndexOf('/');
                        if(lastSlash != -1) {
                            folder = folder.substring(0, lastSlash + 1);
                        }
                    }
                }
                c.close();
            }
            // pairHash gives an empty string rather than null when folder or album is still null,
            // and that value is cached and returned as the key.
            result = pairHash(folder, album);
            artCache.put(albumId, result);
        }
        return result;
    }

    /**
     * Hashes a file path to a 32-character lowercase hex string; a null input gives an empty
     * string. When no digest is produced, the decimal String.hashCode of the input is used
     * instead.
     */
    private static String md5Hash(String s) {
        String result = null;
        
        if(s == null) {
            result = "";
        } else {
            byte[] digest = null;
            // digest() returns the hash and resets the instance, so update and digest must stay
            // together inside the lock. Otherwise another thread's bytes could mix into this hash.
            synchronized (md5Digest) {
                if (md5Digest != null) {
                    md5Digest.update(s.getBytes());
                    digest = md5Digest.digest();
                }
            }
            
            if(digest != null) {
                result = toHex(digest);
            }
            if(result == null) {
                result = String.valueOf(s.hashCode());
            }
        }
        return result;
    }
    
    /**
     * Two successive updates hash the folder text followed by the album text. The hashCode
     * fallback below hashes that same concatenation.
     */
    private static String pairHash(String folder, String album) {
        String result = null;
        
        if(folder == null || album == null) {
            result = "";
        } else {
            byte[] digest = null;
            synchronized (md5Digest) {
                if (md5Digest != null) {
                    md5Digest.update(folder.getBytes());
                    md5Digest.update(album.getBytes());
                    digest = md5Digest.digest();
                }
            }
            
            if(digest != null) {
                result = toHex(digest);
            }
            if(result == null) {
                StringBuilder sb = new StringBuilder(folder);
                sb.append(album);
                result = String.valueOf(sb.toString().hashCode());
            }
        }
        return result;
    }
    
    private static String toHex(byte[] bytes) {
        // Change the digest to hex
        String s=new BigInteger(1,bytes).toString(16);
        int padding =  32 - s.length();
        // Pad with a leading zeros as must be 32 characters.
        if(padding > 0) {
            StringBuilder padder = new StringBuilder();
            while(padding > 0) {
                padding--;
                padder.append("0");
            }
            padder.append(s);
            s = padder.toString();
        }
        return s;
    }
    
    /**
     * Empties only the in-memory caches. Artwork files and placeholders on storage stay, so later
     * lookups rebuild keys and re-read embedded metadata.
     */
    public static void clearCaches() {
        artCache.evictAll();
        albumHashCache.evictAll();
        missingArtCache.evictAll();
    }
    
    /**
     * Copies the stream into a temporary file in the app cache folder and saves from that file.
     * saveAlbumArtInternal opens its source more than once, first for bounds and then for data.
     * Returns false if storage is not mounted, the folder can't be made, the temp file can't be
     * created, or the copy fails.
     */
    public static boolean saveAlbumArtStream(Context context, String filePath, String album, long albumId, InputStream is) {
        String extstorage = Environment.getExternalStorageState();
        boolean success = false;
        if(Environment.MEDIA_MOUNTED.equals(extstorage)) {
            File cacheFolder = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.tbig.lanbetor/cache/");
            if(cacheFolder.exists() || cacheFolder.mkdirs()) {
                File tempFile = null;
                try {
                    // An IOException leaves tempFile null, and the method then returns false
                    // without saving.
                    tempFile = File.createTempFile("lanbetor.tmp.", ".ppo", cacheFolder);
                } catch (IOException e) {
                }
                if(tempFile != null) {
                    try {
                        // The finally below deletes the temp file whether the save succeeded,
                        // failed or threw.
                        if(ArtworkHelper2.writeStreamToFile(tempFile, is)) {
                            success = saveAlbumArtInternal(context, filePath, null, album, albumId, tempFile, null);
                        }
                    } finally {
                        // Clean up any temp artwork files
                        tempFile.delete();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Saves an existing image file; sourceFile is only read, never moved or deleted here.
     */
    public static boolean saveAlbumArtFile(Context context, String filePath, String folder, String album, long albumId, File sourceFile) {
        return saveAlbumArtInternal(context, filePath, folder, album, albumId, sourceFile, null);
    }

    /**
     * Exactly one of sourceFile and sourceBytes is expected; with neither, the
     * IllegalArgumentException below is caught and false is returned. The key is the path hash
     * when the track has one, otherwise the album key. Returns true only when the original was
     * written and could be decoded again at the base grid size; the other copies are best effort.
     */
    private static boolean saveAlbumArtInternal(Context context, String filePath, String folder, String album, long albumId,
            File sourceFile, byte[] sourceBytes) {
        String albumHash;
        String filename;
        File artFile;
        String extstorage = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(extstorage)) {
            File dirFile = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Albums");
            // Unlike the lookups, saving creates the Albums directory when it is missing, and
            // gives up if mkdirs fails.
            if(!dirFile.exists() && !dirFile.mkdirs()) {
                return false;
            }
            albumHash = null;
            if(filePath != null) {
                albumHash = getAlbumHash(filePath, albumId);
            }
            if(albumHash == null) {
                albumHash = getAlbumKey(context, folder, album, albumId);
            }
            if(albumHash == null) {
                return false;
            }
            // RGB_565 has no alpha channel and uses two bytes per pixel. These options are reused
            // for every decode in this method.
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            
            Bitmap decodedBitmap = null;
            // See if a resized bitmap is required.
            if(sourceFile != null || sourceBytes != null) {
                // inJustDecodeBounds makes BitmapFactory fill outWidth and outHeight without
                // allocating pixels. An undecodable source leaves them at -1, which is not above
                // the artwork size, so such a source is copied unchanged.
                opts.inJustDecodeBounds = true;
                int width = -1;
                int height = -1;
                if(sourceFile != null) {
                    BitmapFactory.decodeFile(sourceFile.getAbsolutePath(), opts);
                    width = opts.outWidth;
                    height = opts.outHeight;
                } else if(sourceBytes != null) {
                    BitmapFactory.decodeByteArray(sourceBytes, 0, sourceBytes.length, opts);
                    width = opts.outWidth;
                    height = opts.outHeight;
                }
                // Both sides are compared with the artwork size. For example, a 1200x800 source
                // with a size of 600 is decoded scaled, while a 500x500 one is copied byte for
                // byte below.
                int artworkSize = ArtworkHelper2.getArtworkSize(context);
                if(width > artworkSize || height > artworkSize) {
                    if(sourceFile != null) {
                        decodedBitmap = BitmapHelper.decodeFileScaled(sourceFile, width, height, artworkSize, artworkSize, opts);
                    } else if(sourceBytes != null) {
                        decodedBitmap = BitmapHelper.decodeBytesScaled(sourceBytes, width, height, artworkSize, artworkSize, opts);
                    }
                    // A failed scaled decode returns before anything is written, leaving any
                    // earlier artwork for this key untouched.
                    if(decodedBitmap == null) {
                        return false;
                    }
                    
                    // getConfig returns null when the bitmap's internal format is not one of the
                    // public configs, so such a bitmap is copied into RGB_565 before compression.
                    // The copy replaces it only when it is a new, non-null bitmap, and the old one
                    // is recycled to free its pixels.
                    if(decodedBitmap.getConfig() == null) {
                        Bitmap temp = decodedBitmap.copy(Bitmap.Config.RGB_565, false);
                        if(temp != null && temp != decodedBitmap) {
                            decodedBitmap.recycle();
                            decodedBitmap = temp;
                        }
                    }
                }
            }
            InputStream source = null;
            // No resize needed, so the source is copied as is
            if(decodedBitmap == null) {
                try {
                    if(sourceFile != null) {
                        source = new BufferedInputStream(new FileInputStream(sourceFile), 32768);
                    } else if(sourceBytes != null) {
                        source = new ByteArrayInputStream(sourceBytes);
                    } else {
                        throw new IllegalArgumentException("No source");
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Failed to create input stream for album art: ", e);
                    // Covers both a file that can't be opened and the no-source case.
                    return false;
                }
            }
             
            // sb first builds the original's name and is then cleared and reused for each sized
            // copy.
            filename = "lanbetor.album." + albumHash;
            StringBuilder sb = new StringBuilder();
            sb.append(filename).append(".ppo");
            artFile = new File(dirFile, sb.toString());
            BufferedOutputStream dest = null;
            try {
                // Opening the stream truncates any existing original for this key, including a
                // zero-length placeholder.
                dest = new BufferedOutputStream(new FileOutputStream(artFile), 32768);
                if(source != null) {
                    byte data[] = new byte[32768];
                    int count;
                    // Copies in 32 KB chunks until read returns -1.
                    while ((count = source.read(data, 0, 32768)) != -1) {
                        dest.write(data, 0, count);
                    }
                    dest.flush();
                } else if(decodedBitmap != null) {
                    // The scaled bitmap is written as JPEG at quality 75 and recycled at once,
                    // since only the file is used afterwards.
                    decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 75, dest);
                    decodedBitmap.recycle();
                    decodedBitmap = null;
                }
            } catch (Exception ex) {
                Log.e(TAG, "Failed to update/create album art: ", ex);
                return false;
            } finally {
                // Both streams are closed on every path and close errors are ignored. This also
                // releases the FileInputStream opened above.
                if(dest != null) {
                try {
                    dest.close();
                } catch(Exception e) {}
                }
                if(source != null) {
                    try {
                        source.close();
                    } catch(Exception e) {}
                }
                        
            }
            // We have a copy of the original at correct dimensions in album hash
            int[] sizes = ArtworkHelper2.getGridColumnSizeRange(context);
            // sizes[0] and sizes[1] are the square bounds for the base and grid copies. The list
            // and thumbnail sizes come from the default_list_dimen and default_thumb_dimen
            // resources.
            Resources res = context.getResources();
            int defaultDimension = res.getDimensionPixelSize(R.dimen.default_list_dimen);
            int defaultThumb = res.getDimensionPixelSize(R.dimen.default_thumb_dimen);

            if(artFile.exists()) {
                // Each copy is decoded back from the written original. The grid copy's name
                // repeats sizes[1] for both sides, so loadSizedFile finds it when asked for
                // sizes[1] by sizes[1].
                Bitmap grid = BitmapHelper.decodeFileScaledWithFlag(artFile, -1, -1, sizes[1], sizes[1], false, opts);
                if(grid != null) {
                    sb.delete(0, sb.length());
                    sb.append(filename).append(".").append(sizes[1]).append(".").append(sizes[1]).append(".ppo");
                    File gridCopy = new File(dirFile, sb.toString());
                    BufferedOutputStream gridDest = null;
                    boolean bSuccess = false;
                    try {
                        gridDest = new BufferedOutputStream(new FileOutputStream(gridCopy), 32768);
                        bSuccess = grid.compress(Bitmap.CompressFormat.JPEG, 75, gridDest);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to create a grid copy of bitmap for album: " + album);
                    } finally {
                        if(gridDest != null) {
                            try {
                                gridDest.close();
                            } catch(Exception e) {}
                        }
                    }
                    // A failed compress can leave a partial or empty file, which loadSizedFile
                    // would later decode badly or take as a placeholder. It is removed so that
                    // lookups fall back to the original instead.
                    if(!bSuccess && gridCopy.exists()) {
                        gridCopy.delete();
                    }
                    grid.recycle();
                }
                
                // The base copy is also the source for the list and thumbnail copies below, so
                // whether it decodes decides the result of the whole save.
                Bitmap base = BitmapHelper.decodeFileScaledWithFlag(artFile, -1, -1, sizes[0], sizes[0], false, opts);
                if(base != null) {
                    sb.delete(0, sb.length());
                    sb.append(filename).append(".").append(sizes[0]).append(".").append(sizes[0]).append(".ppo");
                    File baseCopy = new File(dirFile, sb.toString());
                    BufferedOutputStream baseDest = null;
                    boolean bSuccess = false;
                    try {
                        baseDest = new BufferedOutputStream(new FileOutputStream(baseCopy), 32768);
                        bSuccess = base.compress(Bitmap.CompressFormat.JPEG, 75, baseDest);
                    } catch (Exception e) {
                        Log.e(TAG, "Failed to create a grid copy of bitmap for album: " + album);
                    } finally {
                        if(baseDest != null) {
                            try {
                                baseDest.close();
                            } catch(Exception e) {}
                        }
                    }
                    if(!bSuccess && baseCopy.exists()) {
                        baseCopy.delete();
                    }

                    // Scaling by the smaller ratio fits the image inside a square of
                    // defaultDimension while keeping its aspect ratio. A 300x200 base with
                    // defaultDimension 100 gives ratios 0.333 and 0.5, so the list copy is 100x66
                    // after flooring. Its name still uses defaultDimension for both sides, so
                    // lookups find it by the square size.
                    float dwRatio = (float)defaultDimension/base.getWidth();
                    float dhRatio = (float)defaultDimension/base.getHeight();

                    Bitmap list =  Bitmap.createScaledBitmap(base,
                                    (int)Math.floor((base.getWidth() * Math.min(dwRatio, dhRatio))), 
                                    (int)Math.floor((base.getHeight() * Math.min(dwRatio, dhRatio))), 
                                    true);
                    if(list != null) {
                        sb.delete(0, sb.length());
                        sb.append(filename).append(".").append(defaultDimension).append(".").append(defaultDimension).append(".ppo");
                        File listCopy = new File(dirFile, sb.toString());
                        baseDest = null;
                        bSuccess = false;
                        try {
                            baseDest = new BufferedOutputStream(new FileOutputStream(listCopy), 32768);
                            bSuccess = list.compress(Bitmap.CompressFormat.JPEG, 75, baseDest);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to create a resized list copy of bitmap for album: " + album);
                        } finally {
                            if(baseDest != null) {
                                try {
                                    baseDest.close();
                                } catch(Exception e) {}
                            }
                        }
                        if(!bSuccess && listCopy.exists()) {
                            listCopy.delete();
                        }
                        list.recycle();
                    }

                    // The same fitting as the list copy, now against defaultThumb.
                    dwRatio = (float)defaultThumb/base.getWidth();
                    dhRatio = (float)defaultThumb/base.getHeight();

                    Bitmap thumb =  Bitmap.createScaledBitmap(base,
                                    (int)Math.floor((base.getWidth() * Math.min(dwRatio, dhRatio))), 
                                    (int)Math.floor((base.getHeight() * Math.min(dwRatio, dhRatio))), 
                                    true);
                    if(thumb != null) {
                        sb.delete(0, sb.length());
                        sb.append(filename).append(".").append(defaultThumb).append(".").append(defaultThumb).append(".ppo");
                        File thumbCopy = new File(dirFile, sb.toString());
                        baseDest = null;
                        bSuccess = false;
                        try {
                            baseDest = new BufferedOutputStream(new FileOutputStream(thumbCopy), 32768);
                            bSuccess = thumb.compress(Bitmap.CompressFormat.JPEG, 75, baseDest);
                        } catch (Exception e) {
                            Log.e(TAG, "Failed to create a resized list copy of bitmap for album: " + album);
                        } finally {
                            if(baseDest != null) {
                                try {
                                    baseDest.close();
                                } catch(Exception e) {}
                            }
                        }
                        if(!bSuccess && thumbCopy.exists()) {
                            thumbCopy.delete();
                        }
                        thumb.recycle();
                    }

                    // Returns true even when the grid, list or thumbnail copy failed, because only
                    // the base decode is required.
                    base.recycle();
                    return true;
                } else {
                    // Something went wrong with the decode so delete the
                    // file
                    artFile.delete();
                }
            }
        }
        // Also reached when storage is not mounted or the original file is gone after writing.
        return false;
    }

    /**
     * Downloads imageUrl into a temporary file in the app cache folder, saves it through
     * saveAlbumArtFile, and deletes the temp file in every case. Returns false when any step
     * fails.
     */
    private static boolean saveAlbumArtFromPath(Context context, String filePath, String folder, String albumName,
                    long albumId, String imageUrl) {
        String extstorage = Environment.getExternalStorageState();
        boolean success = false;
        if(Environment.MEDIA_MOUNTED.equals(extstorage)) {
            File cacheFolder = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.tbig.lanbetor/cache/");
            if(cacheFolder.exists() || cacheFolder.mkdirs()) {
                File tempFile = null;
                try {
                    tempFile = File.createTempFile("lanbetor.tmp.", ".ppo", cacheFolder);
                } catch (IOException e) {
                }
                if(tempFile != null) {
                    try {
                        if(ArtworkHelper2.downloadUrlToFile(tempFile, imageUrl, true)) {
                            success = saveAlbumArtFile(context, filePath, folder, albumName, albumId, tempFile);
                        }
                    } finally {
                        // Clean up any temp artwork files
                        tempFile.delete();
                    }
                }
            }
        }
        return success;
    }

    /**
     * Saves image bytes, such as embedded artwork. The array is decoded for bounds and then either
     * scaled or written out as is.
     */
    public static boolean saveAlbumArtBytes(Context context, String filePath, String folder, String albumName, long albumId, byte[] bArray) {
        return saveAlbumArtInternal(context, filePath, folder, albumName, albumId, null, bArray);
    }
    
    /**
     * Tries sources in order and stops at the first that saves: embedded artwork, an image in the
     * track's folder, then, only when prompt is true, an online search. When none saves,
     * zero-length placeholders are created for the album key so that loaders report the art as
     * known missing. Returns whether real artwork was saved. searchPath is only used as query text
     * when no names are known.
     */
    public static boolean fetchAlbumArt(Context context, String filePath, String searchPath, String folderPath, String albumName, long albumId, String artist, boolean prompt) {
        boolean bSaved = false;
        String dataPath = filePath;
        // Without a path, the album's first MediaStore track supplies one. It is used only to read
        // embedded art and to find the folder.
        if(dataPath == null) {
            Cursor c = MusicUtils.query(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[] {
                        "_data"
                    }, "album_id=" + String.valueOf(albumId), null, null);
            if(c != null) {
                if(c.moveToFirst()) {
                    dataPath = c.getString(0);
                }
                c.close();
            }
        }
        if(dataPath != null) {
            //get embedded album art
            int lastSlash = dataPath.lastIndexOf('/');
            // A path with a slash replaces any folderPath the caller gave with the track's own
            // folder, ending in a slash.
            if(lastSlash != -1) {
                // We need to grab the folder for loose artwork.
                folderPath = dataPath.substring(0, lastSlash + 1);
            }
            
            byte[] bArray = EmbeddedArtLoader.getEmbeddedArt(context, dataPath);
            if(bArray != null) {
                // filePath is passed rather than dataPath, so when the caller gave no path the
                // bytes are stored under the album key.
                bSaved = saveAlbumArtBytes(context, filePath, folderPath, albumName, albumId, bArray);
            }
        }

        // Names are read from the album row only when one is missing, and then both are
        // overwritten from that row.
        if(albumName == null || artist == null) {
            Cursor c = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI, new String[] {
                        "_id", "artist", "album"
                    }, "_id=" + String.valueOf(albumId), null, "album_key");
            if(c != null) {
                if(c.moveToFirst()) {
                    artist = c.getString(1);
                    albumName = c.getString(2);
                }
                c.close();
            }
        }
        // MediaStore uses "<unknown>" for absent names. Turning it into null keeps it out of the
        // folder scan's name matching and the search text.
        if("<unknown>".equals(albumName)) {
            albumName = null;
        }
        
        if("<unknown>".equals(artist)) {
            artist = null;
        }
        // The folder scan needs a folder and an album name that MusicUtils.isUnknown accepts.
        if(!bSaved && folderPath != null && !MusicUtils.isUnknown(albumName)) {
            // Scan the local folder for one of the following
            // folder.jpg
            // folder.jpeg
            // albumname.jpg
            // albumname.jpeg
            // albumname.png
            // and, when the folder holds a single album:
            // albumart.jpg
            // albumart.jpeg
            // albumart*large.jpg
            // albumart*large.jpeg
            // *albumart*.jpg
            // *albumart*.jpeg
            // *.jpg
            // *.jpeg
            // *.png
            
            Cursor c = MusicUtils.query(context, MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                            new String[] {
                                "album"
                            }, "_id IN (SELECT DISTINCT album_id FROM audio_meta WHERE _data LIKE ? AND _data NOT LIKE ? AND is_music=1) AND album != ''",
                            new String[] {
                                    folderPath + "%", folderPath + "%/%"
                            }, null);
            // The query lists albums of music tracks lying directly in folderPath. "folder%"
            // matches the folder and NOT LIKE "folder%/%" drops subfolders, so "/m/A/1.mp3" counts
            // and "/m/A/B/2.mp3" does not. Rows with an empty album name are excluded.
            if(c != null) {
                int count = c.getCount();
                if(count > 0) {
                    String dbAlbum = null;
                    // Stays true unless two neighbouring rows name different albums, ignoring
                    // case. A single row, or rows that all name the same album, keep it true.
                    boolean singleAlbum = true;
                    c.moveToFirst();
                    for(int index = 0; index < count; index++) {
                        String tmp = c.getString(0);
                        if(dbAlbum != null && !dbAlbum.equalsIgnoreCase(tmp)) {
                            singleAlbum = false;
                            break;
                        }
                        c.moveToNext();
                        dbAlbum = tmp;
                    }

                    // File.list returns null when the folder can't be listed, which skips the
                    // scan.
                    String[] iphoneFiles = new File(folderPath).list();
                    String searchFor = null;
                    // A lower rank is better: 1 for albumart*large, 2 for other jpg or jpeg names
                    // containing albumart, 3 for any jpg or jpeg, and 4 for png. 1000 means
                    // nothing was found. Ranked names and albumart.jpg/jpeg are taken only when
                    // the folder holds a single album.
                    int bestMatch = 1000; // Worst
                    if(iphoneFiles != null) {
                        // lowerAlbum is reused below for each lower-case file name; the three
                        // album-name targets are built once, before the loop.
                        String lowerAlbum = albumName.toLowerCase();
                        String jpg = lowerAlbum + ".jpg";
                        String jpeg = lowerAlbum + ".jpeg";
                        String png = lowerAlbum + ".png";
                        // Files are checked from last to first. An exact match (folder.jpg,
                        // folder.jpeg, or the album name with .jpg, .jpeg or .png) or
                        // albumart.jpg/jpeg stops the loop at once, even after a ranked candidate.
                        // Ranks must be strictly better to replace one, so among equal ranks the
                        // latest file in the listing wins. For example, ["cover.png",
                        // "albumart_large.jpg", "scan.jpg"] gives scan.jpg rank 3, then
                        // albumart_large.jpg rank 1, and cover.png can't beat that.
                        for (int y = iphoneFiles.length - 1; y >= 0; y--) {
                            lowerAlbum = iphoneFiles[y].toLowerCase();
                            // Found a good match
                            if(lowerAlbum.equals("folder.jpg") ||
                               lowerAlbum.equals("folder.jpeg") ||
                               lowerAlbum.equals(jpg) ||
                               lowerAlbum.equals(jpeg) ||
                               lowerAlbum.equals(png) ) {
                                searchFor = iphoneFiles[y];
                                break;
                            }
                            if(singleAlbum && (lowerAlbum.equals("albumart.jpg") || lowerAlbum.equals("albumart.jpeg"))) {
                                searchFor = iphoneFiles[y];
                                break;
                            }
                            if(singleAlbum && lowerAlbum.startsWith("albumart") && (lowerAlbum.endsWith("large.jpg") || lowerAlbum.endsWith("large.jpeg")) &&
                                bestMatch > 1) {
                                bestMatch = 1;
                                searchFor = iphoneFiles[y];
                            } else if(singleAlbum && lowerAlbum.contains("albumart") && (lowerAlbum.endsWith(".jpg") || lowerAlbum.endsWith(".jpeg")) &&
                                    bestMatch > 2) {
                                bestMatch = 2;
                                searchFor = iphoneFiles[y];
                            } else if(singleAlbum && (lowerAlbum.endsWith(".jpg") || lowerAlbum.endsWith(".jpeg")) &&
                                    bestMatch > 3) {
                                bestMatch = 3;
                                searchFor = iphoneFiles[y];
                            } else if(singleAlbum && lowerAlbum.endsWith(".png") &&
                                    bestMatch > 4) {
                                bestMatch = 4;
                                searchFor = iphoneFiles[y];
                            }
                        }
                        if(searchFor != null) {
                            File imageFile = new File(folderPath, searchFor);
                            if(imageFile.exists()) {
                                // folderPath is passed so that, when there is no path hash, the
                                // album key is built from the folder the image came from.
                                bSaved = saveAlbumArtFile(context, filePath, folderPath, albumName, albumId, imageFile);
                            }
                        }
                    }
                }
                c.close();
            }
        }
        if(!bSaved && prompt) {
            try {
                // Asks for up to 20 album-only results with a timeout of 600, in whatever unit
                // searchArtwork uses.
                AlbumInfoResult result = searchAlbums(albumName, artist, searchPath, 20, true, 600);
                List<ArtworkImage> images = null;
                if(result != null) {
                    images = result.getResults();
                }
                if(images != null && images.size() > 0) {
                    // subList returns a view of the first 20 entries.
                    if(images.size() > 20) {
                        images = images.subList(0, 20);
                    }

                    // Prefer the largest image up to 500, stopping at a larger amazon one
                    int best = -1;
                    // best/bestValue track the widest image of at most 500, second/secondValue a
                    // runner-up used as a fallback download, and large/largeValue the narrowest
                    // image wider than 500. chosen is set early only by a matching URL.
                    int second = -1;
                    int bestValue = -1;
                    int secondValue = -1;
                    int large = -1;
                    int largeValue = -1;
                    int chosen = -1;
                    
                    // Example with widths [300, 600, 450, 200] and no matching URL: 300 becomes
                    // best, 600 becomes large, 450 becomes best and pushes 300 to second, and 200
                    // beats neither. chosen ends as 450, with 300 as the fallback.
                    for(int index = 0; index < images.size(); index++) {
                        ArtworkImage image = images.get(index);
                        int imageWidth = image.getWidth();
                        if(imageWidth > bestValue) {
                            if(imageWidth <= 500) {
                                // second becomes the previous best before the URL test, so when
                                // the matching image is taken, the previous best is the fallback.
                                second = best;
                                // An image of at most 500 that is wider than the current best and
                                // whose URL contains this substring is taken at once, ending the
                                // loop.
                                if (image.getUrl().indexOf("amazon") != -1) {
                                    chosen = index;
                                    break;
                                }
                                best = index;
                                secondValue = bestValue;
                                bestValue = imageWidth;
                            } else if(imageWidth < largeValue || largeValue == -1) {
                                // Smallest of the images above 500
                                largeValue = imageWidth;
                                // Widths above 500 only update large when narrower than the
                                // current large; they never change best or second.
                                large = index;
                            }
                        } else if(imageWidth > secondValue) {
                            second = index;
                            secondValue = imageWidth;
                        }
                    }
                    // The fallback order is the matched URL, then the widest image up to 500, then
                    // the narrowest above 500, then the first result.
                    if(chosen == -1) {
                        chosen = best;
                    }
                    if(chosen == -1) {
                        chosen = large;
                    }
                    if(chosen == -1) {
                        chosen = 0;
                    }
                    
                    bSaved = saveAlbumArtFromPath(context, filePath, folderPath, albumName, albumId, images.get(chosen).getUrl());
                    // The runner-up is tried only when the first download or save fails and it is
                    // a different image.
                    if(!bSaved && second >= 0 && second != chosen) {
                        bSaved = saveAlbumArtFromPath(context, filePath, folderPath, albumName, albumId, images.get(second).getUrl());
                    }
                }
            } catch(Exception e) {
                // Any exception from the search or a save is logged and leaves bSaved as it was,
                // so the placeholders below are still written.
                Log.e("AlbumArtHelper.loadAlbumArt", "loadAlbumArt: album=" + albumName + ",artist=" + artist, e);
            }
        }
        if(!bSaved) {
            // Create placeholder files
            String extstorage = Environment.getExternalStorageState();
            if(Environment.MEDIA_MOUNTED.equals(extstorage)) {
                File dirFile = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Albums");
                if(dirFile.exists() || dirFile.mkdirs()) {
                    // Placeholders always use the album key, never a path hash. A path-hash lookup
                    // in loadBitmap then finds nothing and, unless thumbOnly is set, reaches these
                    // empty files.
                    String albumKey = getAlbumKey(context, folderPath, albumName, albumId);
                    if(albumKey != null) {
                        String filename = "lanbetor.album." + albumKey;
                        File fileName = new File(dirFile, filename + ".ppo");
                        // Files are created only when absent, so a placeholder never truncates
                        // existing artwork. Creation errors are ignored.
                        if(!fileName.exists()) {
                            try {
                                fileName.createNewFile();
                            } catch (Exception ex) {
                            }
                        }

                        // The four sized placeholders use the same sizes as the copies
                        // saveAlbumArtInternal writes. Exact-size lookups at those sizes therefore
                        // also hit an empty file.
                        int[] sizes = ArtworkHelper2.getGridColumnSizeRange(context);
                        Resources res = context.getResources();
                        int defaultDimension = res.getDimensionPixelSize(R.dimen.default_list_dimen);
                        int defaultThumb = res.getDimensionPixelSize(R.dimen.default_thumb_dimen);
                        StringBuilder sb = new StringBuilder();
                        sb.append(filename).append(".").append(sizes[0]).append(".").append(sizes[0]).append(".ppo");
                        fileName = new File(dirFile, sb.toString());
                        if(!fileName.exists()) {
                            try {
                                fileName.createNewFile();
                            } catch (Exception ex) {
                            }
                        }
                        
                        sb.delete(0, sb.length());
                        sb.append(filename).append(".").append(sizes[1]).append(".").append(sizes[1]).append(".ppo");
                        fileName = new File(dirFile, sb.toString());
                        if(!fileName.exists()) {
                            try {
                                fileName.createNewFile();
                            } catch (Exception ex) {
                            }
                        }

                        sb.delete(0, sb.length());
                        sb.append(filename).append(".").append(defaultDimension).append(".").append(defaultDimension).append(".ppo");
                        fileName = new File(dirFile, sb.toString());
                        if(!fileName.exists()) {
                            try {
                                fileName.createNewFile();
                            } catch (Exception ex) {
                            }
                        }

                        sb.delete(0, sb.length());
                        sb.append(filename).append(".").append(defaultThumb).append(".").append(defaultThumb).append(".ppo");
                        fileName = new File(dirFile, sb.toString());
                        if(!fileName.exists()) {
                            try {
                                fileName.createNewFile();
                            } catch (Exception ex) {
                            }
                        }
                    }
                }
            }
        }
        return bSaved;
    }
    
    /**
     * Answers from missingArtCache by album id when it has an entry. Otherwise it returns true
     * when the file has no embedded metadata string and caches that answer for the whole album.
     * Stored artwork files are not checked.
     */
    public static boolean hasNoArtwork(String filepath, Long albumId) {
        boolean result = false;
        Boolean missing = (Boolean) missingArtCache.get(albumId);
        if (missing != null) {
            result = missing.booleanValue();
        } else {
            // We may not have read the embedded images yet. Check that data.
            if(EmbeddedArtLoader.getMetadataString(filepath) == null) {
                result = true;
            }
            missingArtCache.put(albumId, Boolean.valueOf(result));
        }
        return result;
    }

    /**
     * Returns the MD5 of the path when the track has no embedded metadata, and null when it has,
     * so callers fall back to the album key. Both outcomes are cached per path. The marker records
     * the embedded case because LruCache does not accept null values.
     */
    private static String getAlbumHash(String filePath, Long albumId) {
        if(filePath != null) {
            String result = (String) albumHashCache.get(filePath);
            if(result != null) {
                // The reference comparison matches because the cached marker is this very constant
                // instance.
                if(result != ALBUM_HASH_EMBEDDED) {
                    return result;
                }
            } else {
                // We may not have read the embedded images yet. Check that data.
                boolean missing = false;
                // The missing flag is looked up by album id, so a flag set from another track of
                // the same album decides this path too.
                Boolean cachedMissing = (Boolean) missingArtCache.get(albumId);
                if(cachedMissing == null) {
                    if(EmbeddedArtLoader.getMetadataString(filePath) == null) {
                        missing = true;
                    }
                    missingArtCache.put(albumId, Boolean.valueOf(missing));
                } else {
                    missing = cachedMissing.booleanValue();
                }
                if(missing) {
                    result = md5Hash(filePath);
                    albumHashCache.put(filePath, result);
                    return result;
                }
                albumHashCache.put(filePath, ALBUM_HASH_EMBEDDED);
            }
        }
        return null;
    }
    
    /**
     * True only for a non-empty album-key original; path-hash artwork and placeholders count as
     * none.
     */
    public static boolean hasAlbumArt(Context context, Long albumId) {
        return getAlbumArtFile(context, albumId) != null;
    }
    
    // Replaces the stored artwork files of the album with empty placeholders.
    public static boolean hasCachedArt(Context context, String filepath, Long albumId) {
        // Returns false when storage is not mounted or no album key is found, and true when the
        // Albums directory does not exist. Otherwise it returns whether the deletion reported
        // success.
        boolean result = true;
        String extstorage = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(extstorage)) {
            File dirFile = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Albums");
            if(dirFile.exists()) {
                if(filepath != null) {
                    String albumHash = getAlbumHash(filepath, albumId);
                    if(albumHash != null) {
                        String prefix = "lanbetor.album." + albumHash + ".";
                        // Success on the path-hash files returns at once. When none match or a
                        // delete fails, the album-key files are replaced as well.
                        if(deleteFilesWithPrefix(dirFile, prefix)) {
                            return result;
                        }
                    }
                }
                
                String albumKey = getAlbumKey(context, null, null, albumId);
                if(albumKey == null) {
                    return false;
                }
                
                String prefix = "lanbetor.album." + albumKey + ".";
                result = deleteFilesWithPrefix(dirFile, prefix);
            }
        } else {
            result = false;
        }
        return result;
    }

    /**
     * Returns true only when at least one file matched and every delete succeeded; a null or empty
     * listing gives false.
     */
    private static boolean deleteFilesWithPrefix(File dirFile, String prefix) {
        boolean result;
        File[] foundFiles = dirFile.listFiles(new PrefixFileFilter(prefix));
        
        if(foundFiles != null && foundFiles.length > 0) {
            result = true;
            for(int index = 0; index < foundFiles.length; index++) {
                // A failed delete clears the result, but the loop goes on so the remaining files
                // are still handled.
                if(!foundFiles[index].delete()) {
                    result = false;
                }
                // createNewFile makes an empty file only where the delete succeeded, and a file
                // that could not be deleted keeps its contents. The loaders read the empty file as
                // art known to be missing.
                try
                {
                    // Leave an empty placeholder file
                    foundFiles[index].createNewFile();
                }
                catch(Exception e) {}
            }
        }
        else
        {
            result = false;
        }
        return result;
    }
}
