/*
 * Stand-in for the Sina Weibo SDK (not served by any registry): the answer to an OpenAPI call
 * (LogoutAPI, StatusesAPI), given on the main thread.
 */
package com.sina.weibo.sdk.net;

import com.sina.weibo.sdk.exception.WeiboException;

public interface RequestListener {

	void onComplete(String response);

	void onWeiboException(WeiboException e);
}
