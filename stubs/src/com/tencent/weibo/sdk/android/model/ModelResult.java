/*
 * Stand-in for the Tencent Weibo SDK (not served by any registry): the result of an API call.
 */
package com.tencent.weibo.sdk.android.model;

public class ModelResult {

	private final boolean success;
	private final String errorMessage;

	public ModelResult(boolean success, String errorMessage) {
		this.success = success;
		this.errorMessage = errorMessage;
	}

	public boolean isExpires() {
		return false;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getError_message() {
		return errorMessage;
	}
}
