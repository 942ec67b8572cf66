/*
 * Fills in the two hooks of AbstractFileCache; because the name generator is deterministic, one
 * URL always maps to the same file, across restarts too.
 */
package com.garvirel.android.news.cache;

import android.content.Context;

import com.garvirel.android.news.tool.FileManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

/**
 * 缓存在 FileManager.getSaveFilePath() 下，文件名为 url 的 md5（与资源、离线图片的缓存命名相同）
 */
public class FileCache extends AbstractFileCache {
	/**
	 * Static, so every FileCache shares one generator.
	 */
	private static Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

	public FileCache(Context context) {
		super(context);
	}

	@Override
	public String getSaveFileName(String url) {
		return fileNameGenerator.generate(url);
	}

	@Override
	public String getCacheDir() {
		return FileManager.getSaveFilePath();
	}
}
