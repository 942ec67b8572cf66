/*
 * Reads the active network from ConnectivityManager to report whether the device is online and
 * what kind of connection it uses; each query re-reads the state on every call.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态判断
 */
public class NetworkUtil {

	private static NetworkUtil instance;

	public static synchronized NetworkUtil getInstance() {
		if (instance == null) {
			instance = new NetworkUtil();
		}
		return instance;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (cm == null) {
			return null;
		}
		return cm.getActiveNetworkInfo();
	}

	/** 是否有可用的网络连接 */
	public static boolean isNetworkConnected(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		return info != null && info.isConnected();
	}

	/**
	 * @return "WIFI" for Wi-Fi, "noweb" when offline, otherwise the type name of the mobile
	 *         connection (e.g. "MOBILE").
	 */
	public static String getConnectedType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// No active network and a network not yet connected are both reported as "noweb", which
		// ImageLoader treats as no download allowed.
		if (info == null || !info.isConnected()) {
			return "noweb";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "WIFI";
		}
		return info.getTypeName();
	}
}
