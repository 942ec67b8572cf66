/*
 * Decides before a user action whether the stored access token can be used. It shows a login
 * prompt when there is none and starts a background refresh when it has expired. Callers go ahead
 * only on true; the refresh runs asynchronously, so the current call never waits for it.
 */
package com.garvirel.android.news.bean;

import android.content.Context;
import android.content.Intent;

import com.garvirel.android.news.activity.LoginActivity;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.base.WFBaseService;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.wolf.http.WFHttpResponseHandler;

/**
 * 操作前校验access token是否有效
 */
public class IsTokenVerify {
	private static IsTokenVerify instance = new IsTokenVerify();

	private IsTokenVerify() {
	}

	public static IsTokenVerify getInstance() {
		return instance;
	}

	/**
	 * token 有效时返回 true，调用方随即执行操作。
	 * 未登录（tokenTime 为 0）时提示登录，返回 false；
	 * token 已过期时用 login_token 重新获取并保存新的 token，返回 false，用户再操作一次即可。
	 * （token 直接用 WFBaseService 更新，不经 MutualWithService 的登录校验，tag 和 mc 不用）
	 */
	public boolean isGetNewTokenTime(final Context context, int tag,
			CallBackInterface mc) {
		// tokenTime is an expiry in seconds, compared with the current time in seconds: with
		// expiry 1000, a current time of 999 returns true, and 1001 starts a refresh.
		long tokenTime = SharePrefUtil.getInstance(context).getTokenTime();
		if (tokenTime == 0) {
			DialogUtils.showLoginTipDialog(context);
			return false;
		}
		long currentTimeSeconds = System.currentTimeMillis() / 1000;
		if (currentTimeSeconds <= tokenTime) {
			return true;
		}
		// The handler overrides only onFailure, so nothing here reacts to a successful refresh.
		WFBaseService.WF_updateToken(new WFHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error) {
				// login_token 失效：与 AnalysisVerifyLoginJson 相同，清除登录信息并去登录
				if (error instanceof GarviRelErrorBean
						&& ((GarviRelErrorBean) error).getErrorno() == 10603) {
					WFUserBean.clearUserInfo();
					Intent intent = new Intent();
					intent.setClass(context, LoginActivity.class);
					context.startActivity(intent);
					ToastUtils.showToast(context, "请重新登录");
				} else {
					WFErrorToast.failureToast(context, error);
				}
			}
		});
		return false;
	}
}
