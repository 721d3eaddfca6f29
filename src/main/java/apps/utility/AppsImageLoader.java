/*
 * Loads images named by URL into Bitmaps or Drawables. It keeps a disk cache in a cachedImages
 * folder under the package's storage path, and two of the loaders also keep an in-memory map of
 * soft references. Depending on the variant, a load checks memory, then the cache file whose name
 * getImageURLName derives from the URL's last path segment. Failing both, it downloads the whole
 * body, decodes it with per-variant BitmapFactory options and writes it back as JPEG or PNG.
 * Instance methods do this on a five-thread pool and report through an ImageCallback posted by a
 * Handler made on the calling thread, while static methods run the same steps synchronously. The
 * synImage methods set results on an ImageView's background only while the view's tag still
 * matches the request.
 */
package apps.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Each instance owns its own thread pool and memory cache. The sample size in scaleSize is static
 * and therefore shared by every instance and every static call.
 */
public class AppsImageLoader {

	/**
	 * Five worker threads per loader instance. Further submissions wait in the pool's queue, so a
	 * slow download delays later images of the same instance.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(5);
	/**
	 * Maps a caller-chosen key to a SoftReference of a Bitmap or Drawable. The collector may clear
	 * a reference under memory pressure; get() then yields null and the loaders treat the key as a
	 * miss and fetch again. ConcurrentHashMap lets pool threads put while the UI thread reads. A
	 * key should be filled by only one of loadBitmap and loadDrawable, since synImage casts what
	 * loadDrawable returns to Drawable.
	 */
	public Map<String, SoftReference<Object>> imageCache = new ConcurrentHashMap<String, SoftReference<Object>>();
	protected static AppsImageLoader imageLoader = null;
	/**
	 * Receives the result on the thread whose Looper backs the Handler made in the load call. The
	 * object is a Bitmap or Drawable depending on the loader, or null when loading failed, and
	 * imageUrl is the URL the call was given.
	 */
	public static interface ImageCallback {
		public void imageLoaded(Object imageDrawable, String imageUrl);
	}
	/**
	 * Sample size for loadBitmapFromUrl(String) and loadRawBitmapFromUrl; 0 decodes at full size.
	 * Because the field is static, new AppsImageLoader(2) makes every later unsized download of a
	 * 1200x800 image decode at 600x400, for all instances and static callers.
	 */
	public static int scaleSize = 0;

	public AppsImageLoader() {

	}
	
	/**
	 * Only sets the shared static scaleSize. A later instance made with the no-argument
	 * constructor does not reset it.
	 */
	public AppsImageLoader(int size) {
		scaleSize = size;
	}

