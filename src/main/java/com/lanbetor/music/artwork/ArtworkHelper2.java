/*
 * Static helpers for album artwork: fetching thumbnails from MediaStore's video thumbnail store
 * and fitting them to a box, writing bitmaps, streams and downloads to files, and sizing grid
 * columns and artwork from the display. loadArtworkAsync and clearCaches share the synchronized
 * loading flag. The first load starts an ArtworkLoadTask whose AlbumScanCallback then starts an
 * AlbumArtScanTask, and later calls only report TRUE until clearCaches resets the flag. The static
 * initializer looks up the raw display size methods by reflection, only on API levels below 16.
 */
package com.lanbetor.music.artwork;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.lanbetor.music.R;
import com.lanbetor.music.ResultCallback;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;

public final class ArtworkHelper2 {

	/**
	 * Null on API 16 and above or when the lookup failed; getGridColumnSizeRange then falls back
	 * to getWidth and getHeight.
	 */
	private static Method rawWidthMethod; 
	private static Method rawHeightMethod; 
	
	/**
	 * Two separate 1x1 instances, so a reference comparison tells them apart.
	 */
	public static final Bitmap emptyBitmap = Bitmap.createBitmap(new int[]{ 0 }, 1, 1, Bitmap.Config.RGB_565); 
	public static final Bitmap placeholderBitmap = Bitmap.createBitmap(new int[]{ 0 }, 1, 1, Bitmap.Config.RGB_565);
	
	/**
	 * Read and written only inside the synchronized methods below.
	 */
	private static boolean loading = false;
	
	static {
		if (Build.VERSION.SDK_INT < 16) {
			try {
				rawWidthMethod = Display.class.getMethod("getRawWidth");
				rawHeightMethod = Display.class.getMethod("getRawHeight");
			} catch (Exception e) {
				// Ignore
			}
		}
	}
	
	/**
	 * Returns null when no thumbnail exists. Otherwise the thumbnail is scaled, up or down, to fit
	 * inside the box with its aspect ratio kept.
	 */
	public static Bitmap loadScaledThumbnail(Context context, Long artid, int kind, int jukeboxWidth, int jukeboxHeight, BitmapFactory.Options sBitmapOptionsCache) {
		int imageWidth, imageHeight;
		
		Bitmap bitmap = loadVideoThumbnail(context, artid, kind, sBitmapOptionsCache);
		
		if (null == bitmap) {
			return null;
		}
		
		imageWidth = bitmap.getWidth();
		imageHeight = bitmap.getHeight();
		
		if (imageWidth != jukeboxWidth || imageHeight != jukeboxHeight) {
			float scalex = (float) jukeboxWidth * 1.0F / imageWidth;
			float scaley = (float) jukeboxHeight * 1.0F / imageHeight;
			
			// Example: a 400x300 image in a 200x200 box gives scalex 0.5 and scaley 0.667, so the
			// height becomes floor(0.5*300)=150 and the result is 200x150; a 300x400 image gives
			// 150x200 through the other branch.
			if (scalex < scaley) {
				jukeboxHeight = (int) Math.floor(scalex * imageHeight);
			} else {
				jukeboxWidth = (int) Math.floor(scaley * imageWidth);
			}
			
			Bitmap src = bitmap;
			bitmap = Bitmap.createScaledBitmap(src, jukeboxWidth, jukeboxHeight, false);
			// The fitted size can equal the source size; for example 300x150 in a 300x200 box
			// stays 300x150. createScaledBitmap may then hand back the source itself, which must
			// not be recycled.
			if (bitmap != src) {
				src.recycle();
			}
		}
		
		return bitmap;
	}
	
    /**
     * artid is used as the media id for the thumbnail lookup. Any failure yields null, including a
     * null artid, because the unboxing happens inside the try.
     */
    private static Bitmap loadVideoThumbnail(Context context, Long artid, int type, BitmapFactory.Options sBitmapOptionsCache) {
    	Bitmap bitmap = null;
    	
    	try {
    		bitmap = MediaStore.Video.Thumbnails.getThumbnail(context.getContentResolver(), artid, type, sBitmapOptionsCache);
    	} catch (Exception e) {
    		// Ignore
    	}
    	
    	return bitmap;
    }
    
