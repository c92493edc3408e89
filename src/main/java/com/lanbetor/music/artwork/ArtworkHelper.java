/*
 * Stores and looks up artist and composer artwork as image files in an Artists folder on external
 * storage. Each file name is built from a per-artist key, a lower-cased size name and optional
 * pixel dimensions, and ends in .ppo. fetchArtistArt searches for images, picks one and hands it
 * to writeArtistArt, which also serves the file, byte and stream savers. writeArtistArt stores the
 * LARGE file and then renders grid-size and square copies from it. Readers such as
 * decodeArtistBitmap, getArtistArtUri and getArtistArtFile rebuild the same names, and an empty
 * file marks artwork that does not exist. Keys come from getArtistCacheKey, which hashes the name
 * with one shared MD5 digest and remembers the results in two LRU caches.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import com.lanbetor.music.AlbumInfoResult;
import com.lanbetor.music.R;
import com.lanbetor.music.artwork.model.ArtworkImage;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.artwork.model.ArtworkSizeMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Set;

public final class ArtworkHelper
{
	private static final String	TAG			= "ArtworkHelper";

	/**
	 * Maps a non-negative artist id to its computed key and holds up to 600 entries, since the
	 * default entry size counts each entry as one.
	 */
	private final static android.support.v4.util.LruCache	idCache		= new android.support.v4.util.LruCache(600);
	/**
	 * Maps a name to its key for null or negative ids, which have no usable id to cache by; holds
	 * up to 100 entries.
	 */
	private final static android.support.v4.util.LruCache	nameCache	= new android.support.v4.util.LruCache(100);
	/**
	 * Shared by all threads, so getArtistCacheKey locks on it: update and digest must run as one
	 * step, and digest resets the digest for the next caller. It stays null if MD5 is unavailable.
	 */
	private static MessageDigest				md5Digest	= null;
	static
	{
		try
		{
			md5Digest = MessageDigest.getInstance("MD5");
		}
		catch(NoSuchAlgorithmException e)
		{
			Log.e(TAG, "MD5 algorithm not found: ", e);
		}
	}

	/**
	 * Runs the same lookup as decodeArtistBitmap with default decode options, but maps the
	 * empty-artwork sentinel to null, so callers see either a real bitmap or nothing.
	 */
	public static Bitmap getArtistBitmap(Long id, String name, ArtworkSize size, int maxWidth, int maxHeight)
	{
		Bitmap artwork = decodeArtistBitmap(id, name, size, maxWidth, maxHeight, null);
		if(artwork == ArtworkHelper2.emptyBitmap)
		{
			artwork = null;
		}

		return artwork;
	}

	/**
	 * Tries an exact-size file first and then falls back to scaling the base size file. Example: a
	 * request for 300x300 looks for key.<size>.300.300.ppo and then key.<size>.ppo, decoded with a
	 * 300x300 target. Returns null when the name is null, storage is not mounted, or the folder or
	 * base file is missing. Returns ArtworkHelper2.emptyBitmap when the matching file is empty.
	 */
	public static Bitmap decodeArtistBitmap(Long id, String name, ArtworkSize size, int width, int height, BitmapFactory.Options opts)
	{
		Bitmap bitmap = null;
		if(name == null)
		{
			return bitmap;
		}
		// Every lookup and write here first needs mounted external storage; without it the method
		// reports no artwork.
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return bitmap;
		}

		File coverLoc = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Artists");
		if(!coverLoc.exists())
		{
			return bitmap;
		}

		// The prefix, the key and a dot form the stem shared by every file of this artist. The
		// writers and deleteArtistArt build the stem the same way, so a change here must be made
		// in all of them.
		String key = getArtistKeyPrefix(id);
		key += getArtistCacheKey(id, name);
		key += ".";
		// Exact-size files exist only for the dimensions that writeArtistArt produced. A width or
		// height that is not positive, as passed by getArtistBitmapFullSize, skips this step.
		if(width > 0 && height > 0)
		{
			String sizeKey = size.toString().toLowerCase();
			String filekey = key + sizeKey + "." + width + "." + height + ".ppo";
			File file = new File(coverLoc, filekey);
			// A missing exact-size file is not final; control falls through to the base file.
			if(file.exists())
			{
				// An empty file marks artwork that could not be found
				if(file.length() > 0)
				{
					bitmap = BitmapHelper.decodeFile(file, opts);
				}
				else
				{
					bitmap = ArtworkHelper2.emptyBitmap;
				}
				return bitmap;
			}
		}

		String sizeKey = size.toString().toLowerCase();
		String filekey = key + sizeKey + ".ppo";
		File file = new File(coverLoc, filekey);
		// A missing base file means artwork was never fetched or saved. Callers see that as null,
		// unlike the empty-marker case.
		if(!file.exists())
		{
			return bitmap;
		}

		if(file.length() > 0)
		{
			bitmap = BitmapHelper.decodeFileScaled(file, -1, -1, width, height, opts);
		}
		else
		{
			bitmap = ArtworkHelper2.emptyBitmap;
		}
		return bitmap;
	}

	/**
	 * Builds the same base file name as decodeArtistBitmap but never checks the sized variants. An
	 * empty marker file yields null instead of a Uri.
	 */
	public static Uri getArtistArtUri(Long id, String name, ArtworkSize size)
	{
		Uri result = null;
		if(name == null)
		{
			return result;
		}
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return result;
		}

		File coverLoc = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Artists");
		if(!coverLoc.exists())
		{
			return result;
		}

		String key = getArtistKeyPrefix(id);
		key += getArtistCacheKey(id, name);
		key += ".";
		String sizeKey = size.toString().toLowerCase();
		String filekey = key + sizeKey + ".ppo";
		File file = new File(coverLoc, filekey);
		if(file.exists() && file.length() > 0)
		{
			if(Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO)
			{
				result = Uri.parse(file.getPath());
			}
			else
			{
				result = Uri.fromFile(file);
			}
		}

		return result;
	}

	/**
	 * Takes a primitive id, so a null id cannot reach getArtistKeyPrefix from here, while negative
	 * ids select the composer prefix. Returns the base file only if it exists and is non-empty,
	 * otherwise null.
	 */
	public static File getArtistArtFile(long id, String name, ArtworkSize size)
	{
		// A null name with a non-negative id is let through because the key may still be found in
		// idCache.
		if(name == null && id < 0)
		{
			return null;
		}
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			return null;
		}

		File coverLoc = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Artists");
		if(!coverLoc.exists())
		{
			return null;
		}

		String key = getArtistKeyPrefix(id);
		key += getArtistCacheKey(id, name);
		key += ".";
		String sizeKey = size.toString().toLowerCase();
		String filekey = key + sizeKey + ".ppo";
		File file = new File(coverLoc, filekey);
		if(file.exists() && file.length() > 0)
		{
			return file;
		}

		return null;
	}

	/**
	 * Null or negative ids mark entries identified only by name and get the composer prefix; all
	 * other ids get the artist prefix. So the same name stored under both gets separate files.
	 */
	private static String getArtistKeyPrefix(Long id)
	{
		return id == null || id < 0 ? "lanbetor.composer." : "lanbetor.artist.";
	}

	/**
	 * Drops only the in-memory keys. Files on disk are untouched, and the keys are recomputed on
	 * next use.
	 */
	public static void clearCaches()
	{
		idCache.evictAll();
		nameCache.evictAll();
	}

	/**
	 * Counts only a non-empty LARGE base file, so the empty marker left by a failed fetch or by
	 * deleteArtistArt reports false.
	 */
	public static boolean hasArtistArt(long id, String name)
	{
		File artworkFile = getArtistArtFile(id, name, ArtworkSize.LARGE);
		if(artworkFile == null)
		{
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when a chosen image was saved. On failure it writes empty marker files for
	 * the LARGE base, LARGE at the grid column width, and SQUARE at the list dimension, so
	 * decodeArtistBitmap later returns the empty sentinel for them. Exceptions are logged, and the
	 * result reached so far is returned.
	 */
	public static boolean fetchArtistArt(Context context, long id, String name)
	{
		boolean result = false;
		try
		{
			// maxSize is the longest allowed side in pixels; it bounds both the choice of
			// candidate and the stored LARGE file.
			int maxSize = ArtworkHelper2.getArtworkSize(context);
			ArtworkSearcher.getInstance();
			// Attempt 1: search using the quoted artist name.
			AlbumInfoResult allbumInfo = ArtworkSearcher.searchArtwork("\"" + name + "\"", 20, false, maxSize);
			if(allbumInfo == null || allbumInfo.getResultCount() == 0)
			{
				// Attempt 2: retry the same search once.
				ArtworkSearcher.getInstance();
				allbumInfo = ArtworkSearcher.searchArtwork("\"" + name + "\"", 20, false, maxSize);
			}

			List<ArtworkImage> images = null;
			if(allbumInfo != null)
			{
				images = allbumInfo.getResults();
			}
			if(images != null && images.size() > 0)
			{
				if(images.size() > 20)
				{
					// Keep at most 20 results
					images = images.subList(0, 20);
				}

				// Compute the average deviation from the 1:1 ratio
				int avgDev = 0;
				// avgDev is the mean of |width - height| in pixels over the kept results. Each
				// image is later scored by how far its own difference lies from this mean, so the
				// typical shape of the results counts as normal.
				for(int i = 0; i < images.size(); ++i)
				{
					ArtworkImage artworkImage = images.get(i);
					avgDev += Math.abs(artworkImage.getWidth() - artworkImage.getHeight());
				}
				avgDev = avgDev / images.size();

				// Two slots track the best and the runner-up candidate: LargeBig is saved first,
				// and SmallBig is the fallback if that save fails. The -1 values mean empty, and
				// they lose every comparison on area.
				int imgIdLargeBig = -1;
				int imgIdSmallBig = -1;

				int imgAreaLargeBig = -1;
				int imgAreaSmallBig = -1;

				int imgDevLargeBig = -1;
				int imgDevSmallBig = -1;

				// Example: maxSize 1000 gives screenArea 1,000,000, margin 200 and bigCutOffPixels
				// 800*800 = 640,000.
				int screenArea = maxSize * maxSize;
				int margin = maxSize * 20 / 100; // 20% margin
				int bigCutOffPixels = (maxSize - margin) * (maxSize - margin);

				// Images above the cut-off are ranked by imgDev, lower wins. They always push a
				// below-cut-off best down to runner-up. Images at or below the cut-off are ranked
				// by area only, and once a big image holds the best slot they can compete only for
				// runner-up. Example with maxSize 1000: 900x900, 600x900 and 1200x1200 give avgDev
				// 100. The 1200x1200 image is skipped, 900x900 (area 810,000) becomes best and
				// 600x900 (area 540,000) becomes runner-up.
				for(int i = 0; i < images.size(); ++i)
				{
					ArtworkImage artworkImage = images.get(i);
					int artWidth = artworkImage.getWidth();
					int artHeight = artworkImage.getHeight();
					int imgArea = artWidth * artHeight;

					// Skip images larger than the maximum size.
					if(imgArea > screenArea)
					{
						continue;
					}

					int imgDev = Math.abs(Math.abs(artWidth - artHeight) - avgDev);
					if(imgArea > bigCutOffPixels)
					{
						if(imgAreaLargeBig > bigCutOffPixels)
						{
							if(imgDev < imgDevLargeBig)
							{
								// Replace Large Big
								imgDevSmallBig = imgDevLargeBig;
								imgAreaSmallBig = imgAreaLargeBig;
								imgIdSmallBig = imgIdLargeBig;

								imgDevLargeBig = imgDev;
								imgAreaLargeBig = imgArea;
								imgIdLargeBig = i;
							}
							else if(imgDev < imgDevSmallBig)
							{
								// Replace Small Big
								imgDevSmallBig = imgDev;
								imgAreaSmallBig = imgArea;
								imgIdSmallBig = i;
							}
						}
						else
						{
							// Nothing in Large Big, replace immediately
							imgDevSmallBig = imgDevLargeBig;
							imgAreaSmallBig = imgAreaLargeBig;
							imgIdSmallBig = imgIdLargeBig;

							imgDevLargeBig = imgDev;
							imgAreaLargeBig = imgArea;
							imgIdLargeBig = i;
						}
					}
					else
					{
						// We are looking for the biggest area (under the
						// bigCutOffPixels limit) we could find.
						if(imgArea > imgAreaLargeBig)
						{
							imgDevSmallBig = imgDevLargeBig;
							imgAreaSmallBig = imgAreaLargeBig;
							imgIdSmallBig = imgIdLargeBig;

							imgDevLargeBig = imgDev;
							imgAreaLargeBig = imgArea;
							imgIdLargeBig = i;
						}
						else if(imgArea > imgAreaSmallBig)
						{
							imgDevSmallBig = imgDev;
							imgAreaSmallBig = imgArea;
							imgIdSmallBig = i;
						}
					}
				}
				// When every result exceeded screenArea, the first result is used anyway;
				// writeArtistArt shrinks a downloaded LARGE file that is over the artwork size.
				if(imgIdLargeBig == -1)
				{
					imgIdLargeBig = 0;
				}

				// Only the LARGE slot is filled, so writeArtistArt downloads a single file and
				// derives every other size from it.
				ArtworkSizeMap sizeMap = new ArtworkSizeMap();
				sizeMap.putImage(ArtworkSize.LARGE, images.get(imgIdLargeBig));
				result = saveArtistArt(context, id, name, sizeMap);
				if(!result)
				{
					// The runner-up is tried only if one was recorded and it differs from the
					// image that just failed.
					if(imgIdSmallBig >= 0 && imgIdSmallBig != imgIdLargeBig)
					{
						// try again with the second-best image
						sizeMap.putImage(ArtworkSize.LARGE, images.get(imgIdSmallBig));
						result = saveArtistArt(context, id, name, sizeMap);
					}
				}
			}
			if(!result)
			{
				if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
				{
					File coverLoc = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Artists");
					if(!coverLoc.exists())
					{
						if(!coverLoc.mkdirs())
						{
							return result;
						}
					}

					// Create empty placeholder files
					String key = getArtistKeyPrefix(id);
					key += getArtistCacheKey(id, name);
					key += ".";
					// These names match the lookups in decodeArtistBitmap for the base file and
					// two exact sizes, so those lookups return the empty sentinel.
					// getArtistArtFile and getArtistArtUri treat the same files as absent.
					StringBuilder builder = new StringBuilder(key);
					builder.append(ArtworkSize.LARGE.toString().toLowerCase());
					builder.append(".ppo");
					File nullBitmap = new File(coverLoc, builder.toString());
					// An existing file is left alone, so a real image already present is never
					// replaced by a marker. Creation errors are ignored.
					if(!nullBitmap.exists())
					{
						try
						{
							nullBitmap.createNewFile();
						}
						catch(Exception e)
						{
						}
					}

					// The grid marker uses the current column width, and the square marker uses
					// the list dimension in pixels.
					int gridColumnWidth = ArtworkHelper2.getGridColumnWidth(context);
					int major = context.getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
					builder.delete(0, builder.length());
					builder.append(key);
					builder.append(ArtworkSize.LARGE.toString().toLowerCase());
					builder.append(".");
					builder.append(gridColumnWidth);
					builder.append(".");
					builder.append(gridColumnWidth);
					builder.append(".ppo");
					nullBitmap = new File(coverLoc, builder.toString());
					if(!nullBitmap.exists())
					{
						try
						{
							nullBitmap.createNewFile();
						}
						catch(Exception e)
						{
						}
					}

					builder.delete(0, builder.length());
					builder.append(key);
					builder.append(ArtworkSize.SQUARE.toString().toLowerCase());
					builder.append(".");
					builder.append(major);
					builder.append(".");
					builder.append(major);
					builder.append(".ppo");
					nullBitmap = new File(coverLoc, builder.toString());
					if(!nullBitmap.exists())
					{
						try
						{
							nullBitmap.createNewFile();
						}
						catch(Exception e)
						{
						}
					}
				}
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "loadArtistArt: artist=" + name, e);
		}

		return result;
	}

	/**
	 * Downloads every image in sizeMap, then derives the smaller copies from the LARGE file.
	 */
	public static boolean saveArtistArt(Context context, long id, String name, ArtworkSizeMap sizeMap)
	{
		return writeArtistArt(context, id, name, sizeMap, null, null);
	}

	/**
	 * Exactly one source is used: sizeMap when non-null, otherwise inputFile when non-null,
	 * otherwise inputBytes, which must then be non-null because its length is read. The LARGE base
	 * file ends up at most getArtworkSize pixels per side. Then, whatever the result so far, if
	 * that file exists, two grid-size copies and one SQUARE copy are rendered from it, and their
	 * failures do not change the returned value. Returns false when storage is not mounted or the
	 * folder cannot be created.
	 */
	private static boolean writeArtistArt(Context context, long id, String name, ArtworkSizeMap sizeMap, File inputFile, byte[] inputBytes)
	{
		boolean result = false;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File coverLoc = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Artists");
			if(!coverLoc.exists())
			{
				if(!coverLoc.mkdirs())
				{
					return result;
				}
			}

			String key = getArtistKeyPrefix(id);
			key += getArtistCacheKey(id, name);
			key += ".";

			StringBuilder sb = new StringBuilder();
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel and drops alpha, which JPEG output cannot store
			// anyway.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			BufferedOutputStream bos = null;
			Bitmap artwork = null;
			File file;

			if(sizeMap != null)
			{
				result = true;

				// First download the alternate sizes since we only scale down
				// the large size version.
				Set<ArtworkSize> sizes = sizeMap.getSizes();
				for(ArtworkSize size : sizes)
				{
					ArtworkImage artworkImage = sizeMap.getImage(size);
					if(artworkImage == null)
					{
						continue;
					}
					sb.delete(0, sb.length());
					sb.append(key);
					sb.append(size.toString().toLowerCase());
					sb.append(".ppo");
					File localFile = new File(coverLoc, sb.toString());
					// Because && short-circuits, once one download fails the later ones in the
					// loop are skipped and result stays false.
					result = result && ArtworkHelper2.downloadFile(localFile, artworkImage.getUrl());
				}

				sb.delete(0, sb.length());
				sb.append(key);
				sb.append(ArtworkSize.LARGE.toString().toLowerCase());
				sb.append(".ppo");
				file = new File(coverLoc, sb.toString());

				// Check the size of the image and shrink it if it is larger
				// than the maximum artwork size.
				options.inJustDecodeBounds = true;
				if(file.exists())
				{
					BitmapFactory.decodeFile(file.getAbsolutePath(), options);
				}

				int maxSize = ArtworkHelper2.getArtworkSize(context);
				// A LARGE file within the limit is kept as downloaded; only an oversized one is
				// re-encoded. Example: with maxSize 1000, a 1600x1200 image is decoded with a
				// 1000x1000 target and written back as JPEG.
				if(file.exists() && (options.outWidth > maxSize || options.outHeight > maxSize))
				{
					// Load a scaled-down bitmap and overwrite the local file
					// with it.
					artwork = BitmapHelper.decodeFileScaled(file, options.outWidth, options.outHeight, maxSize, maxSize, options);

					if(artwork != null && artwork.getConfig() == null)
					{
						// A bitmap without a config is copied as RGB_565.
						Bitmap b = artwork.copy(Bitmap.Config.RGB_565, false);
						if(b != null && b != artwork)
						{
							artwork.recycle();
							artwork = b;
						}
					}

					if(artwork != null)
					{
						bos = null;
						boolean compress = false;
						try
						{
							bos = new BufferedOutputStream(new FileOutputStream(file), 32768);
							// Writes JPEG at quality 75 through a 32 KB buffer; every re-encoded
							// copy in this method uses the same settings.
							compress = artwork.compress(Bitmap.CompressFormat.JPEG, 75, bos);
						}
						catch(Exception e)
						{
							Log.e(TAG, "Failed to create a resized large copy of bitmap for artist: " + name);
						}
						finally
						{
							try
							{
								if(bos != null)
								{
									bos.close();
								}
							}
							catch(Exception e)
							{
								// A failed close may leave a truncated file, so the write counts
								// as failed and the file is deleted below.
								compress = false;
							}
						}
						result = result && compress;
						if(!compress)
						{
							if(file.exists())
							{
								file.delete();
							}
						}
						artwork.recycle();
					}
					else
					{
						// An image that cannot be decoded is removed, so no unreadable base file
						// remains.
						file.delete();
						result = false;
					}
				}
			}
			else
			{
				result = true;

				options.inJustDecodeBounds = true;
				if(inputFile != null)
				{
					BitmapFactory.decodeFile(inputFile.getAbsolutePath(), options);
				}
				else
				{
					BitmapFactory.decodeByteArray(inputBytes, 0, inputBytes.length, options);
				}

				int maxSize = ArtworkHelper2.getArtworkSize(context);
				// A file or byte source that already fits is stored unchanged, without
				// re-encoding. Only an oversized source is decoded and compressed.
				if(options.outWidth <= maxSize && options.outHeight <= maxSize)
				{
					sb.delete(0, sb.length());
					sb.append(key);
					sb.append(ArtworkSize.LARGE.toString().toLowerCase());
					sb.append(".ppo");
					file = new File(coverLoc, sb.toString());
					if(inputFile != null)
					{
						boolean copied = ArtworkHelper2.copyFile(inputFile, file);
						result = result && copied;
					}
					else
					{
						bos = null;
						try
						{
							bos = new BufferedOutputStream(new FileOutputStream(file), 32768);
							bos.write(inputBytes);
							bos.flush();
						}
						catch(Exception e)
						{
							result = false;
							Log.e(TAG, "Failed to create a resized square copy of bitmap for artist: " + name);
						}
						finally
						{
							try
							{
								if(bos != null)
								{
									bos.close();
								}
							}
							catch(Exception e)
							{
							}
						}
					}
				}
				else
				{
					if(inputFile != null)
					{
						artwork = BitmapHelper.decodeFileScaled(inputFile, options.outWidth, options.outHeight, maxSize, maxSize, options);
					}
					else
					{
						artwork = BitmapHelper.decodeBytesSampled(inputBytes, options.outWidth, options.outHeight, maxSize, maxSize, options);
					}

					if(artwork != null && artwork.getConfig() == null)
					{
						// A bitmap without a config is copied as RGB_565.
						Bitmap b = artwork.copy(Bitmap.Config.RGB_565, false);
						if(b != null && b != artwork)
						{
							artwork.recycle();
							artwork = b;
						}
					}

					if(artwork != null)
					{
						sb.delete(0, sb.length());
						sb.append(key);
						sb.append(ArtworkSize.LARGE.toString().toLowerCase());
						sb.append(".ppo");
						file = new File(coverLoc, sb.toString());
						bos = null;
						boolean compress = false;
						try
						{
							bos = new BufferedOutputStream(new FileOutputStream(file), 32768);
							compress = artwork.compress(Bitmap.CompressFormat.JPEG, 75, bos);
						}
						catch(Exception e)
						{
							Log.e(TAG, "Failed to create a resized large copy of bitmap for artist: " + name);
						}
						finally
						{
							try
							{
								if(bos != null)
								{
									bos.close();
								}
							}
							catch(Exception e)
							{
								compress = false;
							}
						}
						// Assigned rather than combined, because result is still true at this
						// point on this path.
						result = compress;
						if(!compress)
						{
							if(file.exists())
							{
								file.delete();
							}
						}
						artwork.recycle();
					}
					else
					{
						result = false;
					}
				}
			}

			// Now create resized versions of the cached bitmap
			int[] gridSizes = ArtworkHelper2.getGridColumnSizeRange(context);
			// sq is the list row dimension in pixels, used for the SQUARE copy.
			int sq = context.getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
			sb.delete(0, sb.length());
			sb.append(key);
			sb.append(ArtworkSize.LARGE.toString().toLowerCase());
			sb.append(".ppo");
			file = new File(coverLoc, sb.toString());
			// Each copy is decoded from the stored LARGE file, not from the original source. It is
			// named key.<size>.W.W.ppo, so the exact-size lookup in decodeArtistBitmap finds it
			// for those dimensions. gridSizes[1] is written first, then gridSizes[0].
			if(file.exists())
			{
				// resizes for the grid column sizes
				artwork = BitmapHelper.decodeFileScaled(file, -1, -1, gridSizes[1], gridSizes[1], options);
				if(artwork != null)
				{
					sb.delete(0, sb.length());
					sb.append(key);
					sb.append(ArtworkSize.LARGE.toString().toLowerCase());
					sb.append(".");
					sb.append(gridSizes[1]);
					sb.append(".");
					sb.append(gridSizes[1]);
					sb.append(".ppo");
					File nf = new File(coverLoc, sb.toString());
					bos = null;
					boolean compress = false;
					try
					{
						bos = new BufferedOutputStream(new FileOutputStream(nf), 32768);
						compress = artwork.compress(Bitmap.CompressFormat.JPEG, 75, bos);
					}
					catch(Exception e)
					{
						Log.e(TAG, "Failed to create a resized large copy of bitmap for artist: " + name);
					}
					finally
					{
						try
						{
							if(bos != null)
							{
								bos.close();
							}
						}
						catch(Exception e)
						{
						}
					}
					// A partial copy is deleted; its absence sends lookups back to scaling the
					// base file.
					if(!compress)
					{
						if(nf.exists())
						{
							nf.delete();
						}
					}
					artwork.recycle();
				}

				artwork = BitmapHelper.decodeFileScaled(file, -1, -1, gridSizes[0], gridSizes[0], options);
				if(artwork != null)
				{
					sb.delete(0, sb.length());
					sb.append(key);
					sb.append(ArtworkSize.LARGE.toString().toLowerCase());
					sb.append(".");
					sb.append(gridSizes[0]);
					sb.append(".");
					sb.append(gridSizes[0]);
					sb.append(".ppo");
					File nf = new File(coverLoc, sb.toString());
					bos = null;
					boolean compress = false;
					try
					{
						bos = new BufferedOutputStream(new FileOutputStream(nf), 32768);
						compress = artwork.compress(Bitmap.CompressFormat.JPEG, 75, bos);
					}
					catch(Exception e)
					{
						Log.e(TAG, "Failed to create a resized large copy of bitmap for artist: " + name);
					}
					finally
					{
						try
						{
							if(bos != null)
							{
								bos.close();
							}
						}
						catch(Exception e)
						{
						}
					}
					if(!compress)
					{
						if(nf.exists())
						{
							nf.delete();
						}
					}
					artwork.recycle();
				}

				// square resize
				artwork = BitmapHelper.decodeFileScaled(file, -1, -1, sq, sq, options);
				if(artwork != null)
				{
					sb.delete(0, sb.length());
					sb.append(key);
					sb.append(ArtworkSize.SQUARE.toString().toLowerCase());
					sb.append(".");
					sb.append(sq);
					sb.append(".");
					sb.append(sq);
					sb.append(".ppo");
					File nf = new File(coverLoc, sb.toString());
					bos = null;
					boolean compress = false;
					try
					{
						bos = new BufferedOutputStream(new FileOutputStream(nf), 32768);
						compress = artwork.compress(Bitmap.CompressFormat.JPEG, 75, bos);
					}
					catch(Exception e)
					{
						Log.e(TAG, "Failed to create a resized square copy of bitmap for artist: " + name);
					}
					finally
					{
						try
						{
							if(bos != null)
							{
								bos.close();
							}
						}
						catch(Exception e)
						{
						}
					}
					if(!compress)
					{
						if(nf.exists())
						{
							nf.delete();
						}
					}
					artwork.recycle();
				}
			}
		}
		return result;
	}

	/**
	 * Delegates with only inputFile set; the shown steps never delete inputFile.
	 */
	public static boolean saveArtistArtFromFile(Context context, long id, String name, File inputFile)
	{
		return writeArtistArt(context, id, name, null, inputFile, null);
	}

	/**
	 * Spools the stream into a temporary file in an app cache folder on external storage and saves
	 * from that file. The temp file is deleted in the finally block even when saving throws.
	 * Returns false if storage is not mounted, the folder cannot be made, the temp file cannot be
	 * created or the stream write fails.
	 */
	public static boolean saveArtistArtFromStream(Context context, long id, String name, InputStream input)
	{
		boolean result = false;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File cacheDir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.example.lanbetor/cache/");
			if(!cacheDir.exists())
			{
				if(!cacheDir.mkdirs())
				{
					return result;
				}
			}
			File tempFile = null;
			try
			{
				tempFile = File.createTempFile("lanbetor.tmp.", ".ppo", cacheDir);
			}
			catch(IOException e)
			{
			}
			if(tempFile == null)
			{
				return result;
			}

			try
			{
				boolean success = ArtworkHelper2.writeStreamToFile(tempFile, input);
				if(success)
				{
					result = saveArtistArtFromFile(context, id, name, tempFile);
				}
			}
			finally
			{
				tempFile.delete();
			}
		}
		return result;
	}

	/**
	 * Delegates with only bytes set; a null array throws when writeArtistArt reads its length.
	 */
	public static boolean saveArtistArtFromBytes(Context context, long id, String name, byte[] bytes)
	{
		return writeArtistArt(context, id, name, null, null, bytes);
	}

	/**
	 * Replaces every file that the prefix filter selects for this artist with an empty marker, so
	 * later lookups behave as if a fetch had failed. Returns true when storage is mounted and each
	 * delete succeeded, including when the folder or files are absent. A failed recreate does not
	 * change the result.
	 */
	public static boolean deleteArtistArt(Long id, String name)
	{
		boolean result = false;
		if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			result = true;
			File coverLoc = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Artists");
			if(coverLoc.exists())
			{
				String key = getArtistKeyPrefix(id);
				key += getArtistCacheKey(id, name);
				key += ".";
				PrefixFileFilter filter = new PrefixFileFilter(key);
				File[] files = coverLoc.listFiles(filter);
				if(files != null)
				{
					for(int i = 0; i < files.length; ++i)
					{
						// The delete runs before the &&, so every file is attempted even after an
						// earlier failure.
						result = files[i].delete() && result;

						try
						{
							files[i].createNewFile();
						}
						catch(Exception e)
						{
						}
					}
				}
			}
		}
		return result;
	}

	/**
	 * Width and height of -1 skip the exact-size lookup, so only the base file is read.
	 */
	public static Bitmap getArtistBitmapFullSize(Long id, String name, ArtworkSize size)
	{
		Bitmap artwork = decodeArtistBitmap(id, name, size, -1, -1, null);
		if(artwork == ArtworkHelper2.emptyBitmap)
		{
			artwork = null;
		}

		return artwork;
	}

	/**
	 * Returns the part of an artwork file name between the prefix and the size, e.g.
	 * "lanbetor.artist." + key + "." + size + ".ppo".
	 */
	public static String getArtistCacheKey(Long id, String name)
	{
		// Looks up idCache for non-negative ids and nameCache otherwise. A cached id entry is
		// returned even if the name differs from the one the key was built from, until clearCaches
		// runs.
		String key = null;
		if(id == null || id < 0)
		{
			if(name != null)
			{
				key = (String) nameCache.get(name);
			}
		}
		else
		{
			key = (String) idCache.get(id);
		}
		if(key != null)
		{
			return key;
		}

		byte[] md5 = null;
		synchronized(md5Digest)
		{
			if(md5Digest != null && name != null)
			{
				md5Digest.update(name.getBytes());
				md5 = md5Digest.digest();
			}
		}

		if(md5 != null)
		{
			// Signum 1 makes the digest a positive number, and toString(16) drops leading zeros,
			// so the key is left-padded to 32 hex digits. Example: a digest whose first byte is
			// 0x0a prints as 31 digits and gets one leading 0.
			BigInteger bi = new BigInteger(1, md5);
			key = bi.toString(16);
			int pad = 32 - key.length();
			if(pad > 0)
			{
				StringBuilder sb = new StringBuilder();
				while(pad > 0)
				{
					sb.append("0");
					--pad;
				}
				sb.append(key);
				key = sb.toString();
			}

			// The key is cached under the same choice as the lookup above, so a later call with
			// the same id or name returns it.
			if(id == null || id < 0)
			{
				if(name != null)
				{
					nameCache.put(name, key);
				}
			}
			else
			{
				idCache.put(id, key);
			}
		}

		// Applies only when no hash was produced: name.hashCode() gives a decimal key that may be
		// negative, and a null name leaves the key null.
		if(key == null && name != null)
		{
			key = String.valueOf(name.hashCode());
		}

		return key;
	}
}
