/*
 * Caches genre pictures as files on external storage and serves them back as bitmaps. Artwork
 * arrives by three routes: a built-in URL table keyed by normalized genre name, one image chosen
 * from an ArtworkSizeMap, or a caller's file or stream. Every route ends in writeGenreArt, which
 * stores a full-size file capped at the configured artwork size and then writes grid and list
 * sized copies. getGenreBitmap reads in the reverse order: an exact sized copy, then the full-size
 * file scaled in memory, then the URL table to tell "no artwork" from "not fetched yet". The
 * methods coordinate only through the files in that folder, the static table and the
 * ArtworkHelper2.emptyBitmap sentinel, and every genre name passes through normalizeGenreName
 * before it becomes a file name or a table key.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.lanbetor.music.R;
import com.lanbetor.music.artwork.model.ArtworkImage;
import com.lanbetor.music.artwork.model.ArtworkSize;
import com.lanbetor.music.artwork.model.ArtworkSizeMap;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps genre artwork on external storage under LanbeTor/Genres. The full-size image is
 * "lanbetor.genre.<name>.ppo" and sized copies add ".<width>.<height>", so "Hip Hop" at 200x200
 * is "lanbetor.genre.hiphop.200.200.ppo". A zero-length file marks a genre as having no artwork.
 */
public final class GenreArtwork
{

	/**
	 * Maps a normalized genre name to a picture URL. It is filled once by the static block at
	 * class load and afterwards only read, so a lookup must normalize the genre the same way the
	 * keys were written. A missing key means the genre has no built-in picture: getGenreBitmap
	 * reports that as the empty bitmap and fetchGenreArt as false.
	 */
	private static Map genreUrls = new HashMap();

	/**
	 * Returns the cached bitmap, or ArtworkHelper2.emptyBitmap when the genre is marked empty or
	 * has no built-in URL. Returns null when storage is not usable, or when a URL exists but
	 * nothing has been fetched yet, so null is the cue that fetchGenreArt may help. A width or
	 * height of zero or less skips the sized lookup and scales the full-size file instead.
	 */
	public static Bitmap getGenreBitmap(String genre, int targetWidth, int targetHeight, BitmapFactory.Options options)
	{
		// Without mounted storage nothing can be read or cached, so the method falls through to
		// null, the same answer as "not fetched yet".
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File cacheLocation = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Genres");

			// The folder is created even on a read; if it cannot be made, the result is again
			// null.
			if (cacheLocation.exists() || cacheLocation.mkdirs())
			{
				String fileName = normalizeGenreName(genre);
				fileName = "lanbetor.genre." + fileName;

				File file;
				// writeGenreArt writes sized copies only for the two grid sizes and the list size,
				// so a request for any other size goes on to the full-size file below.
				if (targetWidth > 0 && targetHeight > 0)
				{
					// Look for a scaled genre bitmap of exactly this size.
					file = new File(cacheLocation, fileName + "." + targetWidth + "." + targetHeight + ".ppo");

					// Check if a scaled version for this size already exists.
					if (file.exists())
					{
						// A zero-length file is the marker deleteGenreArt leaves behind, so a
						// present but empty file answers "no artwork" without any attempt to
						// decode it.
						if (file.length() > 0)
						{
							return BitmapHelper.decodeFile(file, options);
						}

						return ArtworkHelper2.emptyBitmap;
					}
				}

				// Did not find a scaled genre bitmap for this size.
				file = new File(cacheLocation, fileName + ".ppo");

				if (file.exists())
				{
					if (file.length() > 0)
					{
						// The full-size file is scaled to the request in memory only. No sized
						// copy is written here, so a later call with the same size decodes and
						// scales again. With -1 targets, as getGenreArt passes, the sized lookup
						// above is skipped and this line is reached directly.
						return BitmapHelper.decodeFileScaledWithFlag(file, -1, -1, targetWidth, targetHeight, true, options);
					}

					return ArtworkHelper2.emptyBitmap;
				}

				// No file exists at all. A genre without a table entry can never be fetched, so it
				// is reported as empty rather than null. Example: "Polka" normalizes to "polka",
				// which has no key, giving emptyBitmap; "Rock" gives "rock", which has one, so the
				// method falls through to null.
				if (genreUrls.get(normalizeGenreName(genre)) == null)
				{
					return ArtworkHelper2.emptyBitmap;
				}
			}
		}

