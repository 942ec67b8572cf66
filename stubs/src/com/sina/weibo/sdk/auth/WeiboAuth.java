/*
 * Stand-in for the Sina Weibo SDK (not served by any registry): the app's key, redirect URL and
 * scope for a sign-in. Only held; SsoHandler answers sign-ins itself.
 */
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class WeiboAuth {

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
	}
}