	/**
	 * Compresses the bitmap as JPEG at quality 75 into a uniquely named temp file in an app cache
	 * directory on external storage. Returns null if the bitmap is null, storage is not mounted,
	 * the directory can't be created, or the file can't be created or written.
	 */
	public static File saveBitmapToTempFile(Bitmap bitmap) {
		
		File file = null;
		
		if (bitmap == null) {
			return null;
		}
		
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		
		File dir = new File(Environment.getExternalStorageDirectory(), "/Android/data/com.tbig.lanbetor/cache/");
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		
		try {
			file = File.createTempFile("lanbetor.tmp.", ".ppo", dir);
		} catch (IOException e) {
			Log.e("ArtworkHelper", "Failed to create temp file: ", e);
			file = null;
		}
		
		if (file == null) {
			return null;
		}
		
    	BufferedOutputStream out = null;
    	try {
    		out = new BufferedOutputStream(new FileOutputStream(file), 32768);
    		bitmap.compress(Bitmap.CompressFormat.JPEG, 75, out);
    		// The finally block still runs before this return and closes the stream, which flushes
    		// the buffered JPEG data to the file.
    		return file;
    	} catch (Exception e) {
    		Log.e("ArtworkHelper", "Failed to save bitamp to tmp file: ", e);
    	} finally {
    		if (out != null) {
    			try {
    				out.close();
    			} catch (Exception e) {
    	    		// Ignore
    			}
    		}
    	}

    	return null;
	}
	
	/**
	 * Resetting loading lets the next loadArtworkAsync call start a fresh load and scan.
	 */
	public static synchronized void clearCaches() {
		AlbumArtHelper.clearCaches();
		ArtworkHelper.clearCaches();
		loading = false;
	}
	
	/**
	 * Being synchronized keeps two callers from both seeing loading as false and starting two
	 * tasks. While a load is running, result gets TRUE at once instead of waiting for it; result
	 * may be null.
	 */
	public static synchronized void loadArtworkAsync(Context context, String directory, ResultCallback result) {
		if (!loading) {
			AlbumScanCallback callback = new AlbumScanCallback(context, directory, result);
			new ArtworkLoadTask(context, directory, callback).execute();
			loading = true;
		} else if (result != null) {
			result.accept(Boolean.TRUE);
		}
	}
	
	/**
	 * Both the MINI and MICRO thumbnails must exist. They are recycled at once because only their
	 * presence matters, and the null checks after that look only at the references.
	 */
	public static boolean hasArtwork(Context context, Long albumId) {
        Bitmap bm = loadVideoThumbnail(context, albumId, MediaStore.Video.Thumbnails.MINI_KIND, null);
    	Bitmap thumb = loadVideoThumbnail(context, albumId, MediaStore.Video.Thumbnails.MICRO_KIND, null);
        if (bm != null) {
        	bm.recycle();
        }
    	if (thumb != null) {
    		thumb.recycle();
    	}    
    	return (bm != null && thumb != null);
    }
	

