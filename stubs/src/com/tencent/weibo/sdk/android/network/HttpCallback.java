/*
 * Stand-in for the Tencent Weibo SDK (not served by any registry): the answer to an API call (a
 * ModelResult), given on the main thread.
 */
package com.tencent.weibo.sdk.android.network;

public interface HttpCallback {

	void onResult(Object object);
}
