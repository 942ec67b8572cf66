/*
 * Stand-in for the com.wolf.http async HTTP library (not served by any registry): the callback of
 * one request. Every method is an empty default so callers override only what they need.
 * WFAsyncHttpManager calls exactly one of them per request, on the main thread:
 * onSuccess(Object) with a JSONObject/JSONArray body, onSuccess(byte[]) with any other body,
 * onFailure(Throwable) on a transport error or a non-2xx status. onSuccess() is only called by
 * the app itself.
 */
package com.wolf.http;

public class WFHttpResponseHandler {

	public WFHttpResponseHandler() {
	}

	public void onSuccess() {
	}

	public void onSuccess(Object responseJSON, boolean isCache) {
	}

	public void onSuccess(byte[] responseByte, boolean isCache) {
	}

	public void onFailure(Throwable error) {
	}
}
