/*
 * Stand-in for the Sina Weibo SDK (not served by any registry): an error reported to a
 * listener; its message is the server's JSON error text.
 */
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {

	public WeiboException(String message) {
		super(message);
	}
}
