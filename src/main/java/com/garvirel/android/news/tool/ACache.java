/*
 * Stores string values in files under a named subdirectory of the app cache directory, one file
 * per key. creat must return non-null before put or getAsString can be used, and both write and
 * read whole values as UTF-8.
 */
package com.garvirel.android.news.tool;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 简单的文件缓存：每个 key 对应缓存目录下的一个文件，进程重启后仍在
 */
public class ACache {
	private File mCacheDir;

	private ACache(File cacheDir) {
		mCacheDir = cacheDir;
	}

	/**
	 * 取得名为 cacheName 的缓存；目录无法创建时返回 null
	 */
	public static ACache creat(Context ctx, String cacheName) {
		File dir = new File(ctx.getCacheDir(), cacheName);
		if (!dir.exists() && !dir.mkdirs()) {
			return null;
		}
		return new ACache(dir);
	}

	private File getFile(String key) {
		// The file name is the decimal hashCode, e.g. a key whose hashCode is -5 maps to a file
		// named "-5".
		return new File(mCacheDir, String.valueOf(key.hashCode()));
	}

	public void put(String key, String value) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(getFile(key));
			out.write(value.getBytes("UTF-8"));
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * 没有该 key 时返回 null
	 */
	public String getAsString(String key) {
		File file = getFile(key);
		if (!file.exists()) {
			return null;
		}
		FileInputStream in = null;
		try {
			in = new FileInputStream(file);
			// Reads in a loop because one read may return fewer bytes than asked for; stopping at
			// -1 keeps only the bytes actually read.
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			while (off < data.length) {
				int len = in.read(data, off, data.length - off);
				if (len == -1) {
					break;
				}
				off += len;
			}
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
