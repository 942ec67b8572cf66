/*
 * Holds SharedPreferences names for cached user data and user safety info.
 */
package com.garvirel.android.news.helper;

public class WFKeyManager {

	//用户本地缓存信息
    public static String kWFCache_SharePrefences_User = "kWFCache_User";
	
    public static String kWFCache_SharePrefences_SafeInfo_User = "kWFCache_SafeInfo_User";

}
