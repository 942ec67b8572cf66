/*
 * Stand-in for the Tencent Weibo SDK (not served by any registry): sign-in through the Tencent
 * Weibo client, which is never present here. auth answers the registered listener, posted to the
 * main thread, as the run chooses:
 *   AuthHelper.nextLogin = new AuthHelper.Identity("openid", "name", "token");  // onAuthPassed
 *                                                                             // (valid 1 day)
 *   AuthHelper.nextLogin = null;   // default: onWeiBoNotInstalled (the app then opens the
 *                                  // Authorize screen, which finishes: cancelled)
 */
package com.tencent.weibo.sdk.android.component.sso;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AuthHelper {

	/** A signed-in Tencent Weibo identity. */
	public static class Identity {
		public final String uid;
		public final String name;
		public final String token;

		public Identity(String uid, String name, String token) {
			this.uid = uid;
			this.name = name;
			this.token = token;
		}
	}

	/** The answer to the next sign-ins: null = client not installed (default). */
	public static Identity nextLogin;

	private static OnAuthListener sListener;

	public static void register(Context context, long appId, String appSecret, OnAuthListener listener) {
		sListener = listener;
	}

	public static void unregister(Context context) {
		sListener = null;
	}

	public static void auth(Context context, String extra) {
		final OnAuthListener listener = sListener;
		final Identity id = nextLogin;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (id == null) {
					listener.onWeiBoNotInstalled();
					return;
				}
				WeiboToken token = new WeiboToken();
				token.accessToken = id.token;
				token.expiresIn = 86400;
				token.openID = id.uid;
				listener.onAuthPassed(id.name, token);
			}
		});
	}
}
