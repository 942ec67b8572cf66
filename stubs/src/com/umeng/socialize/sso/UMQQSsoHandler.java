/*
 * Stand-in for the Umeng social SDK (not served by any registry): registers the QQ platform
 * (app id and key). Nothing to register in the stand-in; UMSocialService answers sign-ins itself.
 */
package com.umeng.socialize.sso;

import android.app.Activity;

public class UMQQSsoHandler {

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
	}

	public void addToSocialSDK() {
	}
}
