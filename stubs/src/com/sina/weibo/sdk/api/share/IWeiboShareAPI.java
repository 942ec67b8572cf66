/*
 * Stand-in for the Sina Weibo SDK (not served by any registry): sharing through the Weibo client.
 * Made by WeiboShareSDK.createWeiboAPI, which says how the stand-in answers.
 */
package com.sina.weibo.sdk.api.share;

import android.content.Intent;

public interface IWeiboShareAPI {

	boolean isWeiboAppInstalled();

	boolean registerApp();

	boolean checkEnvironment(boolean showDownloadDialog);

	boolean sendRequest(SendMultiMessageToWeiboRequest request);

	boolean handleWeiboResponse(Intent intent, IWeiboHandler.Response handler);
}
