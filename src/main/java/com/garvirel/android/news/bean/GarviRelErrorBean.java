/*
 * Carries a server error reply as an Exception, so it can be passed wherever a Throwable is
 * expected and recognised with instanceof.
 */
package com.garvirel.android.news.bean;

import com.garvirel.android.news.tool.WFFastJSON;
import com.garvirel.android.news.tool.WFGenericsUtils;

import org.json.JSONObject;

/**
 * 服务器返回的错误 {"error":"..","errorno":..}；作为 Throwable 传给 onFailure
 */
public class GarviRelErrorBean extends Exception {
	private static final long serialVersionUID = 1L;
	private String error;
	private int errorno;

	public GarviRelErrorBean() {
	}

	/**
	 * 同 WFBaseBean.createBean（本类继承 Exception，无法继承 WFBaseBean）
	 */
	public static Object createBean(JSONObject jsonObj, Class<?> clazz) {
		Object bean;
		// A null object yields null rather than an empty bean; otherwise a new instance of clazz
		// is created and WFFastJSON fills it from the JSON.
		if (jsonObj == null) {
			bean = null;
		} else {
			bean = WFGenericsUtils.newInstance(clazz);
			WFFastJSON.parseJSON(jsonObj, bean);
		}
		return bean;
	}

	public String getError() {
		return error;
	}

	public int getErrorno() {
		return errorno;
	}
}
