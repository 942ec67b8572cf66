/*
 * Sends custom analytics events through MobclickAgent, either with only an event id, with one to
 * four string key-value attributes, or with one pair plus a numeric value. The attribute overloads
 * share one static map and clear it before filling it, so each event carries only the pairs given
 * in its own call.
 */
package com.garvirel.android.news.tool;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

/**
 * 友盟之自定义事件分析
 */
public class CustomEventUtil {

	/**
	 * Shared by every attribute overload; if a key is passed twice in one call, only the later
	 * value is sent.
	 */
	static HashMap<String, String> map = new HashMap<String, String>();

	/**
	 * No attribute map is sent here, only the event id.
	 */
	public static void setCustomEvent(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void setCustomEvent(Context context, String eventId, String key1, String paramter1) {
		map.clear();
		map.put(key1, paramter1);
		MobclickAgent.onEvent(context, eventId, map);
	}

	public static void setCustomEvent(Context context, String eventId, String key1, String paramter1,
									  String key2, String paramter2) {
		map.clear();
		map.put(key1, paramter1);
		map.put(key2, paramter2);
		MobclickAgent.onEvent(context, eventId, map);
	}

	public static void setCustomEvent(Context context, String eventId, String key1, String paramter1,
									  String key2, String paramter2, String key3, String paramter3) {
		map.clear();
		map.put(key1, paramter1);
		map.put(key2, paramter2);
		map.put(key3, paramter3);
		MobclickAgent.onEvent(context, eventId, map);
	}

	public static void setCustomEvent(Context context, String eventId, String key1, String paramter1,
									  String key2, String paramter2, String key3, String paramter3, String key4, String paramter4) {
		map.clear();
		map.put(key1, paramter1);
		map.put(key2, paramter2);
		map.put(key3, paramter3);
		map.put(key4, paramter4);
		MobclickAgent.onEvent(context, eventId, map);
	}

	/**
	 * 带数值的自定义事件,
	 * key1和paramter1为一个键值对,
	 * value为一个数值，通常情况下，可以是某个计量单位(如时间)或一个计算公式所计量（计数）出来的结果。
	 */
	public static void setCustomEventValue(Context context, String eventId, String key1, String paramter1, int value) {
		map.clear();
		map.put(key1, paramter1);
		MobclickAgent.onEventValue(context, eventId, map, value);
	}

}
