/*
 * Holds a user's account security state and persists it in private SharedPreferences reached
 * through the HTTP environment's context, so the static helpers take no Context. save writes every
 * field plus a saved flag, and getUser rebuilds a bean only when that flag is set. The partial
 * updates read the record, change one part and save it again. WFHttpEnvironment must already hold
 * a context before any static method runs.
 */
package com.garvirel.android.news.bean;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.garvirel.android.news.bean.base.WFBaseBean;
import com.garvirel.android.news.helper.WFKeyManager;
import com.wolf.http.util.WFHttpEnvironment;

import org.json.JSONObject;

/**
 * 用户安全信息（手机、邮箱绑定状态，是否设置过密码）；0 为未绑定/未设置，1 为已绑定/已设置。
 * 本地保存在名为 kWFCache_SafeInfo_User 的 SharedPreferences 中。
 */
public class WFUserInfoBean extends WFBaseBean {
	private static final long serialVersionUID = 1L;
	private String mobile;
	private int mobileBind;
	private String email;
	private int emailBind;
	private int passwordSet;

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getMobileBind() {
		return mobileBind;
	}

	public void setMobileBind(int mobileBind) {
		this.mobileBind = mobileBind;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public int getEmailBind() {
		return emailBind;
	}

	public void setEmailBind(int emailBind) {
		this.emailBind = emailBind;
	}

	public int getPasswordSet() {
		return passwordSet;
	}

	public void setPasswordSet(int passwordSet) {
		this.passwordSet = passwordSet;
	}

	/**
	 * 同 WFBaseBean.createBean，但返回的是错误信息（带非空 error）时返回 null，由调用方按错误处理
	 */
	public static Object createBean(JSONObject jsonObj, Class<?> clazz) {
		// An error reply such as {"error":"x"} returns null before any bean is built, so it cannot
		// be mistaken for user data; a missing or empty error key falls through to
		// WFBaseBean.createBean.
		if (jsonObj == null || !TextUtils.isEmpty(jsonObj.optString("error"))) {
			return null;
		}
		return WFBaseBean.createBean(jsonObj, clazz);
	}

	private static SharedPreferences getPreferences() {
		return WFHttpEnvironment.getContext().getSharedPreferences(
				WFKeyManager.kWFCache_SharePrefences_SafeInfo_User,
				Context.MODE_PRIVATE);
	}

	/**
	 * 保存用户安全信息
	 */
	public static void save(WFUserInfoBean user) {
		if (user == null) {
			return;
		}
		// commit writes synchronously, and the saved flag is what lets getUser tell a stored
		// record from an empty file.
		getPreferences().edit()
				.putBoolean("saved", true)
				.putString("mobile", user.getMobile())
				.putInt("mobileBind", user.getMobileBind())
				.putString("email", user.getEmail())
				.putInt("emailBind", user.getEmailBind())
				.putInt("passwordSet", user.getPasswordSet())
				.commit();
	}

	/**
	 * 读取本地保存的用户安全信息，没有时返回 null
	 */
	public static WFUserInfoBean getUser() {
		SharedPreferences preferences = getPreferences();
		// Without the saved flag this returns null even if other keys exist; missing ints default
		// to 0, meaning unbound or not set.
		if (!preferences.getBoolean("saved", false)) {
			return null;
		}
		WFUserInfoBean user = new WFUserInfoBean();
		user.setMobile(preferences.getString("mobile", null));
		user.setMobileBind(preferences.getInt("mobileBind", 0));
		user.setEmail(preferences.getString("email", null));
		user.setEmailBind(preferences.getInt("emailBind", 0));
		user.setPasswordSet(preferences.getInt("passwordSet", 0));
		return user;
	}

	/**
	 * 保存是否已设置密码
	 */
	public static void savePasswordSet(int passwordSet) {
		WFUserInfoBean user = getUser();
		if (user == null) {
			// With no stored record a fresh bean is saved, so the other fields are written as
			// defaults: null strings and 0 flags.
			user = new WFUserInfoBean();
		}
		user.setPasswordSet(passwordSet);
		save(user);
	}

	/**
	 * 解绑手机后清除手机绑定信息
	 */
	public static void clearUnMobilebind() {
		WFUserInfoBean user = getUser();
		if (user == null) {
			return;
		}
		user.setMobileBind(0);
		user.setMobile(null);
		save(user);
	}

	/**
	 * 清除用户安全信息
	 */
	public static void clearUserInfo() {
		getPreferences().edit().clear().commit();
	}
}
