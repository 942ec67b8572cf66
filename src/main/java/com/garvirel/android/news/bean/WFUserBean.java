/*
 * Stores a user's tokens, name and registered mobile as a serializable bean, and offers static
 * helpers that read and write the signed-in state through the SharePrefUtil singleton obtained
 * from WFHttpEnvironment's context. The instance setters fill a bean that save or clearUserInfo
 * hands to saveTokenInfo, while the static getters read single stored values back. isLogin needs a
 * non-empty stored user name and token. isLoginValid compares the stored token time with the
 * current time in seconds.
 */
package com.garvirel.android.news.bean;

import android.content.Context;
import android.text.TextUtils;

import com.garvirel.android.news.bean.base.WFBaseBean;
import com.garvirel.android.news.tool.ACache;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.wolf.http.util.WFHttpEnvironment;

public class WFUserBean extends WFBaseBean {
	private static final long serialVersionUID = 1L;
	private String access_token;
	/**
	 * clearUserInfo sets this to 0, and isLoginValid treats a stored time of 0 as not valid.
	 */
	private long access_token_time;
	private String username;
	private String login_token;
	private String registerMobile;

	public String getAccess_token() {
		return access_token;
	}

	public void setAccess_token(String access_token) {
		this.access_token = access_token;
	}

	public long getAccess_token_time() {
		return access_token_time;
	}

	public void setAccess_token_time(long access_token_time) {
		this.access_token_time = access_token_time;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getRegisterMobile() {
		return registerMobile;
	}
	public void setRegisterMobile(String registerMobile) {
		this.registerMobile = registerMobile;
	}
	public String getLogin_token() {
		return login_token;
	}
	public void setLogin_token(String login_token) {
		this.login_token = login_token;
	}

	/**
	 * 清除用户信息
	 */
	public static void clearUserInfo(){
		//取出用户保存在SharedPreferences的用户名
		SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(WFHttpEnvironment.getContext());
		// Read before the reset so that the cleared bean can carry the same user name into
		// saveTokenInfo.
		String userName = sharePrefUtil.getUserName();
		//清空所有的登录信息
		WFUserBean bean = new WFUserBean();
		// Only the two tokens and the time are reset here; registerMobile stays null on this fresh
		// bean.
		bean.setAccess_token(null);
		bean.setAccess_token_time(0);
		bean.setLogin_token(null);
		bean.setUsername(userName);
		sharePrefUtil.saveTokenInfo(bean);
	}
	/**
	 * 保存用户信息
	 * @param user
	 */
	public static void save(WFUserBean user) {
		SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(WFHttpEnvironment.getContext());
	    sharePrefUtil.saveTokenInfo(user);
	}
	/**
	 * 获取token
	 * @return
	 */
	public static String getToken() {
		SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(WFHttpEnvironment.getContext());
		return sharePrefUtil.getToken();
	}
	/**
	 * 获取登录token
	 * @return
	 */
	public static String getLoginToken() {

		SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(WFHttpEnvironment.getContext());
		return sharePrefUtil.getLoginToken();
	}
	/**
	 * 获取用户名
	 * @return
	 */
	public static String getUserName() {
		SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(WFHttpEnvironment.getContext());
		return sharePrefUtil.getUserName();
	}
	/**
	 * 获取token的有效时间
	 * @return
	 */
	public static long getAccessTokenTime() {
		SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(WFHttpEnvironment.getContext());
		long tokenTime = sharePrefUtil.getTokenTime();
		return tokenTime;
	}
	/**
	 * 获取手机号
	 * @return
	 */
	public static String getMobile() {
		SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(WFHttpEnvironment.getContext());
		return sharePrefUtil.getMobile();
	}
	/**
	 * 判断是否已经登录，依据是账号和token是否为空
	 * @return
	 */
	public static boolean isLogin() {
		SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(WFHttpEnvironment.getContext());
		String userName = sharePrefUtil.getUserName();
		String token = sharePrefUtil.getToken();
		// TextUtils.isEmpty treats null and "" alike, so a missing name or token counts as signed
		// out.
		return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token);
	}
	 public static boolean isLoginValid(){ 
  boolean isValid=false;
  // A stored time of 0 gives false; otherwise the result is true while the current Unix time in
  // seconds is at or before it, e.g. a token time of 1000 gives true at 999 or 1000 and false at
  // 1001.
  long mTokenTime=getAccessTokenTime();
  if(mTokenTime!=0){
   long mCurrentTimeSeconds=System.currentTimeMillis()/1000;
   if(mTokenTime == 0|| mCurrentTimeSeconds <= mTokenTime) isValid=true;
  }
  return isValid;
 } 
	/**
	 * Copies the "registerPhone" string from the "wiki_ACache" cache into the temporary mobile
	 * slot, doing nothing when the cache is null or the value is empty.
	 */
	public static void saveMobileHasCache(Context mContext){
		ACache aCache = ACache.creat(mContext, "wiki_ACache");
		if (aCache != null){
			String mobile = aCache.getAsString("registerPhone");
			if (!TextUtils.isEmpty(mobile)){
				SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(WFHttpEnvironment.getContext());
				sharePrefUtil.setTempMobile(mobile);
			}
		}
	}
	/**
	 * 保存手机号码
	 * @param mobile
	 */
	public static void saveMobile(String mobile) {
		// Null or empty input is ignored, so stored numbers are erased only through clearMobile,
		// which writes null.
		if (!TextUtils.isEmpty(mobile)){
			SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(WFHttpEnvironment.getContext());
			sharePrefUtil.setMobile(mobile);
		}
	}
	public static void clearMobile() {
		SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(WFHttpEnvironment.getContext());
		sharePrefUtil.setMobile(null);
	}
}
