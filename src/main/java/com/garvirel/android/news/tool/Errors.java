/*
 * Maps server error numbers to user-facing messages and shows them as a toast through ToastUtils;
 * the table is filled once in the static block and only read afterwards.
 */
package com.garvirel.android.news.tool;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务器错误号对应的提示
 */
public class Errors {
	private static final Map<Integer, String> MESSAGES = new HashMap<Integer, String>();
	static {
		MESSAGES.put(10001, "登录已失效，请重新登录");
		MESSAGES.put(10002, "请重新登录");
		MESSAGES.put(10302, "发表文章数达10条或评论数达50条才可设置头衔~");
		MESSAGES.put(10304, "头衔长度不能大于5个汉字或15个字符");
		MESSAGES.put(10401, "您已投过票了");
		MESSAGES.put(10402, "投票失败");
		MESSAGES.put(10501, "您已收藏过该文章");
		MESSAGES.put(10502, "您已取消收藏该文章");
		MESSAGES.put(10603, "请重新登录");
		MESSAGES.put(10604, "登录已失效，请重新登录");
		MESSAGES.put(11201, "该账号已绑定其他用户");
		MESSAGES.put(11204, "绑定失败");
	}

	/**
	 * 按错误号提示，未知的错误号提示"操作失败，请重试"
	 */
	public static void ErrorsShow(Context context, int errorno) {
		// An unlisted number, including 0 or a negative one, has no entry and falls back to the
		// generic text below.
		String message = MESSAGES.get(errorno);
		if (message == null) {
			message = "操作失败，请重试";
		}
		ToastUtils.showToast(context, message);
	}
}
