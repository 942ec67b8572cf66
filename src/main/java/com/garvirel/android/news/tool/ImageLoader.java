/*
 * Loads list images in the background. A hit in the shared in-memory LRU cache is set at once;
 * otherwise a PhotoLoader task on a five-thread pool tries the FileCache file. If that fails, it
 * downloads over HTTP when the network and the image-mode setting allow, then posts the bitmap to
 * the main thread. mImageViews records the last URL requested for each view. Both the worker and
 * the main-thread callback check it, so a recycled list row never shows an image meant for an
 * earlier URL.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.widget.ImageView;

import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.cache.AbstractFileCache;
import com.garvirel.android.news.cache.FileCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 列表图片的异步加载：内存缓存 → 文件缓存(FileCache) → 网络。
 * The file cache is the one ImagePagerActivity saves pictures from.
 */
public class ImageLoader {

	/** 内存缓存，所有列表共用，占可用内存的1/8 */
	private static final LruCache<String, Bitmap> mMemoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		// Sizes are in bytes, matching the maxMemory()/8 capacity; a 100 by 100 ARGB_8888 bitmap
		// has 400-byte rows, so it costs 40000 bytes.
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	private static final ExecutorService mExecutor = Executors.newFixedThreadPool(5);

	private final Context mContext;
	private final AbstractFileCache mFileCache;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 每个ImageView最后要显示的地址，防止复用的行显示旧图片 */
	private final Map<ImageView, String> mImageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		mContext = context.getApplicationContext();
		mFileCache = new FileCache(mContext);
	}

	/**
	 * @param url
	 *            图片地址，可为null或""（此时不加载，保留调用者设置的默认图）
	 * @param defaultBitmap
	 *            不为null时，在图片加载出来之前显示
	 * @param isLoadOnlyFromCache
	 *            列表滑动时为true：只从内存和文件缓存读取，不下载
	 * @param useMemoryCache
	 *            是否读写内存缓存
	 * @param isAvatar
	 *            用户头像不受“图片模式”设置限制；文章图片按设置（0.正常 1.仅WIFI 2.不显示）决定是否下载
	 */
	public void DisplayImage(String url, ImageView imageView, Bitmap defaultBitmap,
			boolean isLoadOnlyFromCache, boolean useMemoryCache, boolean isAvatar) {
		// Recorded before any early return so that pending loads for the row's previous URL see
		// the change and drop their result; a null URL is stored as "", which no pending load's
		// URL can equal.
		mImageViews.put(imageView, url == null ? "" : url);
		if (TextUtils.isEmpty(url)) {
			if (defaultBitmap != null) {
				imageView.setImageBitmap(defaultBitmap);
			}
			return;
		}
		Bitmap bitmap = useMemoryCache ? mMemoryCache.get(url) : null;
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		if (defaultBitmap != null) {
			imageView.setImageBitmap(defaultBitmap);
		}
		mExecutor.submit(new PhotoLoader(url, imageView, isLoadOnlyFromCache, useMemoryCache,
				isAvatar));
	}

	/** 该ImageView是否已被复用到别的地址 */
	private boolean imageViewReused(ImageView imageView, String url) {
		// A view with no entry also counts as reused, since equals(null) is false.
		return !url.equals(mImageViews.get(imageView));
	}

	/** 是否允许从网络下载 */
	private boolean isDownloadAllowed(boolean isAvatar) {
		String networkType = NetworkUtil.getConnectedType(mContext);
		if ("noweb".equals(networkType)) {
			return false;
		}
		if (isAvatar) {
			return true;
		}
		int imgMode = SharePrefUtil.getInstance(mContext).getImgMode();
		// Mode 1 downloads only on Wi-Fi, so mode 1 on a "MOBILE" connection returns false; mode 2
		// or any other value also returns false.
		return imgMode == 0 || (imgMode == 1 && "WIFI".equals(networkType));
	}

	/** 下载到缓存文件：先写临时文件，完整后再改名 */
	private boolean download(String url, File file) {
		// Writing to a ".tmp" sibling and renaming only after success keeps half-written files out
		// of FileCache, where the exists check in run would otherwise try to decode them.
		File tmpFile = new File(file.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream is = null;
		FileOutputStream out = null;
		boolean ok = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("User-agent", AppInfo.getInstance().AppInfoSearch(mContext));
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(15000);
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				is = conn.getInputStream();
				out = new FileOutputStream(tmpFile);
				byte[] buffer = new byte[4096];
				int len;
				while ((len = is.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				out.flush();
				ok = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		if (ok) {
			// A failed rename also counts as failure, so the temp file is deleted and false is
			// returned.
			ok = tmpFile.renameTo(file);
		}
		if (!ok) {
			tmpFile.delete();
		}
		return ok;
	}

	private class PhotoLoader implements Runnable {
		private final String url;
		private final ImageView imageView;
		private final boolean isLoadOnlyFromCache;
		private final boolean useMemoryCache;
		private final boolean isAvatar;

		PhotoLoader(String url, ImageView imageView, boolean isLoadOnlyFromCache,
				boolean useMemoryCache, boolean isAvatar) {
			this.url = url;
			this.imageView = imageView;
			this.isLoadOnlyFromCache = isLoadOnlyFromCache;
			this.useMemoryCache = useMemoryCache;
			this.isAvatar = isAvatar;
		}

		@Override
		public void run() {
			// Checked first so a row already rebound to another URL before the task started skips
			// the disk and network work.
			if (imageViewReused(imageView, url)) {
				return;
			}
			File file = mFileCache.getFile(url);
			Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
			// Short-circuit order matters: the network check and the download run only when the
			// cached file is missing or undecodable and the caller did not ask for cache-only
			// loading.
			if (bitmap == null && !isLoadOnlyFromCache && isDownloadAllowed(isAvatar)
					&& download(url, file)) {
				bitmap = BitmapFactory.decodeFile(file.getPath());
			}
			if (bitmap == null) {
				return;
			}
			if (useMemoryCache) {
				mMemoryCache.put(url, bitmap);
			}
			final Bitmap result = bitmap;
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					// Checked again on the main thread because the row may have been rebound while
					// the bitmap was decoded or downloaded.
					if (!imageViewReused(imageView, url)) {
						imageView.setImageBitmap(result);
					}
				}
			});
		}
	}
}
