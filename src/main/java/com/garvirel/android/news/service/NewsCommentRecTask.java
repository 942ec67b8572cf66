/*
 * Parses the response into CommentRecInfo entries with JsonAnalyse and delivers them through
 * loadData4DetailCommentRec.
 */
package com.garvirel.android.news.service;

import android.content.Context;

import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.tool.JsonAnalyse;

import java.util.ArrayList;

public class NewsCommentRecTask extends AbstractTask {
	private Context mContext;
	private CallBackInterface mc;

	public NewsCommentRecTask(Context context, CallBackInterface callBack) {
		super(context);
		if (mContext == null) {
			mContext = context;
		}
		mc=callBack;
	}

	@Override
	protected void onPostExecute(String result) {
		ArrayList<CommentRecInfo> commentRecInfos = JsonAnalyse.getInstance()
				.analyseCommentRecInfo(result, mContext);
		// The callback is called without a null check, so one must be supplied when the task is
		// built.
		mc.loadData4DetailCommentRec(commentRecInfos);
	}
}
