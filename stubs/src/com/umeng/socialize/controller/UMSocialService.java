/*
 * Stand-in for the Umeng social SDK (not served by any registry): QQ / WeChat sign-in, unbind and
 * share. Nothing leaves the device; every call answers through the app's listener, posted to the
 * main thread, as the run chooses with the static fields below:
 *   UMSocialService.nextLogin = new UMSocialService.Identity("openid", "token");  // signed in
 *   UMSocialService.nextLogin = null;       // default: the user cancels the sign-in
 *   UMSocialService.shareAllowed = true;    // directShare reports 200; default: cancelled (40000)
 * A signed-in answer carries openid and access_token (QQ), plus refresh_token and, when set,
 * unionid (WEIXIN). deleteOauth always reports 200.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;

import java.util.HashMap;
import java.util.Map;

public class UMSocialService {

	/** A signed-in identity as the platform reports it. */
	public static class Identity {
		public final String uid;
		public final String token;
		/** WEIXIN only; null leaves the key out of the answer. */
		public String unionid;

		public Identity(String uid, String token) {
			this.uid = uid;
			this.token = token;
		}
	}

	/** The answer to the next sign-ins: null = cancelled (default). */
	public static Identity nextLogin;

	/** Whether shares succeed (200) or are cancelled (40000, the default). */
	public static boolean shareAllowed;

	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public void setShareMedia(BaseShareContent content) {
	}

	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		final Identity id = nextLogin;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (id == null) {
					listener.onCancel(platform);
					return;
				}
				Bundle value = new Bundle();
				value.putString("openid", id.uid);
				value.putString("access_token", id.token);
				if (platform == SHARE_MEDIA.WEIXIN) {
					value.putString("refresh_token", id.token);
					if (id.unionid != null) {
						value.putString("unionid", id.unionid);
					}
				}
				listener.onComplete(value, platform);
			}
		});
	}

	public void getPlatformInfo(Context context, SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		listener.onStart();
		final Identity id = nextLogin;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				if (id == null) {
					listener.onComplete(40000, null);
					return;
				}
				Map<String, Object> info = new HashMap<String, Object>();
				info.put("openid", id.uid);
				if (id.unionid != null) {
					info.put("unionid", id.unionid);
				}
				listener.onComplete(200, info);
			}
		});
	}

	public void deleteOauth(Context context, SHARE_MEDIA platform,
			final SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(200, null);
			}
		});
	}

	public void directShare(Activity activity, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		listener.onStart();
		final int code = shareAllowed ? 200 : 40000;
		MAIN.post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(platform, code, null);
			}
		});
	}
}
