/*
 * Picks the app's cache folder under CommonUtil's root, depending on whether an SD card is
 * present, and creates it before returning the path.
 */
package com.garvirel.android.news.tool;

import java.io.File;

/**
 * 应用的图片/资源缓存目录
 */
public class FileManager {

	/**
	 * 缓存目录，末尾带"/"，不存在时创建。与资源更新、离线图片下载使用同一目录。
	 */
	public static String getSaveFilePath() {
		String path;
		if (CommonUtil.hasSDCard()) {
			path = CommonUtil.getRootFilePath() + "/garvirel_news/";
		} else {
			path = CommonUtil.getRootFilePath()
					+ "/com.garvirel.android.news/files/";
		}
		new File(path).mkdirs();
		return path;
	}
}
