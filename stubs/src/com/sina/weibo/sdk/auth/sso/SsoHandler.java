/*
 * Stand-in for the Sina Weibo SDK (not served by any registry): Weibo sign-in. Neither the Weibo
 * client nor its web page is opened; authorize answers through the app's listener, posted to the
 * main thread, as the run chooses:
 *   SsoHandler.nextLogin = new SsoHandler.Identity("uid", "token");  // signed in (valid 1 day)
 *   SsoHandler.nextLogin = null;   // default: the user cancels (onCancel)
 * authorizeCallBack has nothing left to deliver.
 */
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	/** A signed-in Weibo identity. */
	public static class Identity {
		public final String uid;
		public final String token;

		public Identity(String uid, String token) {
			this.uid = uid;
			this.token = token;
		}
	}

	/** The answer to the next sign-ins: null = cancelled (default). */
	public static Identity nextLogin;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
	}

	public void authorize(final WeiboAuthListener listener) {
		final Identity id = nextLogin;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (id == null) {
					listener.onCancel();
					return;
				}
				Bundle values = new Bundle();
				values.putString("uid", id.uid);
				values.putString("access_token", id.token);
				values.putString("expires_in", "86400");
				listener.onComplete(values);
			}
		});
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
