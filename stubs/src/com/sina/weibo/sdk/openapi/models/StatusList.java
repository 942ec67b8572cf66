/*
 * Stand-in for the Sina Weibo SDK (not served by any registry): a list of Weibo statuses parsed
 * from {"statuses":[..],"total_number":n}.
 */
package com.sina.weibo.sdk.openapi.models;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StatusList {

	public List<Status> statusList = new ArrayList<Status>();
	public int total_number;

	/** null when the text is not a JSON object. */
	public static StatusList parse(String jsonString) {
		if (jsonString == null) {
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonString);
			StatusList list = new StatusList();
			list.total_number = json.optInt("total_number");
			JSONArray statuses = json.optJSONArray("statuses");
			if (statuses != null) {
				for (int i = 0; i < statuses.length(); i++) {
					Status s = Status.parse(statuses.optString(i));
					if (s != null) {
						list.statusList.add(s);
					}
				}
			}
			return list;
		} catch (JSONException e) {
			return null;
		}
	}
}