	/**
	 * Returns a live cached entry at once, without calling the callback. On a miss it returns null
	 * and queues a task that tries the disk file named by getImageURLName(imageUrl), then the
	 * network, stores the result under key and posts it to imageCallback. The Handler is made on
	 * the calling thread, so that thread needs a Looper, as the main thread has.
	 */
	public Object loadBitmap(final Context context, final String imageUrl,
			final String key, final ImageCallback imageCallback) {
		Object result = null;
		// containsKey alone is not enough. The entry may hold a cleared reference or one to null,
		// for example after a failed download, and then the code falls through to load again.
		if (imageCache.containsKey(key)) {
			SoftReference<Object> reference = imageCache.get(key);
			result = reference != null ? reference.get() : null;
			if (result != null)
				return result;
		}
		// Built here so handleMessage runs on the caller's thread rather than on a pool thread.
		// The cast expects message.obj to be a Bitmap or null.
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded((Bitmap) message.obj, imageUrl);
			}
		};

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = getImageFromLocal(context, imageUrl);
					if (bitmap == null) {
						bitmap = loadBitmapFromUrl(imageUrl);
						// Only a fresh download is written to disk as JPEG; a disk hit is not
						// rewritten. saveImageToLocal writes nothing when bitmap is null.
						saveImageToLocal(context, bitmap, imageUrl);
					}
					// A null bitmap is cached too, as a reference to null, which the next call
					// reads as a miss.
					imageCache.put(key, new SoftReference<Object>(bitmap));
					// The message is sent inside the try. If any step above throws, this request's
					// callback is not called.
					Message msg = handler.obtainMessage(0, bitmap);
					handler.sendMessage(msg);
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// Null unless the memory cache held a live entry for key.
		return result;
	}

	/**
	 * Same memory-cache check as the four-argument loadBitmap. The miss path goes straight to the
	 * network through loadDrawableFromUrl, with no disk cache, and yields a Drawable.
	 */
	public Object loadDrawable(final String imageUrl, final String key,
			final ImageCallback imageCallback) {
		Object result = null;
		if (imageCache.containsKey(key)) {
			// the cache holds soft references; hand out the drawable itself
			SoftReference<Object> reference = imageCache.get(key);
			result = reference != null ? reference.get() : null;
			if (result != null)
				return result;
		}
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(message.obj, imageUrl);
			}
		};

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Drawable drawable = null;
				try {
					drawable = loadDrawableFromUrl(imageUrl);
					// Reached only when no exception was thrown. A null drawable is stored and
					// read as a miss next time.
					imageCache.put(key, new SoftReference<Object>(drawable));
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Sent after the try, so the callback always runs and receives null when the
				// download or decode failed. The synImage variants with a default resource rely on
				// that to show it.
				Message message = handler.obtainMessage(0, drawable);
				handler.sendMessage(message);
			}
		});
		return result;
	}

	/**
	 * Never reads or writes the in-memory cache, so the key is unused. The cacheOnDisk flag only
	 * decides whether a downloaded image is saved to disk.
	 */
	public void loadBitmap(final Context context, final String imageUrl,
			final String key, final ImageCallback imageCallback,
			final boolean cacheOnDisk) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(message.obj, imageUrl);
			}
		};

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = getImageFromLocal(context, imageUrl);
					if (bitmap == null) {
						bitmap = loadBitmapFromUrl(imageUrl);
						// Only a freshly downloaded image is saved; a disk hit is returned as
						// read.
						if (cacheOnDisk) {
							saveImageToLocal(context, bitmap, imageUrl);
						}
					}
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted after the try in every case, so the callback gets null on failure.
				Message msg = handler.obtainMessage(0, bitmap);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Same flow as the five-argument loadBitmap, but it reads with getRawImageFromLocal and saves
	 * as PNG through saveRawImageToLocal. Both use the plain getImageURLName(imageUrl) name, so
	 * the raw and plain loaders share one cache file per URL stem. BitmapFactory detects JPEG or
	 * PNG from the content, so either reader decodes what the other wrote.
	 */
	public void loadRawBitmap(final Context context, final String imageUrl,
			final String key, final ImageCallback imageCallback,
			final boolean cacheOnDisk) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(message.obj, imageUrl);
			}
		};

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = getRawImageFromLocal(context, imageUrl);
					if (bitmap == null) {
						bitmap = loadRawBitmapFromUrl(imageUrl);
						if (cacheOnDisk) {
							saveRawImageToLocal(context, bitmap, imageUrl);
						}
					}
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage(0, bitmap);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Works on the size-tagged file: for optionSize 4, a URL ending photo.jpg uses photo4.dat. A
	 * miss decodes the download with inSampleSize optionSize as ARGB_4444 and saves that reduced
	 * bitmap as PNG, while a disk hit comes back as RGB_565.
	 */
	public void loadBitmap(final Context context, final String imageUrl,
			final String key, final ImageCallback imageCallback,
			final boolean cacheOnDisk, final int optionSize) {

		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(message.obj, imageUrl);
			}
		};

		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = getImageFromLocal(context, imageUrl, optionSize);
					if (bitmap == null) {
						bitmap = loadBitmapFromUrl(imageUrl, optionSize);
						if (cacheOnDisk) {
							saveImageToLocal(context, bitmap, imageUrl,
									optionSize);
						}
					}
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				Message msg = handler.obtainMessage(0, bitmap);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Synchronous form of the sized loader. It blocks the calling thread on disk and network I/O
	 * and returns the Bitmap or null. A disk hit decodes as RGB_565 but a fresh download is
	 * ARGB_4444, so the pixel format depends on whether the file already existed.
	 */
	public static Bitmap loadBitmap(final Context context,
			final String imageUrl, final int optionSize) {
		Bitmap bitmap = null;
		try {
			bitmap = getImageFromLocal(context, imageUrl, optionSize);
			if (bitmap == null) {
				bitmap = loadBitmapFromUrl(imageUrl, optionSize);
				saveImageToLocal(context, bitmap, imageUrl, optionSize);
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * When cacheOnDisk is false, the disk is neither read nor written, and every call downloads
	 * again.
	 */
	public static Bitmap loadBitmap(final Context context,
			final String imageUrl, boolean cacheOnDisk, final int optionSize) {
		Bitmap bitmap = null;
		// The true branch reads and writes the size-tagged file; the false branch is a plain sized
		// download.
		if (cacheOnDisk) {
			try {
				bitmap = getImageFromLocal(context, imageUrl, optionSize);
				if (bitmap == null) {
					bitmap = loadBitmapFromUrl(imageUrl, optionSize);
					saveImageToLocal(context, bitmap, imageUrl, optionSize);
				}
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				bitmap = loadBitmapFromUrl(imageUrl, optionSize);
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Differs from the three-argument sized loader only in the disk read, which goes through the
	 * four-argument getImageFromLocal. The download uses loadBitmapFromUrl(String, int), not the
	 * boolean overload, so autoScaleOption never reaches the network path.
	 */
	public static Bitmap loadBitmap(final Context context,
			final String imageUrl, final int optionSize,
			boolean autoScaleOption) {
		Bitmap bitmap = null;
		try {
			bitmap = getImageFromLocal(context, imageUrl, optionSize,
					autoScaleOption);
			if (bitmap == null) {
				bitmap = loadBitmapFromUrl(imageUrl, optionSize);
				saveImageToLocal(context, bitmap, imageUrl, optionSize);
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Adds the cacheOnDisk switch to the autoScaleOption disk read. With cacheOnDisk false the
	 * call is a plain sized download with no file access.
	 */
	public static Bitmap loadBitmap(final Context context,
			final String imageUrl, boolean cacheOnDisk, final int optionSize,
			boolean autoScaleOption) {
		Bitmap bitmap = null;
		if (cacheOnDisk) {
			try {
				bitmap = getImageFromLocal(context, imageUrl, optionSize,
						autoScaleOption);
				if (bitmap == null) {
					bitmap = loadBitmapFromUrl(imageUrl, optionSize);
					saveImageToLocal(context, bitmap, imageUrl, optionSize);
				}
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				bitmap = loadBitmapFromUrl(imageUrl, optionSize);
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Follows the same steps as the static loadBitmap(context, imageUrl, optionSize). It therefore
	 * reads and writes the same size-tagged file and returns results in the same formats.
	 */
	public static Bitmap loadThumbnailBitmap(final Context context,
			final String url, final int optionSize) {
		Bitmap result = null;
		try {
			result = getImageFromLocal(context, url, optionSize);
			if (result == null) {
				result = loadBitmapFromUrl(url, optionSize);
				saveImageToLocal(context, result, url, optionSize);
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Reads and writes the plain getImageURLName(url) file, the one the unsized loaders use, and
	 * decodes a disk hit as RGB_565. A fresh download is RGB_565 at full resolution and is saved
	 * as JPEG.
	 */
	public static Bitmap loadThumbnailBitmap(final Context context,
			final String url, int[] optionSize) {
		Bitmap result = null;
		try {
			result = getThumbnailImageFromLocal(context, url);
			if (result == null) {
				result = loadThumbnailBitmapFromUrl(url);
				saveImageToLocal(context, result, url);
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * isLocal true gives the disk-first path of the overload above. False skips the disk and
	 * downloads each time without saving.
	 */
	public static Bitmap loadThumbnailBitmap(final Context context,
			final String url, boolean isLocal, int[] optionSize) {
		Bitmap result = null;
		if (isLocal) {
			try {
				result = getThumbnailImageFromLocal(context, url);
				if (result == null) {
					result = loadThumbnailBitmapFromUrl(url);
					saveImageToLocal(context, result, url);
				}
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				result = loadThumbnailBitmapFromUrl(url);
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Uses a file name with extraTag appended: a URL ending photo.jpg with extraTag _s gives
	 * photo_s.dat, so these small thumbnails do not overwrite photo.dat. A miss downloads through
	 * loadSmallThumbnailBitmapFromUrl and saves JPEG under the same tagged name.
	 */
	public void loadThumbnailBitmap(final Context context, final String url,
			int[] optionSize, final ImageCallback imageCallback,
			final String extraTag) {
		final Handler handler = new Handler() {
			@Override
			public void handleMessage(Message message) {
				imageCallback.imageLoaded(message.obj, url);
			}
		};
		executorService.submit(new Runnable() {
			@Override
			public void run() {
				Bitmap result = null;
				try {
					result = getThumbnailImageFromLocal(context, url, extraTag);
					if (result == null) {
						result = loadSmallThumbnailBitmapFromUrl(url);
						saveImageToLocal(context, result, url, extraTag);
					}
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Posted after the try, so the callback runs with null on failure.
				Message msg = handler.obtainMessage(0, result);
				handler.sendMessage(msg);
			}
		});
	}

	/**
	 * Synchronous counterpart of the four-argument instance loadBitmap, without the memory cache.
	 * It uses the plain file name, an ARGB_8888 disk decode, a scaleSize-sampled download and a
	 * JPEG save.
	 */
	public static Bitmap loadBitmap(final Context context, final String imageUrl) {
		Bitmap bitmap = null;
		try {
			bitmap = getImageFromLocal(context, imageUrl);
			if (bitmap == null) {
				bitmap = loadBitmapFromUrl(imageUrl);
				saveImageToLocal(context, bitmap, imageUrl);
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * With cacheOnDisk false the shared scaleSize still applies to the download, but no file is
	 * read or written.
	 */
	public static Bitmap loadBitmap(final Context context,
			final String imageUrl, boolean cacheOnDisk) {
		Bitmap bitmap = null;
		if (cacheOnDisk) {
			try {
				bitmap = getImageFromLocal(context, imageUrl);
				if (bitmap == null) {
					bitmap = loadBitmapFromUrl(imageUrl);
					saveImageToLocal(context, bitmap, imageUrl);
				}
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				bitmap = loadBitmapFromUrl(imageUrl);
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Both read and write build the disk name from imageUrl + memberId, so they agree.
	 * getImageURLName keeps only the text before the first dot of the last segment. For a URL
	 * ending photo.jpg and memberId 42 the concatenation is photo.jpg42 and the file is photo.dat.
	 * For a URL ending photo with no dot, the file is photo42.dat.
	 */
	public static Bitmap loadBitmap(final Context context,
			final String imageUrl, final String memberId) {
		Bitmap bitmap = null;
		try {
			bitmap = getImageFromLocal(context, imageUrl + memberId);
			if (bitmap == null) {
				bitmap = loadBitmapFromUrl(imageUrl);
				saveImageToLocalByMemberId(context, bitmap, imageUrl, memberId);
			}
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * With cacheOnDisk false it downloads through loadBitmapFromUrl(String), and memberId plays no
	 * part.
	 */
	public static Bitmap loadBitmap(final Context context,
			final String imageUrl, boolean cacheOnDisk, final String memberId) {
		Bitmap bitmap = null;
		if (cacheOnDisk) {
			try {
				bitmap = getImageFromLocal(context, imageUrl + memberId);
				if (bitmap == null) {
					bitmap = loadBitmapFromUrl(imageUrl);
					saveImageToLocalByMemberId(context, bitmap, imageUrl,
							memberId);
				}
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			try {
				bitmap = loadBitmapFromUrl(imageUrl);
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return bitmap;
	}

	/**
	 * Opens the URL with URL.openStream and copies the whole body into memory in 1 KB reads until
	 * read returns -1. It then decodes the byte array in one call. Every exception and
	 * OutOfMemoryError is caught, so a bad URL, a network failure and undecodable data all come
	 * back as null.
	 */
	public static Bitmap loadBitmapFromUrl(String imageUrl) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL url = new URL(imageUrl);
			is = url.openStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int current = 0;
			while ((current = is.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, current);
				bos.flush();
			}
			byte[] data = bos.toByteArray();
			BitmapFactory.Options opt = null;
			// With scaleSize 0, inSampleSize stays at its default and the image decodes at full
			// size. Otherwise the decoder samples, rounding down to a power of two: scaleSize 2
			// turns 1200x800 into 600x400, which at 4 bytes per ARGB_8888 pixel is 960,000 bytes.
			if (scaleSize == 0) {
				opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opt.inPurgeable = false;
				opt.inInputShareable = false;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						opt);
			} else {
				opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opt.inPurgeable = false;
				opt.inInputShareable = false;
				opt.inSampleSize = scaleSize;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						opt);
			}
			bos.flush();
			bos.close();
			is.close();
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		} catch (OutOfMemoryError e) {

		}
		return bitmap;
	}

	/**
	 * Takes the sample size from the downloaded byte count through
	 * AppsCommonUtil.getOptionForBitmap(data.length, 1) instead of scaleSize. It decodes as
	 * ARGB_4444, two bytes per pixel.
	 */
	public static Bitmap loadBitmapFromUrl(String imageUrl,
			boolean autoScaleOption) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL url = new URL(imageUrl);
			is = url.openStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int current = 0;
			while ((current = is.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, current);
				bos.flush();
			}
			byte[] data = bos.toByteArray();
			int optionsize = AppsCommonUtil.getOptionForBitmap(data.length, 1);

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
			opt.inPurgeable = false;
			opt.inInputShareable = false;
			opt.inSampleSize = optionsize;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			bos.flush();
			bos.close();
			is.close();
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		} catch (OutOfMemoryError e) {

		}
		return bitmap;
	}

	/**
	 * Decodes at full resolution as RGB_565, two bytes per pixel with no alpha; scaleSize is not
	 * applied.
	 */
	public static Bitmap loadThumbnailBitmapFromUrl(String imageUrl) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL url = new URL(imageUrl);
			is = url.openStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int current = 0;
			while ((current = is.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, current);
				bos.flush();
			}
			byte[] data = bos.toByteArray();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = false;
			opt.inInputShareable = false;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			bos.flush();
			bos.close();
			is.close();
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		} catch (OutOfMemoryError e) {

		}
		return bitmap;
	}

	/**
	 * inSampleSize 4 keeps one pixel in four along each side, so a 1200x800 image becomes 300x200,
	 * a sixteenth of the pixels.
	 */
	public static Bitmap loadSmallThumbnailBitmapFromUrl(String imageUrl) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL url = new URL(imageUrl);
			is = url.openStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int current = 0;
			while ((current = is.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, current);
				bos.flush();
			}
			byte[] data = bos.toByteArray();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inJustDecodeBounds = false;
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = false;
			opt.inInputShareable = false;
			opt.inSampleSize = 4;
			bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, opt);
			bos.flush();
			bos.close();
			is.close();
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		} catch (OutOfMemoryError e) {

		}
		return bitmap;
	}

	/**
	 * Decodes exactly as loadBitmapFromUrl(String) does: ARGB_8888, sampled by the shared
	 * scaleSize. It is paired with saveRawImageToLocal, which keeps the alpha channel by writing
	 * PNG.
	 */
	public static Bitmap loadRawBitmapFromUrl(String imageUrl) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL url = new URL(imageUrl);
			is = url.openStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int current = 0;
			while ((current = is.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, current);
				bos.flush();
			}
			byte[] data = bos.toByteArray();
			BitmapFactory.Options opt = null;
			if (scaleSize == 0) {
				opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opt.inPurgeable = false;
				opt.inInputShareable = false;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						opt);
			} else {
				opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
				opt.inPurgeable = false;
				opt.inInputShareable = false;
				opt.inSampleSize = scaleSize;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						opt);
			}
			bos.flush();
			bos.close();
			is.close();
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		} catch (OutOfMemoryError e) {

		}
		return bitmap;
	}

	/**
	 * Uses a caller-given sample size; optionSize 0 decodes at full size and values below 2 act as
	 * 1. Output is ARGB_4444. This downloader has no OutOfMemoryError handler, so that error
	 * reaches the caller; every caller in this class catches it.
	 */
	public static Bitmap loadBitmapFromUrl(String imageUrl, int optionSize) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			URL url = new URL(imageUrl);
			is = url.openStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int current = 0;
			while ((current = is.read(buffer, 0, buffer.length)) != -1) {
				bos.write(buffer, 0, current);
				bos.flush();
			}
			byte[] data = bos.toByteArray();
			BitmapFactory.Options opt = null;
			if (optionSize == 0) {
				opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
				opt.inPurgeable = false;
				opt.inInputShareable = true;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						opt);
			} else {
				opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.ARGB_4444;
				opt.inPurgeable = false;
				opt.inInputShareable = true;
				opt.inSampleSize = optionSize;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length,
						opt);
			}
			bos.flush();
			bos.close();
			is.close();
		} catch (MalformedURLException e) {

		} catch (IOException e) {

		} catch (Exception e) {

		}
		return bitmap;
	}

	/**
	 * Decodes straight from the network stream with Drawable.createFromStream, passing image.png
	 * as the source name. Only IOException is caught here. Other exceptions reach loadDrawable's
	 * task, which catches them, and a stream that does not decode yields null.
	 */
	public static Drawable loadDrawableFromUrl(String imageUrl) {
		Drawable drawable = null;
		try {
			drawable = Drawable.createFromStream(
					new URL(imageUrl).openStream(), "image.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
		return drawable;
	}

	/**
	 * True when both keys are null, or both are non-null and equal; null against non-null is
	 * false. The synImage callers build both arguments by concatenation with an empty string, so
	 * neither is ever null there and a missing tag compares as the text null.
	 */
	public boolean matchKey(String key1, String key2) {
		if ((key1 != null && key2 != null && key1.equals(key2))
				|| (key1 == null && key2 == null)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shows the memory-cached Drawable at once, or the default background while the background
	 * download runs. Every view update, now and in the callback, first checks that the view's tag
	 * still equals position, so a view reused for another row meanwhile is left alone. The memory
	 * key is imageURL followed by position, so one URL at two positions is cached twice.
	 */
	public void synImage(final Context context, final String imageURL,
			final int position, final ImageView imageView,
			final int defaultBackground, final ImageCallback callback) {
		Drawable drawable = (Drawable) loadDrawable(imageURL, imageURL
				+ position, new ImageCallback() {
			@Override
			public void imageLoaded(Object imageDrawable, String imageUrl) {
				// The caller's callback runs before the view is updated, and only while the tag
				// still matches.
				if (callback != null
						&& matchKey("" + imageView.getTag(), "" + position)) {
					callback.imageLoaded(imageDrawable, imageUrl);
				}
				if (imageDrawable != null) {
					if (matchKey("" + imageView.getTag(), "" + position)) {
						imageView.setBackgroundDrawable((Drawable) imageDrawable);
					}
				} else {
					if (matchKey("" + imageView.getTag(), "" + position)) {
						imageView.setBackgroundDrawable(context.getResources()
								.getDrawable(defaultBackground));
					}
				}
			}
		});
		// When loadDrawable returned null it has already queued the download. The default set here
		// stays until the callback replaces it.
		if (drawable != null) {
			if (matchKey("" + imageView.getTag(), "" + position)) {
				imageView.setBackgroundDrawable(drawable);
			}
		} else {
			if (matchKey("" + imageView.getTag(), "" + position)) {
				imageView.setBackgroundDrawable(context.getResources()
						.getDrawable(defaultBackground));
			}
		}
	}

	/**
	 * Same as the position variant, but the caller chooses the memory key and the tag must equal
	 * that key.
	 */
	public void synImage(final Context context, final String imageURL,
			final String key, final ImageView imageView,
			final int defaultBackground, final ImageCallback callback) {
		Drawable drawable = (Drawable) loadDrawable(imageURL, key,
				new ImageCallback() {
					@Override
					public void imageLoaded(Object imageDrawable,
							String imageUrl) {
						if (callback != null
								&& matchKey("" + imageView.getTag(), key)) {
							callback.imageLoaded(imageDrawable, imageUrl);
						}
						if (imageDrawable != null) {
							if (matchKey("" + imageView.getTag(), key)) {
								imageView
										.setBackgroundDrawable((Drawable) imageDrawable);
							}
						} else {
							if (matchKey("" + imageView.getTag(), key)) {
								imageView
										.setBackgroundDrawable(context
												.getResources()
												.getDrawable(defaultBackground));
							}
						}
					}
				});
		if (drawable != null) {
			if (matchKey("" + imageView.getTag(), key)) {
				imageView.setBackgroundDrawable(drawable);
			}
		} else {
			if (matchKey("" + imageView.getTag(), key)) {
				imageView.setBackgroundDrawable(context.getResources()
						.getDrawable(defaultBackground));
			}
		}
	}

	/**
	 * Variant without a default resource: on a memory miss, and again if the download fails, the
	 * background is cleared to null.
	 */
	public void synImage(final Context context, final String imageURL,
			final int position, final ImageView imageView,
			final ImageCallback callback) {
		Drawable drawable = (Drawable) loadDrawable(imageURL, imageURL
				+ position, new ImageCallback() {
			@Override
			public void imageLoaded(Object imageDrawable, String imageUrl) {
				if (callback != null
						&& matchKey("" + imageView.getTag(), "" + position)) {
					callback.imageLoaded(imageDrawable, imageUrl);
				}
				if (imageDrawable != null) {
					if (matchKey("" + imageView.getTag(), "" + position)) {
						imageView.setBackgroundDrawable((Drawable) imageDrawable);
					}
				}
			}
		});
		if (drawable != null) {
			if (matchKey("" + imageView.getTag(), "" + position)) {
				imageView.setBackgroundDrawable(drawable);
			}
		} else {
			if (matchKey("" + imageView.getTag(), "" + position)) {
				imageView.setBackgroundDrawable(null);
			}
		}
	}

	/**
	 * Bitmap variant through the five-argument loadBitmap, which has no memory cache, so nothing
	 * is set synchronously. The view keeps its current background until the callback, which wraps
	 * the Bitmap in a BitmapDrawable or sets the default on null.
	 */
	public void synImage(final Context context, final String imageURL,
			final int position, final ImageView imageView,
			final int defaultBackground, final boolean cacheOnDisk,
			final ImageCallback callback) {
		loadBitmap(context, imageURL, imageURL + position, new ImageCallback() {
			@Override
			public void imageLoaded(Object imageDrawable, String imageUrl) {
				if (callback != null
						&& matchKey("" + imageView.getTag(), "" + position)) {
					callback.imageLoaded(imageDrawable, imageUrl);
				}
				if (imageDrawable != null) {
					if (matchKey("" + imageView.getTag(), "" + position)) {
						imageView
								.setBackgroundDrawable(new BitmapDrawable(
										(Bitmap) imageDrawable));
					}
				} else {
					if (matchKey("" + imageView.getTag(), "" + position)) {
						imageView.setBackgroundDrawable(context.getResources()
								.getDrawable(defaultBackground));
					}
				}
			}
		}, cacheOnDisk);
	}

	/**
	 * Same as the variant above, but it loads the size-tagged file through the six-argument
	 * loadBitmap, so the view shows the optionSize-reduced image.
	 */
	public void synImage(final Context context, final String imageURL,
			final int position, final ImageView imageView,
			final int defaultBackground, final boolean cacheOnDisk,
			final ImageCallback callback, final int optionSize) {
		loadBitmap(context, imageURL, imageURL + position, new ImageCallback() {
			@Override
			public void imageLoaded(Object imageDrawable, String imageUrl) {
				if (callback != null
						&& matchKey("" + imageView.getTag(), "" + position)) {
					callback.imageLoaded(imageDrawable, imageUrl);
				}
				if (imageDrawable != null) {
					if (matchKey("" + imageView.getTag(), "" + position)) {
						imageView
								.setBackgroundDrawable(new BitmapDrawable(
										(Bitmap) imageDrawable));
					}
				} else {
					if (matchKey("" + imageView.getTag(), "" + position)) {
						imageView.setBackgroundDrawable(context.getResources()
								.getDrawable(defaultBackground));
					}
				}
			}
		}, cacheOnDisk, optionSize);
	}

	/**
	 * Key-matched form of the Bitmap variant: the view's tag must equal key rather than the
	 * position.
	 */
	public void synImage(final Context context, final String imageURL,
			final String key, final ImageView imageView,
			final int defaultBackground, final boolean cacheOnDisk,
			final ImageCallback callback) {
		loadBitmap(context, imageURL, key, new ImageCallback() {
			@Override
			public void imageLoaded(Object imageDrawable, String imageUrl) {
				if (callback != null
						&& matchKey("" + imageView.getTag(), key)) {
					callback.imageLoaded(imageDrawable, imageUrl);
				}
				if (imageDrawable != null) {
					if (matchKey("" + imageView.getTag(), key)) {
						imageView.setBackgroundDrawable(new BitmapDrawable(
								(Bitmap) imageDrawable));
					}
				} else {
					if (matchKey("" + imageView.getTag(), key)) {
						imageView.setBackgroundDrawable(context.getResources()
								.getDrawable(defaultBackground));
					}
				}
			}
		}, cacheOnDisk);
	}

	/**
	 * Bitmap variant with no default resource: a failed load clears the background to null.
	 */
	public void synImage(final Context context, final String imageURL,
			final int position, final ImageView imageView, final boolean cacheOnDisk,
			final ImageCallback callback) {
		loadBitmap(context, imageURL, imageURL + position, new ImageCallback() {
			@Override
			public void imageLoaded(Object imageDrawable, String imageUrl) {
				if (callback != null
						&& matchKey("" + imageView.getTag(), "" + position)) {
					callback.imageLoaded(imageDrawable, imageUrl);
				}
				if (imageDrawable != null) {
					if (matchKey("" + imageView.getTag(), "" + position)) {
						imageView
								.setBackgroundDrawable(new BitmapDrawable(
										(Bitmap) imageDrawable));
					}
				} else {
					if (matchKey("" + imageView.getTag(), "" + position)) {
						imageView.setBackgroundDrawable(null);
					}
				}
			}
		}, cacheOnDisk);
	}

	/**
	 * Sized form of the variant above, passing optionSize to the six-argument loadBitmap.
	 */
	public void synImage(final Context context, final String imageURL,
			final int position, final ImageView imageView, final boolean cacheOnDisk,
			final ImageCallback callback, final int optionSize) {
		loadBitmap(context, imageURL, imageURL + position, new ImageCallback() {
			@Override
			public void imageLoaded(Object imageDrawable, String imageUrl) {
				if (callback != null
						&& matchKey("" + imageView.getTag(), "" + position)) {
					callback.imageLoaded(imageDrawable, imageUrl);
				}
				if (imageDrawable != null) {
					if (matchKey("" + imageView.getTag(), "" + position)) {
						imageView
								.setBackgroundDrawable(new BitmapDrawable(
										(Bitmap) imageDrawable));
					}
				} else {
					if (matchKey("" + imageView.getTag(), "" + position)) {
						imageView.setBackgroundDrawable(null);
					}
				}
			}
		}, cacheOnDisk, optionSize);
	}

	/**
	 * Goes through the four-argument loadBitmap, so it uses the memory cache. The key is the
	 * position text alone, such as 3, rather than URL plus position as in synImage. The callback
	 * fires only after a background load on a miss.
	 */
	public void synWeekImage(final Context context, final String imageURL,
			final int position, final ImageView imageView,
			final ImageCallback callback) {
		loadBitmap(context, imageURL, position + "", new ImageCallback() {
			@Override
			public void imageLoaded(Object imageDrawable, String imageUrl) {
				if (callback != null
						&& matchKey("" + imageView.getTag(), "" + position)) {
					callback.imageLoaded(imageDrawable, imageUrl);
				}
				if (imageDrawable != null) {
					if (matchKey("" + imageView.getTag(), position + "")) {
						imageView
								.setBackgroundDrawable(new BitmapDrawable(
										(Bitmap) imageDrawable));
					}
				} else {
					if (matchKey("" + imageView.getTag(), position + "")) {
						imageView.setBackgroundDrawable(null);
					}
				}
			}
		});
	}

	/**
	 * Writes the bitmap as JPEG at quality 100 to the plain getImageURLName name inside the folder
	 * AppsImageFactory resolves, replacing any earlier file. JPEG has no alpha channel, so
	 * transparency is not kept. An empty URL or a null bitmap writes nothing.
	 */
	public static void saveImageToLocal(Context context, Bitmap bitmap,
			String imageURL) {
		if (AppsCommonUtil.stringIsEmpty(imageURL) || bitmap == null) {
			return;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File dir = new File(folderPath);
		// mkdir creates only the last directory and fails when a parent is missing; mkdirs then
		// creates the whole chain.
		if (!dir.exists()) {
			boolean result = dir.mkdir();
			if (!result) {
				dir.mkdirs();
			}
		}
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL));
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
	}

	/**
	 * Produces the same file name and JPEG format as the three-argument save.
	 */
	public static void saveImageToLocal(Context context, Bitmap bitmap,
			String imageURL, boolean autoScaleOption) {
		if (AppsCommonUtil.stringIsEmpty(imageURL) || bitmap == null) {
			return;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File dir = new File(folderPath);
		if (!dir.exists()) {
			boolean result = dir.mkdir();
			if (!result) {
				dir.mkdirs();
			}
		}
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL));
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
	}

	/**
	 * The name comes from getImageURLName(imageURL + memberId), matching the name that
	 * loadBitmap's memberId variants read.
	 */
	public static void saveImageToLocalByMemberId(Context context,
			Bitmap bitmap, String imageURL, String memberId) {
		if (AppsCommonUtil.stringIsEmpty(imageURL) || bitmap == null) {
			return;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File dir = new File(folderPath);
		if (!dir.exists()) {
			boolean result = dir.mkdir();
			if (!result) {
				dir.mkdirs();
			}
		}
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL + memberId));
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
	}

	/**
	 * Appends extraTag to the file stem, matching the name getThumbnailImageFromLocal(context,
	 * imageURL, extraTag) reads.
	 */
	public static void saveImageToLocal(final Context context,
			final Bitmap bitmap, final String imageURL, final String extraTag) {
		if (AppsCommonUtil.stringIsEmpty(imageURL) || bitmap == null) {
			return;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File dir = new File(folderPath);
		if (!dir.exists()) {
			boolean result = dir.mkdir();
			if (!result) {
				dir.mkdirs();
			}
		}
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL, extraTag));
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
	}

	/**
	 * Same file name as saveImageToLocal(context, bitmap, imageURL) but written as PNG, which is
	 * lossless and keeps alpha; the quality argument has no effect on PNG.
	 */
	public static void saveRawImageToLocal(Context context, Bitmap bitmap,
			String imageURL) {
		if (AppsCommonUtil.stringIsEmpty(imageURL) || bitmap == null) {
			return;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File dir = new File(folderPath);
		if (!dir.exists()) {
			boolean result = dir.mkdir();
			if (!result) {
				dir.mkdirs();
			}
		}
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL));
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
	}

	/**
	 * Writes PNG under the size-tagged name that getImageFromLocal(context, imageURL, optionSize)
	 * reads. optionSize only goes into the name; the bitmap is written at whatever size it already
	 * has.
	 */
	public static void saveImageToLocal(Context context, Bitmap bitmap,
			String imageURL, int optionSize) {
		if (AppsCommonUtil.stringIsEmpty(imageURL) || bitmap == null) {
			return;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File dir = new File(folderPath);
		if (!dir.exists()) {
			boolean result = dir.mkdir();
			if (!result) {
				dir.mkdirs();
			}
		}
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL, optionSize));
		if (!imageFile.exists()) {
			try {
				imageFile.createNewFile();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
		try {
			FileOutputStream fos = new FileOutputStream(imageFile);
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError oome) {
			oome.printStackTrace();
		}
	}

	/**
	 * Hands the whole relative path, folder plus getImageURLName(imageURL), to getStoragePath
	 * instead of joining the name afterwards. It neither checks that the file exists nor creates
	 * the folder.
	 */
	public static String getLocalPath(Context context, String imageURL) {
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages" + "/"
						+ getImageURLName(imageURL));
		return folderPath;
	}

	/**
	 * Decodes the plain-named cache file as ARGB_8888, or returns null when the file is absent or
	 * unreadable. It also creates the cache folder when missing, so a read can leave an empty
	 * directory behind.
	 */
	public static Bitmap getImageFromLocal(Context context, String imageURL) {
		Bitmap result = null;
		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return result;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL));
		File dir = new File(folderPath);
		if (!dir.exists()) {
			boolean res = dir.mkdir();
			if (!res) {
				dir.mkdirs();
			}
		}
		if (imageFile.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			try {
				InputStream is = new FileInputStream(imageFile);
				result = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reads the same plain-named file as getImageFromLocal(context, imageURL) but decodes it as
	 * RGB_565, and swallows failures without printing them.
	 */
	public static Bitmap getThumbnailImageFromLocal(Context context,
			String imageURL) {
		Bitmap result = null;
		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return result;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL));
		File dir = new File(folderPath);
		if (!dir.exists()) {
			boolean res = dir.mkdir();
			if (!res) {
				dir.mkdirs();
			}
		}
		if (imageFile.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			try {
				InputStream is = new FileInputStream(imageFile);
				result = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {

			} catch (OutOfMemoryError oome) {
			}
		}
		return result;
	}

	/**
	 * Reads the extraTag-suffixed file that saveImageToLocal(context, bitmap, imageURL, extraTag)
	 * writes.
	 */
	public static Bitmap getThumbnailImageFromLocal(Context context,
			String imageURL, String extraTag) {
		Bitmap result = null;
		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return result;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL, extraTag));
		File dir = new File(folderPath);
		if (!dir.exists()) {
			boolean res = dir.mkdir();
			if (!res) {
				dir.mkdirs();
			}
		}
		if (imageFile.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			try {
				InputStream is = new FileInputStream(imageFile);
				result = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {

			} catch (OutOfMemoryError oome) {
			}
		}
		return result;
	}

	/**
	 * Reads the plain name and samples it by optionSize while decoding. getImageFromLocal(context,
	 * imageURL, optionSize) instead reads a size-tagged file that was stored already reduced.
	 */
	public static Bitmap getThumbnailImageFromLocal(Context context,
			String imageURL, int optionSize) {
		Bitmap result = null;
		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return result;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL));
		File dir = new File(folderPath);
		if (!dir.exists()) {
			boolean res = dir.mkdir();
			if (!res) {
				dir.mkdirs();
			}
		}
		if (imageFile.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.inSampleSize = optionSize;
			try {
				InputStream is = new FileInputStream(imageFile);
				result = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {

			} catch (OutOfMemoryError oome) {
			}
		}
		return result;
	}

	/**
	 * The empty check runs on imageURL + extraTag together. The file has the extraTag name and is
	 * sampled by optionSize on decode.
	 */
	public static Bitmap getThumbnailImageFromLocal(Context context,
			String imageURL, int optionSize, String extraTag) {
		Bitmap result = null;
		if (AppsCommonUtil.stringIsEmpty(imageURL + extraTag)) {
			return result;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL, extraTag));
		File dir = new File(folderPath);
		if (!dir.exists()) {
			boolean res = dir.mkdir();
			if (!res) {
				dir.mkdirs();
			}
		}
		if (imageFile.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			opt.inSampleSize = optionSize;
			try {
				InputStream is = new FileInputStream(imageFile);
				result = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {

			} catch (OutOfMemoryError oome) {
			}
		}
		return result;
	}

	/**
	 * Same file and ARGB_8888 decode as getImageFromLocal(context, imageURL); loadRawBitmap pairs
	 * it with saveRawImageToLocal.
	 */
	public static Bitmap getRawImageFromLocal(Context context, String imageURL) {
		Bitmap result = null;
		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return result;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL));
		File dir = new File(folderPath);
		if (!dir.exists()) {
			boolean res = dir.mkdir();
			if (!res) {
				dir.mkdirs();
			}
		}
		if (imageFile.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			try {
				InputStream is = new FileInputStream(imageFile);
				result = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reads the size-tagged name and, unlike the plain reader, does not create the folder when it
	 * is missing.
	 */
	public static Bitmap getImageFromLocal(Context context, String imageURL,
			int optionSize) {
		Bitmap result = null;
		if (AppsCommonUtil.stringIsEmpty(imageURL)) {
			return result;
		}
		String folderPath = AppsImageFactory.getInstance().getStoragePath(
				context,
				context.getPackageName() + "/"
						+ "cachedImages");
		File imageFile = new File(folderPath + "/"
				+ getImageURLName(imageURL, optionSize));
		if (imageFile.exists()) {
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inPreferredConfig = Bitmap.Config.RGB_565;
			opt.inPurgeable = true;
			opt.inInputShareable = true;
			// the file was stored already downsampled by optionSize
			opt.inSampleSize = 1;
			try {
				InputStream is = new FileInputStream(imageFile);
				result = BitmapFactory.decodeStream(is, null, opt);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError oome) {
				oome.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Reads the same optionSize-named file as the sized reader, and like it decodes the stored
	 * image at its stored size.
	 */
	public static Bitmap getImageFromLocal(Context context, String imageURL,
			int optionSize, boolean autoScaleOptionSize) {
		Bitmap bitmap = null;
		// An empty URL returns null without touching the disk.
		if (!AppsCommonUtil.stringIsEmpty(imageURL)) {
			String encodeURL = getImageURLName(imageURL, optionSize);
			String cachedImagePath = AppsImageFactory.getInstance()
					.getStoragePath(
							context,
							context.getPackageName() + "/"
									+ "cachedImages");
			File f = new File(cachedImagePath + "/" + encodeURL);
			if (f.exists()) {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				try {
					InputStream is = new FileInputStream(f);
					bitmap = BitmapFactory.decodeStream(is, null, opt);
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				} catch (OutOfMemoryError oome) {
					oome.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Calls recycle on each live cached Bitmap that is not yet recycled, and skips cleared
	 * references and Drawables. The entries stay in the map, so call it only when no view will
	 * draw these images again.
	 */
	public void destroyBitmaps() {
		Set<String> set = imageCache.keySet();
		// ConcurrentHashMap's key-set iterator is weakly consistent. Pool threads may add entries
		// during the loop without a ConcurrentModificationException, and such new entries may or
		// may not be visited.
		Iterator<String> iterator = set.iterator();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// entries are soft references; look at the referenced image
			SoftReference<Object> reference = imageCache.get(key);
			Object item = reference != null ? reference.get() : null;
			if (item != null && (item instanceof Bitmap)) {
				final Bitmap b = (Bitmap) item;
				if (!b.isRecycled()) {
					b.recycle();
				}
			}
		}
	}

	/**
	 * Takes the text after the last slash, keeps the part before its first dot and adds .dat, so a
	 * URL ending images/photo.jpg gives photo.dat. A URL ending in a slash leaves an empty segment
	 * and returns an empty name. Two URLs whose last segments share a stem, such as photo.jpg and
	 * photo.png in different folders, map to one file. A null url throws at substring.
	 */
	public static String getImageURLName(String url) {
		String imageUrl = url.substring(url.lastIndexOf("/") + 1);
		if (!AppsCommonUtil.stringIsEmpty(imageUrl)) {
			// split drops trailing empty strings, so a segment made only of dots gives an empty
			// array and an empty name. A leading dot, as in .png, leaves an empty stem and gives
			// just .dat.
			String[] strArray = imageUrl.split("[.]");
			if (strArray != null && strArray.length > 0) {
				imageUrl = strArray[0] + ".dat";
			} else {
				return "";
			}
		} else {
			return "";
		}
		return imageUrl;
	}

	/**
	 * Puts extraTag between stem and extension: photo.jpg with _s gives photo_s.dat.
	 */
	public static String getImageURLName(String url, String extraTag) {
		String imageUrl = url.substring(url.lastIndexOf("/") + 1);
		if (!AppsCommonUtil.stringIsEmpty(imageUrl)) {
			String[] strArray = imageUrl.split("[.]");
			if (strArray != null && strArray.length > 0) {
				imageUrl = strArray[0] + extraTag + ".dat";
			} else {
				return "";
			}
		} else {
			return "";
		}
		return imageUrl;
	}

	/**
	 * Puts optionSize between stem and extension: photo.jpg with 4 gives photo4.dat, and with 0
	 * gives photo0.dat.
	 */
	public static String getImageURLName(String url, int optionSize) {
		String imageUrl = url.substring(url.lastIndexOf("/") + 1);
		if (!AppsCommonUtil.stringIsEmpty(imageUrl)) {
			String[] strArray = imageUrl.split("[.]");
			if (strArray != null && strArray.length > 0) {
				imageUrl = strArray[0] + optionSize + ".dat";
			} else {
				return "";
			}
		} else {
			return "";
		}
		return imageUrl;
	}

}
