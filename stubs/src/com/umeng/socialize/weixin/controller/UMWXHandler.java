/*
 * Stand-in for the Umeng social SDK (not served by any registry): registers the WeChat platform
 * (app id and secret). Nothing to register in the stand-in; UMSocialService answers sign-ins
 * itself.
 */
package com.umeng.socialize.weixin.controller;

import android.content.Context;

public class UMWXHandler {

	public UMWXHandler(Context context, String appId, String appSecret) {
	}

	public void addToSocialSDK() {
	}
}
