package com.garvirel.android.news.tool;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * 读取 AndroidManifest.xml 中的渠道号（meta-data UMENG_CHANNEL）
 */
public class MetaDataUtils {

	/**
	 * @return the channel, or "" when the meta-data is missing; never null.
	 */
	public static String getChannelCode(Context context) {
		String channelCode = "";
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				// get instead of getString, because a numeric meta-data value is stored as an
				// Integer. toString keeps it, so 1001 gives "1001".
				Object value = info.metaData.get("UMENG_CHANNEL");
				if (value != null) {
					channelCode = value.toString();
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
		}
		// If the package lookup fails the result is still "", never null.
		return channelCode;
	}
}
