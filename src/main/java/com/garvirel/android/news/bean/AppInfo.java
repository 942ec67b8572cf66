/*
 * Builds the User-agent string sent with requests and caches it in a single process-wide instance,
 * so the package lookup runs once.
 */
package com.garvirel.android.news.bean;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;

import com.garvirel.android.news.tool.MetaDataUtils;

/**
 * 应用版本信息和当前手机的一些参数，作为请求的 User-agent 发给服务器
 */
public class AppInfo {
	private static AppInfo instance = new AppInfo();
	private String mAppInfo;

	private AppInfo() {
	}

	public static AppInfo getInstance() {
		return instance;
	}

	/**
	 * 格式："news/版本名 (Android 系统版本; 机型; 渠道; 版本号)"，首次计算后在进程内复用
	 */
	public synchronized String AppInfoSearch(Context context) {
		// Synchronized so that concurrent first calls compute the string only once. If the package
		// lookup fails, the string is still built, with an empty version name and version code 0.
		if (mAppInfo == null) {
			String versionName = "";
			int versionCode = 0;
			try {
				PackageInfo info = context.getPackageManager().getPackageInfo(
						context.getPackageName(), 0);
				versionName = info.versionName;
				versionCode = info.versionCode;
			} catch (NameNotFoundException e) {
			}
			mAppInfo = "news/" + versionName + " (Android "
					+ Build.VERSION.RELEASE + "; " + Build.MODEL + "; "
					+ MetaDataUtils.getChannelCode(context) + "; " + versionCode
					+ ")";
		}
		return mAppInfo;
	}
}
