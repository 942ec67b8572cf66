/*
 * Tells whether a package is installed by asking PackageManager for its info, with shortcuts for
 * the WeChat and Sina Weibo packages.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 检查手机上是否安装了某个应用
 */
public class IsInstallApp {

	public static boolean checkApp(Context context, String packageName) {
		if (packageName == null || packageName.length() == 0) {
			return false;
		}
		try {
			// Flags 0 asks for no extra details; only whether NameNotFoundException is thrown
			// matters here.
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** 是否安装微信 */
	public static boolean isWXAppInstalled(Context context) {
		return checkApp(context, "com.tencent.mm");
	}

	/** 是否安装新浪微博 */
	public static boolean isSinaAppInstalled(Context context) {
		return checkApp(context, "com.sina.weibo");
	}
}
