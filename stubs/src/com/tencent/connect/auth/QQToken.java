/*
 * Stand-in for the Tencent QQ Connect SDK (not served by any registry): the QQ app id and the
 * (absent) signed-in token, handed to the share objects.
 */
package com.tencent.connect.auth;

public class QQToken {

	public QQToken(String appId) {
	}
}
