/*
 * Chooses a storage root depending on whether external storage is mounted, and measures the
 * screen.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.DisplayMetrics;

/**
 * 存储路径和屏幕相关的工具方法
 */
public class CommonUtil {

	/**
	 * 是否有SD卡（外部存储已挂载）
	 */
	public static boolean hasSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * 根目录，末尾不带"/"：有SD卡时为SD卡根目录，否则为 /data/data（后面接包名即应用自己的目录）
	 */
	public static String getRootFilePath() {
		if (hasSDCard()) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			return Environment.getDataDirectory().getAbsolutePath() + "/data";
		}
	}

	/**
	 * 屏幕对角线尺寸（英寸）
	 */
	public static double getDeviceInches(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Pixels divided by dots per inch give inches per side: 1080 px at 400 dpi and 1920 px at
		// 400 dpi give 2.7 and 4.8, so the diagonal is about 5.5 inches.
		double width = dm.widthPixels / dm.xdpi;
		double height = dm.heightPixels / dm.ydpi;
		return Math.sqrt(width * width + height * height);
	}

	/**
	 * 是否为平板（屏幕尺寸为 large 及以上）
	 */
	public static boolean isTablet(Context context) {
		// Masking keeps only the size bits, so both large and xlarge screens count.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}