	public static boolean copyFile(File source, File destination) {
		FileInputStream from = null;
		FileOutputStream to = null;
		
		try {

			from = new FileInputStream(source);
			to = new FileOutputStream(destination);

			// 0x20000 is a 128 KB buffer. read returns -1 at end of file, so the loop keeps going
			// through any zero-length reads.
			byte[] buffer = new byte[0x20000];
			int bytes_read;

			while ((bytes_read = from.read(buffer)) >= 0) {
				to.write(buffer, 0, bytes_read);
			}
			
			to.flush();
			return true;
		} catch (Exception e) {
			Log.e("ArtworkHelper", "Failed to copy file: ", e);
		} finally {
			if (from != null) {
				try {
					from.close();
				} catch (Exception e) {
		    		// Ignore
				}
			}
			if (to != null) {
				try {
					to.close();
				} catch (Exception e) {
		    		// Ignore					
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Copies the whole stream into the file, replacing its contents, and returns true only after
	 * the final flush. The given stream is closed too, through its BufferedInputStream wrapper.
	 */
	public static boolean writeStreamToFile(File to, InputStream is) {
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		boolean success = false;
		
		try {
			inStream = new BufferedInputStream(is, 32768);
			to.exists();
			outStream = new BufferedOutputStream(new FileOutputStream(to), 32768);
			byte[] buffer = new byte[32768];
			int bytesRead;
			while ((bytesRead = inStream.read(buffer, 0, buffer.length)) != -1) {
				outStream.write(buffer, 0, bytesRead);
			}
			outStream.flush();
			success = true;
		} catch (Exception e) {
			Log.e("ArtworkHelper", "Save file failed - to = " + to.getAbsolutePath(), e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
					// Ignore
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					// Ignore
				}
			}
		}	
		
		return success;
	}

	/**
	 * With allowReplace false, an existing file is set aside and put back if the download fails.
	 */
	public static boolean downloadFile(File to, String from) {
		return downloadUrlToFile(to, from, false);
	}
	
	/**
	 * Connects with a 5 s connect timeout and a 10 s read timeout. The connection is opened before
	 * the target is touched, so a failure to connect leaves the existing file as it was. With
	 * allowReplace true, an existing file is overwritten in place, and a failed download leaves
	 * whatever was written so far.
	 */
	public static boolean downloadUrlToFile(File to, String from, boolean allowReplace) {
		URL url;
		URLConnection connection;
		BufferedInputStream inStream = null;
		BufferedOutputStream outStream = null;
		boolean success = false;
		File tempfrom = null;
		
		try {
			url = new URL(from);
			connection = url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(10000);
			connection.connect();
			inStream = new BufferedInputStream(connection.getInputStream(), 32768);
			
			// Keep the existing file aside so it can be restored if the download fails
			if (to.exists() && !allowReplace) {
				// The backup is "<path>.tmp"; an old backup is deleted first so the rename can
				// take its place.
				tempfrom = new File(to.getAbsolutePath() + ".tmp");
				if (tempfrom.exists()) {
					try {
						tempfrom.delete();
					} catch (Exception e2) {}
				}
				try {
					to.renameTo(tempfrom);
				} catch (Exception e2) {
					// Ignore
					tempfrom = null;
				}
			}
			
			outStream = new BufferedOutputStream(new FileOutputStream(to), 32768);
			byte[] buffer = new byte[32768];
			int bytesRead;
			while ((bytesRead = inStream.read(buffer, 0, buffer.length)) != -1) {
				outStream.write(buffer, 0, bytesRead);
			}
			outStream.flush();
			success = true;
		} catch (Exception e) {
			Log.e("ArtworkHelper", "Save file failed - from = " + from + " - to = " + to.getAbsolutePath(), e);
		} finally {
			if (inStream != null) {
				try {
					inStream.close();
				} catch (Exception e) {
					// Ignore
				}
			}
			if (outStream != null) {
				try {
					outStream.close();
				} catch (Exception e) {
					// Ignore
				}
			}
			// The streams are closed before this step, so the file is not held open. On success
			// the backup is deleted; on failure it is renamed back over the partial download.
			if (tempfrom != null) {
				try {
					if (success) {
						tempfrom.delete();
					} else {
						tempfrom.renameTo(to);
					}
				} catch (Exception e) {}
			}
		}
		
		return success;
	}
	
	
	/**
	 * Returns {smallest column width, largest column width}: the shorter screen side split into
	 * the minimum column count, and the longer side split into the maximum column count, each
	 * minus padding.
	 */
	public static int[] getGridColumnSizeRange(Context context) {
		Resources res = context.getResources();
		int padding = res.getDimensionPixelSize(R.dimen.grid_padding);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int minColumns = res.getInteger(R.integer.grid_num_columns_min);
		int maxColumns = res.getInteger(R.integer.grid_num_columns_max);
		int result[];
		
		if (Build.VERSION.SDK_INT < 16) {
			int availableWidth = -1;
			int availableHeight = -1;
			if (rawWidthMethod != null) {
				try {
					Integer width = (Integer) rawWidthMethod.invoke(wm.getDefaultDisplay());
					availableWidth = (width != null) ? width : -1;
				} catch (Exception e) {
					// Ignore
				}
			}
			if (rawHeightMethod != null) {
				try {
					Integer height = (Integer) rawHeightMethod.invoke(wm.getDefaultDisplay());
					availableHeight = (height != null) ? height : -1;
				} catch (Exception e) {
					// Ignore
				}
			}
			
			// If either raw value is missing, both fall back to the current display size, so the
			// width and height always come from the same source.
			if (availableWidth == -1 || availableHeight == -1) {
				availableWidth = wm.getDefaultDisplay().getWidth();
				availableHeight = wm.getDefaultDisplay().getHeight();
			}
			// Using min and max makes the result the same in either orientation.
			result = new int[] { Math.min(availableWidth,  availableHeight) / minColumns - padding, Math.max(availableWidth, availableHeight) / maxColumns - padding  };
		} else {
			Point smallestSize = new Point();
			Point largestSize = new Point();
			wm.getDefaultDisplay().getCurrentSizeRange(smallestSize, largestSize);
			// Example: smallest width 720, largest 1280, 2 to 4 columns and padding 8 give
			// {720/2-8, 1280/4-8} = {352, 312}.
			result = new int[] { smallestSize.x / minColumns - padding, largestSize.x / maxColumns - padding };
		}
		
		return result;
    }
	
	
	
	/**
	 * Current display width divided by the column count, minus padding, with integer division; for
	 * example 1080/3-12 = 348.
	 */
	public static int getGridColumnWidth(Context context) {
		Resources res = context.getResources();
		int padding = res.getDimensionPixelSize(R.dimen.grid_padding);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int columns = res.getInteger(R.integer.grid_num_columns);
		
		// getSize(Point) only exists from API 13, so older versions use the deprecated getWidth.
		if (Build.VERSION.SDK_INT < 13) {
			return (wm.getDefaultDisplay().getWidth() / columns - padding); 
		} else {
			Point outsize = new Point();
			wm.getDefaultDisplay().getSize(outsize);
			return (outsize.x / columns - padding);
		}
    }
	
	
    /**
     * Same calculation as getGridColumnWidth without subtracting padding.
     */
    public static int getGridColumnWidthUnpadded(Context context) {
		Resources res = context.getResources();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int columns = res.getInteger(R.integer.grid_num_columns);
		
		if (Build.VERSION.SDK_INT < 13) {
			return (wm.getDefaultDisplay().getWidth() / columns); 
		} else {
			Point outsize = new Point();
			wm.getDefaultDisplay().getSize(outsize);
			return (outsize.x / columns);
		}
    }

	public static int getPickGridColumnWidth(Context context) {
		Resources res = context.getResources();
		int padding = res.getDimensionPixelSize(R.dimen.pick_grid_padding);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		int columns = res.getInteger(R.integer.grid_num_columns);
		
		boolean isLand = res.getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;

		// In landscape the height is taken, so the width is based on the display's portrait width
		// in either orientation.
		int width = !isLand ? wm.getDefaultDisplay().getWidth() : wm.getDefaultDisplay().getHeight(); 
		width = width / columns - padding;
		
		return width;
    }
	
	public static int getArtworkSize(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);

    	// Rounds the shorter side up to the next multiple of 100, adding 100 even when it already
    	// is one (600 becomes 700), then clamps to 600..1024; 720 gives 800, 1080 gives 1024, 480
    	// gives 600.
    	int size = (Math.min(metrics.widthPixels, metrics.heightPixels) / 100 + 1) * 100;
    	if (size > 1024) {
    		size = 1024;
    	}
    	if (size < 600) {
    		size = 600;
    	}
    	
    	return size;
	}
}
