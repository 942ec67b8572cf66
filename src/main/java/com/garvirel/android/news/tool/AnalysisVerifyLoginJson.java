/*
 * Parses a login-verification JSON reply. On success it stores the access token and its time in
 * SharePrefUtil. On failure it reads errorno: 10603 clears the user info, opens LoginActivity and
 * shows a toast, and any other code goes to Errors.ErrorsShow.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.content.Intent;

import com.garvirel.android.news.activity.LoginActivity;
import com.garvirel.android.news.bean.WFUserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 解析登录返回Json
 */
public class AnalysisVerifyLoginJson {
	/**
	 * Lazily created singleton; the context passed on the first call is the one kept for every
	 * later call.
	 */
	private static AnalysisVerifyLoginJson			instance		= null;
	private Context mContext;
	
	 private AnalysisVerifyLoginJson(Context context) {
		 if(mContext == null)
		 {
		 mContext = context;
		 }
		 }
	 
	 public static AnalysisVerifyLoginJson getInstance(Context context) {
			if (instance == null) 
			{
				instance = new AnalysisVerifyLoginJson(context);	
			}
	
			return instance;
		}
	 
	
	 public boolean analysisVerifyLoginJson(String mBackResult){
			JSONObject result = null;
			boolean isResultSuccess = false;
			// Null or empty input returns false without parsing.
			if(mBackResult != null && !mBackResult.equals(""))
			{
				try {
					result = new JSONObject(mBackResult);
					isResultSuccess = !result.isNull("access_token");
					if (isResultSuccess) 
					{
								String mToken=result.getString("access_token");
								String mAccessTokenTime=result.getString("access_token_time");
								// access_token_time is read as a string and converted to a long
								// before it is stored.
								long mTokenTime=Long.valueOf(mAccessTokenTime);
								SharePrefUtil.getInstance(mContext).setTokenTime(mTokenTime);
								SharePrefUtil.getInstance(mContext).setToken(mToken);
					} 
					else 
					{
							int error = result.getInt("errorno");
							
							if(error == 10603)
							{
							WFUserBean.clearUserInfo();
							Intent intent = new Intent();
							intent.setClass(mContext, LoginActivity.class);
							mContext.startActivity(intent);
							ToastUtils.showToast(mContext, "请重新登录");
							}
							else{
								Errors.ErrorsShow(mContext, error);
								}

					}
				} catch (JSONException e) {
					// Malformed JSON or a missing required field makes the result false.
					isResultSuccess = false;
					e.printStackTrace();
				}

			}
			return isResultSuccess;
		} 
}