		return null;
	}

	/**
	 * Downloads the built-in picture for the genre and stores it through writeGenreArt. Returns
	 * false when the normalized name has no table entry, when the download or storage fails, or
	 * when any exception is thrown, which is logged. A null genre also ends there, because
	 * normalizeGenreName throws on it.
	 */
	public static boolean fetchGenreArt(Context context, String genre)
	{
		try
		{
			String url = (String) genreUrls.get(normalizeGenreName(genre));
			if (url != null)
			{
				// The system property lanbetor.flickr.static.base stands in for the picture host;
				// the path after the host is kept.
				String base = System.getProperty("lanbetor.flickr.static.base");
				if (base != null)
				{
					url = base + url.substring(url.indexOf('/', "http://".length()) + 1);
				}
				return writeGenreArt(context, genre, url, null);
			}
		}
		catch (Exception e)
		{
			Log.e("ArtworkHelper", "loadGenreArt: genre=" + genre, e);
		}
		return false;
	}

	/**
	 * Picks one image from the size map, preferring MEDIUM, then LARGE, then ORIGINAL, then SMALL,
	 * and passes its URL to writeGenreArt to download and store. A null map, or a map holding none
	 * of these four sizes, returns false without touching storage.
	 */
	public static boolean applyGenreArtwork(Context context, String genre, ArtworkSizeMap artwork)
	{
		if (artwork != null)
		{

			ArtworkImage image = artwork.getImage(ArtworkSize.MEDIUM);
			if (image == null)
			{
				image = artwork.getImage(ArtworkSize.LARGE);
				if (image == null)
				{
					image = artwork.getImage(ArtworkSize.ORIGINAL);
					if (image == null)
					{
						image = artwork.getImage(ArtworkSize.SMALL);
					}
				}
			}

			if (image != null)
			{
				// If the chosen image has a null URL, writeGenreArt receives neither a URL nor a
				// file and returns false.
				return writeGenreArt(context, genre, image.getUrl(), null);
			}
		}

		return false;
	}

	/**
	 * Stores a caller's image file as the genre's artwork. The picture is read from the file and
	 * written into LanbeTor/Genres under the genre's name. A file that does not exist makes
	 * writeGenreArt return false.
	 */
	public static boolean saveGenreArtFromFile(Context context, String genre, File file)
	{
		return writeGenreArt(context, genre, null, file);
	}

	/**
	 * Buffers the stream into a temporary file because writeGenreArt needs a path it can decode
	 * twice, once for bounds and once for pixels, and may then copy it. Returns false when storage
	 * is not mounted, the temp folder or file cannot be created, the stream cannot be written, or
	 * writeGenreArt fails.
	 */
	public static boolean saveGenreArtFromStream(Context context, String genre, InputStream stream)
	{
		boolean result = false;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			// Temporary files live in a separate cache folder, so a leftover never matches a genre
			// prefix in LanbeTor/Genres.
			File tempLocation = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.tbig.lanbetor/cache/");
			if (tempLocation.exists() || tempLocation.mkdirs())
			{
				// Write the stream to a temporary file first.
				File cachedFile = null;

				try
				{
					// createTempFile inserts a unique middle part, so each save gets its own name
					// of the form lanbetor.tmp.<n>.ppo.
					cachedFile = File.createTempFile("lanbetor.tmp.", ".ppo", tempLocation);
				}
				catch (IOException e)
				{
					cachedFile = null;
				}

				if (cachedFile != null)
				{
					try
					{
						if (ArtworkHelper2.writeStreamToFile(cachedFile, stream))
						{
							result = writeGenreArt(context, genre, null, cachedFile);
						}
					}
					finally
					{
						// Runs on every path. On success writeGenreArt has already written its own
						// copy into LanbeTor/Genres, and on failure the temp file has no use, so
						// it is removed either way.
						cachedFile.delete();
					}
				}
			}
		}

		return result;
	}

	/**
	 * Stores one picture for the genre together with its derived sizes. With a URL and no file, it
	 * downloads straight to the full-size name; otherwise it uses cachedFile. The full-size file
	 * is capped at ArtworkHelper2.getArtworkSize per side. A copy at each of the two grid sizes
	 * and one at the list size are then derived from it. Returns true once the full-size file is
	 * in place, even if some sized copies failed.
	 */
	private static boolean writeGenreArt(Context context, String genre, String url, File cachedFile)
	{
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File saveLocation = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Genres");

			if (saveLocation.exists() || saveLocation.mkdirs())
			{
				String fileName = "lanbetor.genre." + normalizeGenreName(genre);

				StringBuilder builder = new StringBuilder();

				File file;
				// A downloaded picture lands directly at the final full-size name, so if it proves
				// small enough there is nothing left to copy. With neither a URL nor a file, file
				// stays null and the method returns false below.
				if (cachedFile == null && url != null)
				{
					builder.append(fileName);
					builder.append(".ppo");
					file = new File(saveLocation, builder.toString());
					if (!ArtworkHelper2.downloadFile(file, url))
					{
						return false;
					}
				}
				else
				{
					file = cachedFile;
				}

				if (file != null && file.exists())
				{
					builder.delete(0, builder.length());
					builder.append(fileName);
					builder.append(".ppo");
					// When the picture was downloaded, toFile names the same file as file, since
					// both names are built the same way.
					File toFile = new File(saveLocation, builder.toString());

					BitmapFactory.Options options = new BitmapFactory.Options();
					// RGB_565 uses two bytes per pixel and drops alpha, half the memory of
					// ARGB_8888; the JPEG output carries no alpha anyway.
					options.inPreferredConfig = Bitmap.Config.RGB_565;

					// Bounds-only decoding fills outWidth and outHeight without allocating pixels,
					// so the size check costs no bitmap memory.
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(file.getAbsolutePath(), options);

					int maxSize = ArtworkHelper2.getArtworkSize(context);

					// Either side over the cap triggers scaling. Example with a cap of 500:
					// 800x400 is scaled, 500x500 is not.
					if (options.outWidth > maxSize || options.outHeight > maxSize)
					{
						// The file is larger than the maximum size. Create a scaled down copy.
						Bitmap orig = BitmapHelper.decodeFileScaled(file, options.outWidth, options.outHeight, maxSize,
								maxSize, options);

						if (orig != null)
						{
							BufferedOutputStream stream = null;
							try
							{
								// For a downloaded picture, toFile is the very file just decoded.
								// Its pixels are already in memory, so opening this stream, which
								// truncates that file, cannot spoil the decode. The scaled JPEG
								// then replaces the oversized original.
								stream = new BufferedOutputStream(new FileOutputStream(toFile), 32768);
								orig.compress(Bitmap.CompressFormat.JPEG, 75, stream);
								orig.recycle();
							}
							catch (Exception e)
							{
								Log.e("ArtworkHelper", "Failed to update/create genre art: ", e);
								return false;
							}
							finally
							{
								if (stream != null)
								{
									try
									{
										stream.close();
									}
									catch (Exception e)
									{
										// Ignore
									}
								}
							}
						}
						else
						{
							// Failed to create a scaled copy.
							return false;
						}
					}
					else if (url == null)
					{
						// copy the image
						if (!ArtworkHelper2.copyFile(file, toFile))
						{
							// A failed copy leaves no full-size file to derive the sizes from, so
							// the method stops here.
							return false;
						}
					}

					// Create the grid and list sized copies.
					fileName += ".";

					// From here on every sized copy is decoded from toFile, the stored full-size
					// picture, not from the source, so each reflects any downscaling done above.
					// Only indexes 0 and 1 of the grid range are used, one square copy for each.
					int[] gridSizes = ArtworkHelper2.getGridColumnSizeRange(context);
					// The list-sized copy is scaled from the gridSizes[0] bitmap below, not
					// decoded from toFile.
					int listSize = context.getResources().getDimensionPixelSize(R.dimen.default_list_dimen);
					Bitmap scaled;
					BufferedOutputStream stream = null;

					// Write a grid-sized copy for the second grid size
					scaled = BitmapHelper.decodeFileScaledWithFlag(toFile, -1, -1, gridSizes[1], gridSizes[1], true, options);
					// A failed decode skips this size without error; getGenreBitmap then scales
					// the full-size file whenever this size is asked for.
					if (scaled != null)
					{
						boolean success = false;
						builder.delete(0, builder.length());
						builder.append(fileName);
						builder.append(gridSizes[1]);
						builder.append(".");
						builder.append(gridSizes[1]);
						builder.append(".ppo");
						File createdFile = new File(saveLocation, builder.toString());

						try
						{
							stream = new BufferedOutputStream(new FileOutputStream(createdFile), 32768);
							success = scaled.compress(Bitmap.CompressFormat.JPEG, 75, stream);
						}
						catch (Exception e)
						{
							Log.e("ArtworkHelper", "Failed to create a resized grid copy of bitmap for genre: " + genre);
						}
						finally
						{
							if (stream != null)
							{
								try
								{
									stream.close();
								}
								catch (Exception e)
								{
									// Ignore
								}
							}
						}

						// A failed or partly written copy is removed. Left as a zero-length file,
						// it would read as the "no artwork" marker; left as a partial JPEG, it
						// would be served as the exact-size match.
						if (!success && createdFile.exists())
						{
							createdFile.delete();
						}
						// Recycled once written, freeing its pixels before the next decode
						// allocates.
						scaled.recycle();
					}

					// Write a grid-sized copy for the first grid size
					Bitmap orig = BitmapHelper.decodeFileScaledWithFlag(toFile, -1, -1, gridSizes[0], gridSizes[0], true,
							options);
					if (orig != null)
					{
						boolean success = false;
						builder.delete(0, builder.length());
						builder.append(fileName);
						builder.append(gridSizes[0]);
						builder.append(".");
						builder.append(gridSizes[0]);
						builder.append(".ppo");
						File createdFile = new File(saveLocation, builder.toString());

						try
						{
							stream = new BufferedOutputStream(new FileOutputStream(createdFile), 32768);
							success = orig.compress(Bitmap.CompressFormat.JPEG, 75, stream);
						}
						catch (Exception e)
						{
							Log.e("ArtworkHelper", "Failed to create a resized grid copy of bitmap for genre: " + genre);
						}
						finally
						{
							if (stream != null)
							{
								try
								{
									stream.close();
								}
								catch (Exception e)
								{
									// Ignore
								}
							}
						}

						// Same cleanup as for the other grid size, for the same reasons.
						if (!success && createdFile.exists())
						{
							createdFile.delete();
						}

						// while we are at it, create a list size scaled
						// version
						Bitmap scaledOrig = Bitmap.createScaledBitmap(orig, listSize, listSize, true);
						// createScaledBitmap stretches to an exact listSize square, so a
						// non-square bitmap is distorted rather than cropped. Example: 300x200
						// with a list size of 96 becomes 96x96.
						if (scaledOrig != null)
						{
							success = false;
							builder.delete(0, builder.length());
							builder.append(fileName);
							builder.append(listSize);
							builder.append(".");
							builder.append(listSize);
							builder.append(".ppo");
							createdFile = new File(saveLocation, builder.toString());

							try
							{
								stream = new BufferedOutputStream(new FileOutputStream(createdFile), 32768);
								success = scaledOrig.compress(Bitmap.CompressFormat.JPEG, 75, stream);
							}
							catch (Exception e)
							{
								Log.e("ArtworkHelper", "Failed to create a resized list copy of bitmap for genre: " + genre);
							}
							finally
							{
								if (stream != null)
								{
									try
									{
										stream.close();
									}
									catch (Exception e)
									{
										// Ignore
									}
								}
							}

							if (!success && createdFile.exists())
							{
								createdFile.delete();
							}

							scaledOrig.recycle();
						}

						// orig is recycled only after the list copy has been made, since that copy
						// is scaled from it.
						orig.recycle();
					}

					// Success means the full-size file exists. Any sized copy that failed is
					// covered by getGenreBitmap scaling the full-size file, so it does not fail
					// the call.
					return true;
				}
			}
		}

		// Reached when storage is not mounted, the folder cannot be made, or the source file does
		// not exist.
		return false;
	}

	/**
	 * True only for a non-empty full-size file. Sized copies and the URL table are not consulted,
	 * and the zero-length marker counts as absent, so a deleted genre answers false. Like
	 * getGenreBitmap, it creates the folder as a side effect.
	 */
	public static boolean hasGenreArt(String genre)
	{
		File file = null;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File cacheLocation = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Genres");
			if (cacheLocation.exists() || cacheLocation.mkdirs())
			{
				String fileName = normalizeGenreName(genre);
				fileName = "lanbetor.genre." + fileName;
				file = new File(cacheLocation, fileName + ".ppo");
				if (!file.exists() || file.length() <= 0)
				{
					file = null;
				}
			}
		}

		return (file != null);
	}

	/**
	 * A full-size lookup with no decode options. The sentinel is compared by reference and mapped
	 * to null, so a caller gets null both for "no artwork" and for "not fetched or no storage".
	 */
	public static Bitmap getGenreArt(String genre)
	{
		Bitmap bitmap = getGenreBitmap(genre, -1, -1, null);
		return (bitmap != ArtworkHelper2.emptyBitmap) ? bitmap : null;
	}

	/**
	 * Replaces every file of the genre, full-size and sized, with an empty file. Later reads then
	 * return the empty bitmap instead of null, so the built-in picture is no longer offered for
	 * fetching. Returns true when the folder is missing, since there is nothing to delete, and
	 * false when storage is unmounted or any delete fails.
	 */
	public static boolean deleteGenreArt(String genre)
	{
		boolean result = true;

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()))
		{
			File cacheLocation = new File(Environment.getExternalStorageDirectory(), "/LanbeTor/Genres");

			if (cacheLocation.exists())
			{
				String fileName = normalizeGenreName(genre);
				fileName = "lanbetor.genre." + fileName;

				// Delete all artwork images with this prefix.
				File[] matching = cacheLocation.listFiles(new PrefixFileFilter(fileName + "."));

				if (matching != null)
				{
					for (int i = 0; i < matching.length; i++)
					{
						if (!matching[i].delete())
						{
							result = false;
						}
						// Leave an empty file in its place.
						try
						{
							// Runs even when the delete failed; createNewFile then finds the file
							// still present and leaves it alone, so a failed delete keeps the old
							// picture.
							matching[i].createNewFile();
						}
						catch (Exception e)
						{
							// Ignore
						}
					}
				}
			}
		}
		else
		{
			result = false;
		}

		return result;
	}

	/**
	 * Strips every character outside ASCII letters and digits and lower-cases the rest, so
	 * spacing, punctuation and case variants share one file name and one table key. Example: "Rock
	 * & Roll" becomes "rockroll" and "Hip-Hop" becomes "hiphop". A null genre throws
	 * NullPointerException.
	 */
	private static String normalizeGenreName(String genre)
	{
		return genre.replaceAll("[^a-zA-Z0-9]", "").toLowerCase();
	}

	/**
	 * Keys are written already normalized. Two-word genres are listed in both word orders, such as
	 * "poprock" and "rockpop", because normalization keeps word order. Aliases sharing a URL still
	 * get separate files, since files are named by genre.
	 */
	static
	{
		genreUrls.put("alternative", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
		genreUrls.put("alternatif", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
		genreUrls.put("alternrock", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
		genreUrls.put("altrock", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
		genreUrls.put("latin", "http://farm4.staticflickr.com/3242/3065931261_7600cb3a3b.jpg");
		genreUrls.put("acoustic", "http://farm4.staticflickr.com/3022/2857399782_7f57d9d2d2.jpg");
		genreUrls.put("soul", "http://farm4.static.flickr.com/3226/3067602866_74befb01d5.jpg");
		genreUrls.put("beat", "http://farm4.staticflickr.com/3118/3209052876_974200231f.jpg");
		genreUrls.put("blues", "http://farm4.static.flickr.com/3059/3066875420_877ba9099f.jpg");
		genreUrls.put("live", "http://farm4.staticflickr.com/3203/3052374896_08919f68ae.jpg");
		genreUrls.put("celtic", "http://farm4.static.flickr.com/3223/3065888060_f486f49e33.jpg");
		genreUrls.put("newage", "http://farm4.static.flickr.com/3231/3065968165_a2ff3dfa63.jpg");
		genreUrls.put("thrash", "http://farm4.static.flickr.com/3350/3203199974_d1e849c46c.jpg");
		genreUrls.put("gothic", "http://farm4.static.flickr.com/3171/2856838815_d9f96303c6.jpg");
		genreUrls.put("lounge", "http://farm4.staticflickr.com/3289/3029892055_b92dde2ab7.jpg");
		genreUrls.put("fusion", "http://farm4.static.flickr.com/3069/3048906508_a10974d1f0.jpg");
		genreUrls.put("trance", "http://farm4.static.flickr.com/3183/3008207686_d077ac69d2.jpg");
		genreUrls.put("house", "http://farm4.staticflickr.com/3047/2882199791_cb5e3477b9.jpg");
		genreUrls.put("rap", "http://farm4.static.flickr.com/3122/2894993444_b66e345671.jpg");
		genreUrls.put("ska", "http://farm4.static.flickr.com/3243/2870996103_1ee7107400.jpg");
		genreUrls.put("opera", "http://farm4.staticflickr.com/3028/2884775458_d2008e1f52.jpg");
		genreUrls.put("disco", "http://farm4.staticflickr.com/3269/2857669608_f01ffeb82f.jpg");
		genreUrls.put("classical", "http://farm4.staticflickr.com/3275/3048086549_7bf03ed66d.jpg");
		genreUrls.put("classic", "http://farm4.staticflickr.com/3275/3048086549_7bf03ed66d.jpg");
		// "RnB" normalizes to "rnb" and "R&B" or "R & B" to "rb", so both spellings have a key.
		genreUrls.put("rnb", "http://farm4.staticflickr.com/3542/3300023184_30a918554f.jpg");
		genreUrls.put("r&b", "http://farm4.staticflickr.com/3542/3300023184_30a918554f.jpg");
		genreUrls.put("rb", "http://farm4.staticflickr.com/3542/3300023184_30a918554f.jpg");
		genreUrls.put("world", "http://farm4.staticflickr.com/3059/3065840967_cb3c15b1c0.jpg");
		genreUrls.put("metal", "http://farm4.static.flickr.com/3089/2851370792_377056a12e.jpg");
		genreUrls.put("jazz", "http://farm4.staticflickr.com/3082/4561569327_eb101d2280.jpg");
		genreUrls.put("band", "http://farm4.static.flickr.com/3553/3468463460_3d85991804.jpg");
		genreUrls.put("dance", "http://farm4.static.flickr.com/3150/3067170150_15cb98d38d.jpg");
		genreUrls.put("electronic", "http://farm3.staticflickr.com/2547/3695304553_8b1c565658.jpg");
		genreUrls.put("electronica", "http://farm3.staticflickr.com/2547/3695304553_8b1c565658.jpg");
		genreUrls.put("electro", "http://farm3.staticflickr.com/2547/3695304553_8b1c565658.jpg");
		genreUrls.put("jazzrock", "http://farm5.static.flickr.com/4001/4205190215_9c62efe2a6.jpg");
		genreUrls.put("chillout", "http://farm4.static.flickr.com/3441/3369645012_8b3864db61.jpg");
		genreUrls.put("funk", "http://farm4.staticflickr.com/3302/3316605635_4d198668ed.jpg");
		genreUrls.put("classicrock", "http://farm4.staticflickr.com/3454/3716541553_c4e9c18bc3.jpg");
		genreUrls.put("folkrock", "http://farm4.staticflickr.com/3402/3408817674_40590eba60.jpg");
		genreUrls.put("garagerock", "http://farm9.staticflickr.com/8070/8282189964_75560c3ce2.jpg");
		genreUrls.put("punkrock", "http://farm4.staticflickr.com/3111/2850690895_e028cbaa78.jpg");
		genreUrls.put("reggae", "http://farm4.staticflickr.com/3159/3048808838_912276e6e2.jpg");
		genreUrls.put("pop", "http://farm7.staticflickr.com/6017/5897868223_a0beb44f15.jpg");
		genreUrls.put("retro", "http://farm6.staticflickr.com/5200/5898434558_588f3e791c.jpg");
		genreUrls.put("african", "http://farm4.staticflickr.com/3277/3065538057_3335854229.jpg");
		genreUrls.put("rock", "http://farm4.staticflickr.com/3145/3066329355_1133b83cc9.jpg");
		genreUrls.put("folk", "http://farm4.staticflickr.com/3206/3067243302_8e3c8a317b.jpg");
		genreUrls.put("grunge", "http://farm9.staticflickr.com/8045/8147164697_f7e1007af8.jpg");
		genreUrls.put("djworks", "http://farm4.staticflickr.com/3523/3909481883_f42311e635.jpg");
		genreUrls.put("dj", "http://farm4.staticflickr.com/3523/3909481883_f42311e635.jpg");
		genreUrls.put("techno", "http://farm4.staticflickr.com/3210/2883979041_997f5fffe5.jpg");
		genreUrls.put("soundtrack", "http://farm4.staticflickr.com/3181/3047871409_9da927f4e8.jpg");
		genreUrls.put("triphop", "http://farm4.static.flickr.com/3240/2866189256_96384a9673.jpg");
		genreUrls.put("hardrock", "http://farm4.static.flickr.com/3055/2900090124_4176a9f448.jpg");
		genreUrls.put("ambient", "http://farm4.static.flickr.com/3310/4591300893_83c1ecb7e8.jpg");
		genreUrls.put("hiphop", "http://farm4.static.flickr.com/3152/2877609305_ef58dd72d2.jpg");
		genreUrls.put("underground", "http://farm4.static.flickr.com/3522/3467635877_e31c3ccfff.jpg");
		genreUrls.put("general", "http://farm4.static.flickr.com/3053/3071302185_7d8510f2bc.jpg");
		genreUrls.put("unclassifiable", "http://farm4.static.flickr.com/3066/3072709466_d1418dfda3.jpg");
		genreUrls.put("other", "http://farm4.static.flickr.com/3066/3072709466_d1418dfda3.jpg");
		genreUrls.put("vocal", "http://farm4.staticflickr.com/3207/3070091220_18ea93f645.jpg");
		genreUrls.put("instrumental", "http://farm4.staticflickr.com/3028/2873880340_8e4ee63c19.jpg");
		genreUrls.put("country", "http://farm4.staticflickr.com/3145/3048910754_73d425ca00.jpg");
		genreUrls.put("ballad", "http://farm4.staticflickr.com/3002/2891681020_7fea80712f.jpg");
		genreUrls.put("ballads", "http://farm4.staticflickr.com/3002/2891681020_7fea80712f.jpg");
		genreUrls.put("industrial", "http://farm5.staticflickr.com/4059/4429027135_db91f5d15c.jpg");
		genreUrls.put("easy", "http://farm4.staticflickr.com/3139/2859321007_c9aca62951.jpg");
		genreUrls.put("easylistening", "http://farm4.staticflickr.com/3139/2859321007_c9aca62951.jpg");
		genreUrls.put("podcast", "http://farm4.static.flickr.com/3173/2872826492_368c4019f8.jpg");
		genreUrls.put("podcasts", "http://farm4.static.flickr.com/3173/2872826492_368c4019f8.jpg");
		genreUrls.put("swing", "http://farm4.static.flickr.com/3228/2855402524_ab7f42ddd8.jpg");
		genreUrls.put("gospel", "http://farm5.static.flickr.com/4115/4868428953_516a0b3947.jpg");
		genreUrls.put("oldies", "http://farm4.static.flickr.com/3216/2952340736_120cc85477_m.jpg");
		genreUrls.put("hindi", "http://farm4.static.flickr.com/3225/3069370938_c3cf5a9ebf.jpg");
		genreUrls.put("bollywood", "http://farm4.static.flickr.com/3225/3069370938_c3cf5a9ebf.jpg");
		genreUrls.put("pianorock", "http://farm4.static.flickr.com/3599/3696114496_b6a3446c32.jpg");
		genreUrls.put("rockpiano", "http://farm4.static.flickr.com/3599/3696114496_b6a3446c32.jpg");
		genreUrls.put("raprock", "http://farm4.static.flickr.com/3445/3696114046_93bfaf6ec7.jpg");
		genreUrls.put("rockrap", "http://farm4.static.flickr.com/3445/3696114046_93bfaf6ec7.jpg");
		genreUrls.put("alternativerock", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
		genreUrls.put("rockalternative", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
		genreUrls.put("alternativemusic", "http://farm4.static.flickr.com/3099/2883339368_239362d30d.jpg");
		genreUrls.put("indierock", "http://farm4.static.flickr.com/3103/2899201564_200cbd27c0.jpg");
		genreUrls.put("rockindie", "http://farm4.static.flickr.com/3103/2899201564_200cbd27c0.jpg");
		genreUrls.put("poprock", "http://farm4.static.flickr.com/3042/2850786395_4a6eb1df8c.jpg");
		genreUrls.put("rockpop", "http://farm4.static.flickr.com/3042/2850786395_4a6eb1df8c.jpg");
		// "thrashmetal" carries the same URL as "thrash", so both genres show the same picture.
		genreUrls.put("thrashmetal", "http://farm4.static.flickr.com/3350/3203199974_d1e849c46c.jpg");
		genreUrls.put("jazzband", "http://farm4.static.flickr.com/3553/3468463460_3d85991804.jpg");
		genreUrls.put("bandjazz", "http://farm4.static.flickr.com/3553/3468463460_3d85991804.jpg");
		genreUrls.put("deathmetal", "http://farm4.static.flickr.com/3175/2880312363_95fcac3004.jpg");
		genreUrls.put("metaldeath", "http://farm4.static.flickr.com/3175/2880312363_95fcac3004.jpg");
		genreUrls.put("rockroll", "http://farm4.staticflickr.com/3262/2863434965_87a8aa6eff.jpg");
		genreUrls.put("gangstarap", "http://farm4.staticflickr.com/3405/4599589513_94eace8e92.jpg");
		genreUrls.put("rapgangsta", "http://farm4.staticflickr.com/3405/4599589513_94eace8e92.jpg");
		genreUrls.put("jazzvocal", "http://farm8.staticflickr.com/7019/6401603607_af3debb87b.jpg");
		genreUrls.put("jazzvocals", "http://farm8.staticflickr.com/7019/6401603607_af3debb87b.jpg");
		genreUrls.put("jazzvocal", "http://farm8.staticflickr.com/7019/6401603607_af3debb87b.jpg");
		genreUrls.put("jazzvocal", "http://farm8.staticflickr.com/7019/6401603607_af3debb87b.jpg");
		genreUrls.put("deephouse", "http://farm4.static.flickr.com/3478/3906358823_332fe46b1e.jpg");
		genreUrls.put("electronicadance", "http://farm3.static.flickr.com/2547/3695304553_8b1c565658.jpg");
		genreUrls.put("electronicdance", "http://farm3.static.flickr.com/2547/3695304553_8b1c565658.jpg");
		genreUrls.put("hiphoprap", "http://farm4.static.flickr.com/3522/3467635877_e31c3ccfff.jpg");
		genreUrls.put("raphiphop", "http://farm4.static.flickr.com/3522/3467635877_e31c3ccfff.jpg");
		genreUrls.put("glamrock", "http://farm4.static.flickr.com/3039/2885713243_255825cdba.jpg");
		genreUrls.put("oldschoolrock", "http://farm4.static.flickr.com/3039/2885713243_255825cdba.jpg");
		genreUrls.put("acidjazz", "http://farm4.static.flickr.com/3152/2884739772_d2142c6810.jpg");
	}

}
