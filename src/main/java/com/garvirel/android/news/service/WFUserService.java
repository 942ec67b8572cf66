/*
 * Wraps the app's user-account server calls: password, SMS and third-party login, registration,
 * SMS codes, email and phone binding, password changes, and profile and account-info fetches. Each
 * static method builds a string map of form fields and posts it through WF_Base_POST, or through
 * WF_Base_POST_SecurityToken for the profile, password-change, info and bind/unbind calls, always
 * with the default cache policy. Each method returns at once, and the outcome reaches the caller's
 * WFUICallBackHandle from an anonymous response handler. A transport error goes to onFailure(t), a
 * raw byte body or a non-object reply goes to WFServiceHelper.handleServerException, and a JSON
 * object is checked for a success field; if that field is missing, the object is read as a
 * GarviRelErrorBean. Username and phone password logins chain into Action_getAccessToken, which
 * saves the WFUserBean. The profile fetch writes channel order through DBManager, and the
 * account-info fetch saves a WFUserInfoBean.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.bean.QQInfoBean;
import com.garvirel.android.news.bean.SinaInfoBean;
import com.garvirel.android.news.bean.WFBackSuccessBean;
import com.garvirel.android.news.bean.WFUserBean;
import com.garvirel.android.news.bean.WFUserInfoBean;
import com.garvirel.android.news.bean.WXInfoBean;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.helper.WFServiceHelper;
import com.garvirel.android.news.helper.WFURLHelper;
import com.garvirel.android.news.service.base.WFBaseService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFFastJSON;
import com.wolf.http.WFHttpCachePolicy;
import com.wolf.http.WFHttpResponseHandler;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields or state of its own; every method is static and void, so results come back only
 * through the handle passed in.
 */
public class WFUserService extends WFBaseService {

