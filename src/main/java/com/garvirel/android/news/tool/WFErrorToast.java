/*
 * Turns a request failure into one toast. A server error bean shows its own text, or falls back to
 * Errors by number when it has none. The app's exception types get fixed texts, and IO failures
 * are split into offline, timeout and bad-connection string resources.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.text.TextUtils;

import com.garvirel.android.news.Exception.WFParamNullException;
import com.garvirel.android.news.Exception.WFServerException;
import com.garvirel.android.news.Exception.WFUnloginException;
import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.GarviRelErrorBean;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * 请求失败时按错误类型提示用户
 */
public class WFErrorToast {

	public static void failureToast(Context context, Throwable t) {
		String message;
		if (t instanceof GarviRelErrorBean) {
			GarviRelErrorBean errorBean = (GarviRelErrorBean) t;
			if (!TextUtils.isEmpty(errorBean.getError())) {
				message = errorBean.getError();
			} else {
				// 服务器没有给出提示文字时，按错误码提示
				Errors.ErrorsShow(context, errorBean.getErrorno());
				return;
			}
		} else if (t instanceof WFServerException) {
			message = "服务器异常，请稍后重试";
		} else if (t instanceof WFParamNullException) {
			message = "输入内容不能为空";
		} else if (t instanceof WFUnloginException) {
			message = "请先登录";
		} else if (t instanceof IOException && !NetworkUtil.isNetworkConnected(context)) {
			message = context.getResources().getString(R.string.no_internet);
		} else if (t instanceof InterruptedIOException) {
			// 连接或读取超时
			message = context.getResources().getString(R.string.internet_outtime);
		} else if (t instanceof IOException) {
			message = context.getResources().getString(R.string.internet_is_bad);
		} else {
			message = "操作失败，请稍后重试";
		}
		ToastUtils.showToast(context, message);
	}
}
