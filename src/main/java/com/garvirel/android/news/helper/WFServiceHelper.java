/*
 * Reports failures to a UI callback: each method builds a new exception of its kind and passes it
 * to onFailure, and does nothing when the handler is null.
 */
package com.garvirel.android.news.helper;

import com.garvirel.android.news.Exception.WFParamNullException;
import com.garvirel.android.news.Exception.WFServerException;
import com.garvirel.android.news.service.base.WFUICallBackHandle;

public class WFServiceHelper {

	public static void handleParamNullExecption(WFUICallBackHandle handler){
		if (handler != null) {
			handler.onFailure(new WFParamNullException());
		}
	}
	public static void handleServerException(WFUICallBackHandle handler){
		if (handler != null) {
			handler.onFailure(new WFServerException());
		}
	}
	
}