	/**
	 * 通过用户名登录
	 */
	public static void Action_usernameLogin(String userName, String password,
			final WFUICallBackHandle handle) {
		// Only null or zero-length values are rejected, so a string of spaces passes and is sent;
		// a rejected call makes no request and reports through the param-null helper.
		if (userName == null || userName.length() < 1 || password == null
				|| password.length() < 1) {
			WFServiceHelper.handleParamNullExecption(handle);
			return;
		}
		// The same login endpoint serves phone login as well; the "type" field set here is what
		// tells the two apart.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", password);
		params.put("type", "username");
		WF_Base_POST(WFURLHelper.User_getApiLogin(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						// A byte body means the reply was not delivered as parsed JSON, so it is
						// treated as a server error whatever it contains.
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							// A non-empty login_token does not finish the login; it is traded for
							// the user record in Action_getAccessToken, and the same handle is
							// passed on, so the caller's onSuccess fires only from that second
							// request.
							WFUserBean bean = (WFUserBean) WFUserBean
									.createBean((JSONObject) responseJSON,
											WFUserBean.class);
							if (bean != null
									&& !TextUtils.isEmpty(bean.getLogin_token())) {
								WFUserService.Action_getAccessToken(
										bean.getLogin_token(), handle);
							} else {
								// With no token, the whole reply is reread as an error bean and
								// handed to onFailure, even if it carries no error fields.
								GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(errorbean);
							}
						} else {
							// Reached for a null reply or for JSON that is not an object, for
							// example a top-level array.
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 通过手机号码登录
	 */
	public static void Action_phoneLogin(String phoneNum, String password,
			final WFUICallBackHandle handle) {
		// Same rule as the username login: null or empty phone or password stops the call before
		// any request.
		if (phoneNum == null || phoneNum.length() < 1 || password == null
				|| password.length() < 1) {
			WFServiceHelper.handleParamNullExecption(handle);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// The phone number goes under the "username" key; only "type" = "mobile" separates this
		// from the username login.
		params.put("username", phoneNum);
		params.put("password", password);
		params.put("type", "mobile");
		WF_Base_POST(WFURLHelper.User_getApiLogin(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							// As in the username login, a token leads to Action_getAccessToken
							// with the same handle, and no token leads to an error bean.
							WFUserBean bean = (WFUserBean) WFUserBean
									.createBean((JSONObject) responseJSON,
											WFUserBean.class);
							if (bean != null
									&& !TextUtils.isEmpty(bean.getLogin_token())) {
								WFUserService.Action_getAccessToken(
										bean.getLogin_token(), handle);
							} else {
								GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(errorbean);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 获取个人资料
	 * 
	 * @param handle
	 */
	public static void Action_getPersonalInfo(final Context ctx,
			final WFUICallBackHandle handle) {
		// No fields of its own are sent; the request goes through the SecurityToken variant of the
		// post, which this class uses for calls tied to the signed-in account.
		Map<String, String> params = new HashMap<String, String>();
		WF_Base_POST_SecurityToken(WFURLHelper.User_getPersonalInfo(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							// The error check runs first, and the return stops processing, so a
							// reply carrying an error never touches the channel table.
							GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
									.createBean((JSONObject) responseJSON,
											GarviRelErrorBean.class);
							if (errorbean != null
									&& !TextUtils.isEmpty(errorbean.getError())) {
								handle.onFailure(errorbean);
								return;
							}

							// optString gives "" when the key is missing, so a reply without
							// category_sort skips the loop and still succeeds.
							String category_sort = ((JSONObject) responseJSON)
									.optString("category_sort");
							if (!TextUtils.isEmpty(category_sort)) {
								// A trailing comma adds no element because String.split drops
								// trailing empty strings; an empty middle item such as "3,,5"
								// yields "" and is still written.
								String[] idsSplit = category_sort.split(",");
								for (int i = 0; i < idsSplit.length; i++) {
									// Sort slots start at 2, not 0: for "7,3,9" the ids 7, 3 and 9
									// get slots 2, 3 and 4 in that order.
									int j = i + 2;
									if (j < 10) {
										// Slots below 10 get a leading zero so they stay two
										// characters: i = 0 gives j = 2 and the key "02".
										DBManager.getInstance()
												.updateChannelSort(
														ctx,
														"0" + j + "",
														idsSplit[i]);
									} else {
										// From the ninth id on, j reaches 10 or more and is
										// written as is: i = 8 gives "10" and i = 9 gives "11".
										DBManager.getInstance()
												.updateChannelSort(ctx, j + "",
														idsSplit[i]);
									}
								}

							}

							// Called with no argument; apart from the channel order, nothing from
							// the profile reply reaches the caller.
							handle.onSuccess();

						} else {

							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 用邮箱注册账号
	 * 
	 * @param userName
	 *            :用户名
	 * @param passWord
	 *            :密码
	 * @param email
	 *            :邮箱
	 * @param handle
	 *            :响应句柄
	 */
	public static void Action_usernameRegister(String userName,
			String passWord, String email, final WFUICallBackHandle handle) {

		// There are no local checks here, so whatever the caller passes, null included, goes into
		// the map as is.
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", userName);
		params.put("password", passWord);
		params.put("email", email);

		WF_Base_POST(WFURLHelper.User_getApiRegister(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {

						if ((responseJSON == null)
								|| !(responseJSON instanceof JSONObject)) {
							WFServiceHelper.handleServerException(handle);
							return;
						}
						JSONObject json = (JSONObject) responseJSON;

						// optString turns a missing login_token into "", so the equals("") test
						// covers both absent and empty tokens.
						String login_token = json.optString("login_token");
						if (login_token == null || login_token.equals("")) {
							try {
								// Failure details are read from the first element of the "info"
								// array, and only an element with a non-empty errorno becomes an
								// error bean.
								JSONArray jsonArray = json.optJSONArray("info");
								if (jsonArray != null && jsonArray.length() != 0) {
									// JSONArray.get throws JSONException on a bad index, which the
									// catch below turns into a plain onFailure().
									JSONObject object = (JSONObject) jsonArray
											.get(0);
									if (!TextUtils.isEmpty(object
											.optString("errorno"))) {
										GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
												.createBean(object,
														GarviRelErrorBean.class);
										handle.onFailure(errorbean);
										return;
									}
								}
								// No token and no usable errorno: for example, a missing or empty
								// "info" array ends here as a generic server error.
								WFServiceHelper.handleServerException(handle);
							} catch (JSONException e) {
								e.printStackTrace();
								// The no-argument onFailure is used, so the caller gets no error
								// object for a JSON read failure.
								handle.onFailure();
							}
							return;
						}
						// Unlike the password logins, the token is handed to the caller as a
						// string; it is not exchanged here, and no user record is saved.
						handle.onSuccess(login_token);

					}
				});
	}

	/**
	 * 获取短信验证码
	 * 
	 * @param mobile
	 * @param resend
	 * @param handle
	 *            :http响应
	 */
	public static void Action_getMobileCode(String mobile, String resend,
			final WFUICallBackHandle handle) {
		Map<String, String> params = new HashMap<String, String>();

		// The key is a 32-character MD5 of the phone number with a fixed string appended, so each
		// number yields its own key; it is sent next to the plain number.
		String key = Utils
				.get32MD5Str(mobile + "YOUR_MOBILE_CODE_SALT");

		params.put("mobile", mobile);
		params.put("resend", resend);
		params.put("key", key);

		String URLString = WFURLHelper.User_getApiMobileCode();

		WF_Base_POST(URLString, params,
				WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							WFBackSuccessBean bean = (WFBackSuccessBean) WFBackSuccessBean
									.createBean((JSONObject) responseJSON,
											WFBackSuccessBean.class);
							// Success is a non-empty status, and the whole WFBackSuccessBean goes
							// to the caller; anything else is read as an error bean.
							if (bean != null
									&& !TextUtils.isEmpty(bean.getStatus())) {
								handle.onSuccess(bean);
							} else {
								GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(errorbean);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 获取手机验证码
	 * 
	 * @param mobile
	 * @param handle
	 */
	public static void Action_getPhoneCode(String mobile, String sign,
			String time, String key, String vcode, String event,
			String resend, final WFUICallBackHandle handle) {
		// Unlike Action_getMobileCode, nothing is computed here: key, sign, time, vcode and event
		// are all sent exactly as the caller supplies them.
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);
		params.put("resend", resend);
		params.put("key", key);
		params.put("sign", sign);
		params.put("time", time);
		params.put("vcode", vcode);
		params.put("event", event);
		// Every request from this method carries the fixed value "news" under "request", whatever
		// the caller passes.
		params.put("request", "news");

		String URLString = WFURLHelper.User_getApiPhoneCode();

		WF_Base_POST(URLString, params,
				WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							WFBackSuccessBean bean = (WFBackSuccessBean) WFBackSuccessBean
									.createBean((JSONObject) responseJSON,
											WFBackSuccessBean.class);
							if (bean != null
									&& !TextUtils.isEmpty(bean.getStatus())) {
								handle.onSuccess(bean);
							} else {
								GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(errorbean);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 检测手机号是否已经绑定
	 * 
	 * @param mobile
	 * @param handle
	 */
	public static void Action_getIsMobileBind(String mobile,
			final WFUICallBackHandle handle) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("mobile", mobile);

		String URLString = WFURLHelper.User_getApiIsMobileBind();

		WF_Base_POST(URLString, params,
				WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {

					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							GarviRelErrorBean errorBean = (GarviRelErrorBean) GarviRelErrorBean
									.createBean((JSONObject) responseJSON,
											GarviRelErrorBean.class);
							// A reply counts as a failure only when its error field is non-empty;
							// any other object is treated as an answer.
							if (errorBean != null
									&& !TextUtils.isEmpty(errorBean.getError())) {
								handle.onFailure(errorBean);
							} else {
								// optInt returns 0 when "bind" is missing or not numeric, so an
								// answer without the field reads as 0.
								int bind = ((JSONObject) responseJSON)
										.optInt("bind");
								// The int is passed to the handle as its result, and the caller
								// decides what each value means.
								handle.onSuccess(bind);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 修改登录密码
	 * 
	 * @param oldpassword
	 * @param newpassword
	 * @param handle
	 */
	public static void Action_changePassword(String oldpassword,
			String newpassword, final WFUICallBackHandle handle) {
		// Only the new password is checked, with a minimum of 6 characters; a short one goes to
		// the same param-null path as a missing one, and the old password is not checked.
		if (newpassword == null || newpassword.length() < 6) {
			WFServiceHelper.handleParamNullExecption(handle);
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		// Both passwords are sent as given, with no hashing, unlike Action_changePasswordByMobile
		// and Action_bindEmail.
		params.put("oldpassword", oldpassword);
		params.put("newpassword", newpassword);
		WF_Base_POST_SecurityToken(
				WFURLHelper.User_getApiChangePassword(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							// The status field is read straight from the JSON instead of through
							// WFBackSuccessBean; any non-empty value counts as success.
							if (!TextUtils.isEmpty(((JSONObject) responseJSON)
									.optString("status"))) {
								handle.onSuccess();
							} else {
								GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(errorbean);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 通过手机号更改密码
	 * 
	 * @param loginToken
	 * @param password
	 * @param handle
	 */
	public static void Action_changePasswordByMobile(String loginToken,
			String password, final WFUICallBackHandle handle) {
		// The password is replaced by its 32-character MD5 before sending, so the plain value
		// never goes into the request map.
		String passwords = Utils.get32MD5Str(password);
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_token", loginToken);
		params.put("password", passwords);
		// Uses the plain post, not the SecurityToken variant; the only credential in this request
		// is the login_token field.
		WF_Base_POST(WFURLHelper.User_getApiChangePasswordByMobile(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {

					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							WFBackSuccessBean bean = (WFBackSuccessBean) WFBackSuccessBean
									.createBean((JSONObject) responseJSON,
											WFBackSuccessBean.class);
							if (bean != null
									&& !TextUtils.isEmpty(bean.getStatus())) {
								handle.onSuccess();
							} else {
								GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(errorbean);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 获取用户安全信息
	 * 
	 * @param handle
	 */
	public static void Action_getUserSafeInfo(final WFUICallBackHandle handle) {
		// Fetches the account-info record; the result is kept locally through WFUserInfoBean.save.
		String URLString = WFURLHelper.User_getApiUserInfo();
		Map<String, String> params = new HashMap<String, String>();
		WF_Base_POST_SecurityToken(URLString,
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {

					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						// The failure is reported first; the raw body is then logged, decoded with
						// the platform default charset.
						WFServiceHelper.handleServerException(handle);
						String responseText = new String(responseByte);
						Log.e("handleServerException", "  "+responseText);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							WFUserInfoBean bean = (WFUserInfoBean) WFUserInfoBean
									.createBean((JSONObject) responseJSON,
											WFUserInfoBean.class);
							// The only failure test is a null bean, so any JSON object that
							// createBean turns into a WFUserInfoBean is saved and reported as
							// success.
							if (bean != null) {
								// The save call runs before onSuccess, and the same bean object
								// goes to the caller.
								WFUserInfoBean.save(bean);
								handle.onSuccess(bean);
							} else {
								GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(errorbean);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 绑定邮箱
	 * 
	 * @param email
	 * @param password
	 * @param force
	 * @param handle
	 */
	public static void Action_bindEmail(String email, String password,
			String force, final WFUICallBackHandle handle) {
		// Only the password is hashed; email and force are sent as given, with force passed as a
		// string.
		String passwords = Utils.get32MD5Str(password);
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		params.put("password", passwords);
		params.put("force", force);
		WF_Base_POST_SecurityToken(WFURLHelper.User_getApiBindEmail(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							WFBackSuccessBean bean = (WFBackSuccessBean) WFBackSuccessBean
									.createBean((JSONObject) responseJSON,
											WFBackSuccessBean.class);
							if (bean != null
									&& !TextUtils.isEmpty(bean.getStatus())) {
								handle.onSuccess();
							} else {
								GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(errorbean);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 解绑邮箱
	 * 
	 * @param email
	 * @param handle
	 */
	public static void Action_unbindEmail(String email,
			final WFUICallBackHandle handle) {
		Map<String, String> params = new HashMap<String, String>();
		// Only the email is sent, on the account-bound post, with no password or hashing step.
		params.put("email", email);
		WF_Base_POST_SecurityToken(
				WFURLHelper.User_getApiUnBindEmail(), params,
				WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							// Success needs a non-empty status in the WFBackSuccessBean; the
							// caller gets no payload either way.
							WFBackSuccessBean bean = (WFBackSuccessBean) WFBackSuccessBean
									.createBean((JSONObject) responseJSON,
											WFBackSuccessBean.class);
							if (bean != null
									&& !TextUtils.isEmpty(bean.getStatus())) {
								handle.onSuccess();
							} else {
								GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(errorbean);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 绑定手机
	 * 
	 * @param loginToken
	 * @param force
	 * @param handle
	 */
	public static void Action_bindPhone(String loginToken, String force,
			final WFUICallBackHandle handle) {
		Map<String, String> params = new HashMap<String, String>();
		// The phone is identified by a login_token that the caller passes in, not by a number, and
		// force is sent as a string.
		params.put("login_token", loginToken);
		params.put("force", force);
		WF_Base_POST_SecurityToken(WFURLHelper.User_getApiBindPhone(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							WFBackSuccessBean bean = (WFBackSuccessBean) WFBackSuccessBean
									.createBean((JSONObject) responseJSON,
											WFBackSuccessBean.class);
							if (bean != null
									&& !TextUtils.isEmpty(bean.getStatus())) {
								handle.onSuccess();
							} else {
								GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(errorbean);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 解绑手机
	 * 
	 * @param type
	 * @param phoneNum
	 * @param handle
	 */
	public static void Action_unbindPhone(String type, String phoneNum,
			final WFUICallBackHandle handle) {
		Map<String, String> params = new HashMap<String, String>();
		// Both type and mobile are sent as given; unlike the other phone calls, the number goes
		// under "mobile" here.
		params.put("type", type);
		params.put("mobile", phoneNum);
		WF_Base_POST_SecurityToken(
				WFURLHelper.User_getApiUnBindPhone(), params,
				WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							WFBackSuccessBean bean = (WFBackSuccessBean) WFBackSuccessBean
									.createBean((JSONObject) responseJSON,
											WFBackSuccessBean.class);
							if (bean != null
									&& !TextUtils.isEmpty(bean.getStatus())) {
								handle.onSuccess();
							} else {
								GarviRelErrorBean errorbean = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(errorbean);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 手机登录
	 * 
	 * @param phoneNum
	 * @param smsCode
	 * @param handle
	 */
	public static void Action_loginMobile(String phoneNum, String smsCode,
			final WFUICallBackHandle handle) {
		Map<String, String> params = new HashMap<String, String>();
		// The SMS code goes under "code"; no local check is made on either value.
		params.put("mobile", phoneNum);
		params.put("code", smsCode);
		WF_Base_POST(WFURLHelper.User_getApiLoginMobile(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							// A successful SMS login returns the token string to the caller; this
							// method does not exchange it or save a user.
							String login_token = ((JSONObject) responseJSON)
									.optString("login_token");
							if (login_token == null || login_token.equals("")) {
								GarviRelErrorBean error = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(error);
							} else {
								handle.onSuccess(login_token);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 邮箱找用户名
	 * 
	 * @param email
	 * @param handle
	 */
	public static void Action_getUsernameByEmail(String email,
			final WFUICallBackHandle handle) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("email", email);
		WF_Base_POST(
				WFURLHelper.User_getApiGetUsernameByEmail(), params,
				WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							// No field is checked here, so the caller gets the JSONObject exactly
							// as parsed and must read any username or error fields itself.
							handle.onSuccess(responseJSON);
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 微博登录
	 * 
	 * @param bean
	 * @param handle
	 */
	public static void Action_loginWeibo(SinaInfoBean bean,
			final WFUICallBackHandle handle) {
		// The form fields come from the SinaInfoBean's properties through
		// WFFastJSON.convertObjToMap, so each property name becomes a request key.
		Map<String, String> params = WFFastJSON.convertObjToMap(bean);
		WF_Base_POST(WFURLHelper.User_getApiLoginWeibo(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							// The result has the same shape as the SMS login: a token string on
							// success, with no exchange or save step, and an error bean otherwise.
							String login_token = ((JSONObject) responseJSON)
									.optString("login_token");
							if (login_token == null || login_token.equals("")) {
								GarviRelErrorBean error = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(error);
							} else {
								handle.onSuccess(login_token);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 微信登录
	 * 
	 * @param bean
	 * @param handle
	 */
	public static void Action_loginWeixin(WXInfoBean bean,
			final WFUICallBackHandle handle) {
		// Fields come from the WXInfoBean's properties; the reply is handled exactly like the
		// Weibo login.
		Map<String, String> params = WFFastJSON.convertObjToMap(bean);
		WF_Base_POST(WFURLHelper.User_getApiLoginWeixin(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							String login_token = ((JSONObject) responseJSON)
									.optString("login_token");
							if (login_token == null || login_token.equals("")) {
								GarviRelErrorBean error = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(error);
							} else {
								handle.onSuccess(login_token);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * QQ登录
	 * 
	 * @param bean
	 * @param handle
	 */
	public static void Action_loginQQ(QQInfoBean bean,
			final WFUICallBackHandle handle) {
		// Fields come from the QQInfoBean's properties; a non-empty login_token is the only
		// success test.
		Map<String, String> params = WFFastJSON.convertObjToMap(bean);
		WF_Base_POST(WFURLHelper.User_getApiLoginQQ(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							String login_token = ((JSONObject) responseJSON)
									.optString("login_token");
							if (login_token == null || login_token.equals("")) {
								GarviRelErrorBean error = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(error);
							} else {
								handle.onSuccess(login_token);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 第三方注册
	 * 
	 * @param loginToken
	 * @param userName
	 * @param handle
	 */
	public static void Action_registerThird(String loginToken, String userName,
			final WFUICallBackHandle handle) {
		Map<String, String> params = new HashMap<String, String>();
		// Sends the token from an earlier third-party login with the chosen username; success
		// yields a login_token string.
		params.put("login_token", loginToken);
		params.put("username", userName);
		WF_Base_POST(
				WFURLHelper.User_getApiRegisterThird(), params,
				WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							String login_token = ((JSONObject) responseJSON)
									.optString("login_token");
							// A missing or empty login_token means the reply is read as an error
							// bean, even if it has no error fields.
							if (login_token == null || login_token.equals("")) {
								GarviRelErrorBean error = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(error);
							} else {
								handle.onSuccess(login_token);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 用户名找密码
	 * 
	 * @param username
	 * @param handle
	 */
	public static void Action_usernameFindPassword(String username,
			final WFUICallBackHandle handle) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("username", username);
		WF_Base_POST(
				WFURLHelper.User_getApiFindPassword(), params,
				WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							// Success is judged by a non-empty "email" in the reply, and only that
							// string reaches the caller.
							String email = ((JSONObject) responseJSON)
									.optString("email");
							if (!TextUtils.isEmpty(email)) {
								handle.onSuccess(email);
							} else {
								GarviRelErrorBean error = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(error);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});
	}

	/**
	 * 用登录令牌换取用户信息并保存
	 * 
	 * @param loginToken
	 * @param handle
	 */
	public static void Action_getAccessToken(String loginToken,
			final WFUICallBackHandle handle) {
		// Final step of both password logins, and also public: it trades a login_token for the
		// user record.
		Map<String, String> params = new HashMap<String, String>();
		params.put("login_token", loginToken);
		WF_Base_POST(WFURLHelper.User_getAccessToken(),
				params, WFHttpCachePolicy.WFAsyncCachePolicyType_Default,
				new WFHttpResponseHandler() {

					@Override
					public void onFailure(Throwable t) {
						handle.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						WFServiceHelper.handleServerException(handle);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if ((responseJSON != null)
								&& (responseJSON instanceof JSONObject)) {
							WFUserBean bean = (WFUserBean) WFUserBean
									.createBean((JSONObject) responseJSON,
											WFUserBean.class);
							// The record counts as valid only when it has a non-empty username; a
							// reply that parses but has none becomes an error bean.
							if (bean != null
									&& !TextUtils.isEmpty(bean.getUsername())
									&& bean.getUsername().length() > 0) {
								// WFUserBean.save is called before onSuccess, and the handle gets
								// no argument, so the caller reads the signed-in user from
								// wherever save stores it.
								WFUserBean.save(bean);
								handle.onSuccess();
							} else {
								GarviRelErrorBean error = (GarviRelErrorBean) GarviRelErrorBean
										.createBean((JSONObject) responseJSON,
												GarviRelErrorBean.class);
								handle.onFailure(error);
							}
						} else {
							WFServiceHelper.handleServerException(handle);
						}
					}
				});

	}
}
