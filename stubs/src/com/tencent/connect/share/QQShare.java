/*
 * Stand-in for the Tencent QQ Connect SDK (not served by any registry): sharing to QQ. The app
 * only builds it; nothing is shared.
 */
package com.tencent.connect.share;

import android.content.Context;

import com.tencent.connect.auth.QQToken;

public class QQShare {

	public QQShare(Context context, QQToken token) {
	}
}
