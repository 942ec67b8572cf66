/*
 * Stand-in for the Tencent QQ Connect SDK (not served by any registry): the QQ entry point. The
 * app only builds it (and its share objects); nothing is signed in or shared through it.
 */
package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private final QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
