/*
 * Stand-in for the Sina Weibo SDK (not served by any registry): a request to the Weibo client to
 * share a message, identified by its transaction.
 */
package com.sina.weibo.sdk.api.share;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class SendMultiMessageToWeiboRequest {

	public WeiboMultiMessage multiMessage;
	public String transaction;
}
