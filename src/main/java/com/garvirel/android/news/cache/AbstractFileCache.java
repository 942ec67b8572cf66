/*
 * Maps each URL to a file in a directory the subclass chooses; the constructor asks for that
 * directory and creates it with mkdirs, which leaves an existing directory as it is.
 */
package com.garvirel.android.news.cache;

import android.content.Context;

import java.io.File;

/**
 * 图片的文件缓存：url 对应缓存目录中的一个文件
 */
public abstract class AbstractFileCache {
	private String dirString;

	public AbstractFileCache(Context context) {
		dirString = getCacheDir();
		new File(dirString).mkdirs();
	}

	/**
	 * 返回 url 对应的缓存文件（文件可能还不存在），不会返回 null
	 */
	public File getFile(String url) {
		return new File(dirString, getSaveFileName(url));
	}

	/** 缓存文件名 */
	public abstract String getSaveFileName(String url);

	/** 缓存目录 */
	public abstract String getCacheDir();
}
