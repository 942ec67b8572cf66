/*
 * Builds endpoint URLs as plain strings. Most user-account methods append a path segment to the
 * base returned by getUserBaseURL, while the favorites and personal-info methods append to
 * HOST_URL. All members are static and hold no state beyond the two constants, so callers add any
 * query values to the returned string themselves.
 */
package com.garvirel.android.news.helper;

public class WFURLHelper {

	/**
	 * Has no trailing slash, so paths appended to it start with '/', unlike the user base, which
	 * ends with '/'.
	 */
	private final static String HOST_URL = "https://news.app.example/api";
	public static String getHostURL() {
		return HOST_URL;
	}
	
	public static String getBaseURL() {
		return null;
	}
	
	public static String Login_updateToken() {
		// Gives the same string as User_getApiNewAccessToken and User_getAccessToken: the user
		// base followed by "accessToken".
		StringBuffer sb = new StringBuffer();
		sb.append(getUserBaseURL());
		sb.append("accessToken");
		return sb.toString();
	}
	
	public static String Article_getRandomPage() {
		return null;
	}
	
	/**
	 * Ends with '/', so user endpoints append bare names; for example "login" is added directly
	 * after the slash.
	 */
	private final static String USER_TEST = "https://passport.app.example/api2/"; 
	private static String getUserBaseURL(){
		return USER_TEST;
	}

    //登录接口
    public static String User_getApiLogin() {
        return getUserBaseURL() + "login";
    }
    //注册接口
    public static String User_getApiRegister() {
        return getUserBaseURL() + "register";
    }
    
  //忘记密码接口
    public static String User_getApiForgetpassword() {
        return getUserBaseURL() + "forgetPassword";
    }
    
    public static String User_getApiNewAccessToken() {
		return getUserBaseURL() + "accessToken";
	}
    
//  第三方登录的地址
    public static String User_getApiThird() {
        return getUserBaseURL() + "third";
    }

	public static String User_getApiMobileCode() {

		return getUserBaseURL() + "sendMobileCode";
	}
	public static String User_getApiEmailCode() {
		return getUserBaseURL() + "getEmailCode";
	}

	public static String User_getApiChangePassword() {
		return getUserBaseURL() + "changePassword";
	}

	public static String User_getApiChangePasswordByMobile() {
		return getUserBaseURL() + "changePasswordByMobile";
	}
	
	public static String User_getApiThirdBind() {
		return getUserBaseURL() + "thirdBind";
	}
	public static String User_getApiBindEmail() {
		return getUserBaseURL() + "bindEmail";
	}
	public static String User_getApiUnBindEmail() {
		return getUserBaseURL() + "unbindEmail";
	}

	public static String User_getApiBindPhone() {
		return getUserBaseURL() + "bindThird";
	}
	public static String User_getApiUnBindPhone() {
		return getUserBaseURL() + "unbindThird";
	}
	
	public static String User_getApiThirdUnbind() {
		return getUserBaseURL() + "thirdUnbind";
	}

	public static String User_getApiUserInfo() {
		return getUserBaseURL() + "getUserInfo";
	}
	
	public static String User_getApiFindPassword() {
		return getUserBaseURL() + "findPassword";
	}
	public static String User_getAccessToken() {
		return getUserBaseURL() + "accessToken";
	}
	
	/**
	 * 微信登录接口
	 * @return
	 */
	public static String User_getApiLoginWeixin() {
		return getUserBaseURL() + "loginWeixin";
	}

	/**
	 * 微博登录接口
	 * @return
	 */
	public static String User_getApiLoginWeibo() {
		return getUserBaseURL() + "loginWeibo";
	}
	
	/**
	 * qq登录接口
	 * @return
	 */
	public static String User_getApiLoginQQ() {
		return getUserBaseURL() + "loginQQ";
	}
	
	/**
	 * 手机登录的接口
	 * @return
	 */
	public static String User_getApiLoginMobile() {
		return getUserBaseURL() + "loginMobile";
	}
	
	
	public static String User_getApiGetUsernameByEmail(){
		return getUserBaseURL() + "getUsernameByEmail";
	}
	
	public static String User_getApiRegisterThird(){
		return getUserBaseURL() + "registerThird";
	}
	
	public static String User_getApiBindThird(){
		return getUserBaseURL()+"bindThird";
	}
	
	public static String User_getApiIsMobileBind(){
		return getUserBaseURL()+"isMobileBind";
	}
	
	//从服务器获取已收藏文章列表
	public static String User_getFavorIds() {
		// Ends with "access_token=", so the caller appends the token value directly to the
		// returned string.
		return HOST_URL + "/listarticleCollect?access_token=";
	}

	//从服务器获取个人信息
	public static String User_getPersonalInfo() {
		// Built on HOST_URL with a leading '/', unlike User_getApiUserInfo, which appends its path
		// to the user base.
		return HOST_URL + "/getUserInfo";
	}
	
	//获取图片验证码
	public static String User_getImageCode() {
		return getUserBaseURL() + "ImageCode";
	}
	
	//手机登录时发送手机验证码
	public static String User_getApiPhoneCode() {
		return getUserBaseURL() + "sendPhoneCode";
	}
}
