/*
 * Base for serializable beans; createBean makes an instance of the given class through
 * WFGenericsUtils and fills it from the JSON object with WFFastJSON, and returns null when the
 * object is null.
 */
package com.garvirel.android.news.bean.base;

import com.garvirel.android.news.tool.WFFastJSON;
import com.garvirel.android.news.tool.WFGenericsUtils;

import java.io.Serializable;

import org.json.JSONObject;

public class WFBaseBean implements Serializable {
	private static final long serialVersionUID = 1L;

	public static Object createBean(JSONObject jsonObj, Class<?> clazz) {
		Object bean;
		if (jsonObj == null) {
			bean = null;
		} else {
			bean = WFGenericsUtils.newInstance(clazz);
			WFFastJSON.parseJSON(jsonObj, bean);
		}
		return bean;
	}
}
