/*
 * Stand-in for the Tencent Weibo SDK (not served by any registry): posting to Tencent Weibo.
 * Nothing is sent; addPicUrl answers a ModelResult on the main thread as the run chooses:
 *   WeiboAPI.shareAllowed = true;   // success; default false: not successful, "分享已取消"
 */
package com.tencent.weibo.sdk.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

public class WeiboAPI {

	public static boolean shareAllowed;

	public WeiboAPI(AccountModel account) {
	}

	public void addPicUrl(Context context, String content, String format, double longitude,
			double latitude, String picUrl, int syncflag, int compatibleflag,
			final HttpCallback callback, Class<?> cls, int resultType) {
		final ModelResult result = shareAllowed ? new ModelResult(true, "") : new ModelResult(false, "分享已取消");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(result);
			}
		});
	}
}
