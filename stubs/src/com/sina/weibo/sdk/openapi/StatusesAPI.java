/*
 * Stand-in for the Sina Weibo SDK (not served by any registry): posts a Weibo status. Nothing is
 * sent; the answer is posted to the main thread as the run chooses with
 * WeiboShareSDK.shareAllowed: true gives the created status as JSON ({"created_at":..,"text":..}),
 * false (default) gives onWeiboException with a JSON error saying the share was cancelled.
 */
package com.sina.weibo.sdk.openapi;

import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusesAPI {

	public StatusesAPI(Oauth2AccessToken accessToken) {
	}

	public void uploadUrlText(String status, String imageUrl, String picId, String lat, String lon,
			final RequestListener listener) {
		final String answer;
		final boolean ok = WeiboShareSDK.shareAllowed;
		try {
			if (ok) {
				answer = new JSONObject().put("created_at", new Date().toString())
						.put("id", System.currentTimeMillis()).put("text", status).toString();
			} else {
				answer = new JSONObject().put("error", "cancelled").put("error_code", 21330)
						.put("request", "/2/statuses/upload_url_text.json").toString();
			}
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (ok) {
					listener.onComplete(answer);
				} else {
					listener.onWeiboException(new WeiboException(answer));
				}
			}
		});
	}
}
