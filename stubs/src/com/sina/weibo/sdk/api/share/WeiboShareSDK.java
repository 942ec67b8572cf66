/*
 * Stand-in for the Sina Weibo SDK (not served by any registry): sharing through the Weibo client,
 * which is never present here. The run chooses with the static fields below:
 *   WeiboShareSDK.weiboAppInstalled = true;  // default false: isWeiboAppInstalled and
 *                                            // checkEnvironment answer false
 *   WeiboShareSDK.shareAllowed = true;       // shares succeed (also StatusesAPI); default:
 *                                            // cancelled
 * sendRequest answers as the Weibo client would: it starts the calling Activity again (action
 * ACTION_SDK_REQ_ACTIVITY, single top) with the answer in the extras "_weibo_resp_errcode"
 * (0 success, 1 cancelled) and "_weibo_transaction"; handleWeiboResponse, given that Intent,
 * calls the handler's onResponse and returns true (false for an Intent with no answer).
 */
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class WeiboShareSDK {

	public static boolean weiboAppInstalled;

	public static boolean shareAllowed;

	private static final String ACTION = "com.sina.weibo.sdk.action.ACTION_SDK_REQ_ACTIVITY";
	private static final String ERRCODE = "_weibo_resp_errcode";
	private static final String ERRSTR = "_weibo_resp_errstr";
	private static final String TRANSACTION = "_weibo_transaction";

	/**
	 * appKey is ignored here, while the real SDK keeps it to register the app with the Weibo
	 * client.
	 */
	public static IWeiboShareAPI createWeiboAPI(final Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean isWeiboAppInstalled() {
				return weiboAppInstalled;
			}

			@Override
			public boolean registerApp() {
				return weiboAppInstalled;
			}

			@Override
			public boolean checkEnvironment(boolean showDownloadDialog) {
				return weiboAppInstalled;
			}

			@Override
			public boolean sendRequest(SendMultiMessageToWeiboRequest request) {
				if (!weiboAppInstalled) {
					return false;
				}
				Intent answer = new Intent(context, context.getClass());
				answer.setAction(ACTION);
				answer.putExtra(ERRCODE, shareAllowed ? 0 : 1);
				answer.putExtra(ERRSTR, shareAllowed ? "" : "cancelled");
				answer.putExtra(TRANSACTION, request.transaction);
				answer.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				if (!(context instanceof Activity)) {
					answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				}
				context.startActivity(answer);
				return true;
			}

			@Override
			public boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler) {
				if (intent == null || !intent.hasExtra(ERRCODE)) {
					return false;
				}
				BaseResponse resp = new BaseResponse();
				resp.errCode = intent.getIntExtra(ERRCODE, 2);
				resp.errMsg = intent.getStringExtra(ERRSTR);
				handler.onResponse(resp);
				return true;
			}
		};
	}
}
