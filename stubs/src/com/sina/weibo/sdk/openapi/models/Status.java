/*
 * Stand-in for the Sina Weibo SDK (not served by any registry): one Weibo status parsed from
 * JSON. The app only parses it, so nothing of it is kept.
 */
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Status {

	/** null when the text is not a JSON object. */
	public static Status parse(String jsonString) {
		if (jsonString == null) {
			return null;
		}
		try {
			new JSONObject(jsonString);
			return new Status();
		} catch (JSONException e) {
			return null;
		}
	}
}
