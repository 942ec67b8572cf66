/*
 * Handles the recommended-articles response for a topic article. It parses the response with
 * JsonAnalyse into TopicsArticlesInfo items and passes that list to loadData4DetailTopics.
 */
package com.garvirel.android.news.service;

import android.content.Context;

import com.garvirel.android.news.bean.TopicsArticlesInfo;
import com.garvirel.android.news.tool.JsonAnalyse;

import java.util.ArrayList;

/**
 * 获取话题文章详情相关推荐
 */
public class NewsTopicsRecTask extends AbstractTask {
	private Context mContext;
	private CallBackInterface mc;

	public NewsTopicsRecTask(Context context, CallBackInterface mc) {
		super(context);
		if (mContext == null) {
			mContext = context;
		}
		this.mc = mc;
	}

	@Override
	protected void onPostExecute(String result) {
		ArrayList<TopicsArticlesInfo> recList = JsonAnalyse.getInstance()
				.analyseTopicsRecInfo(result, mContext);
		mc.loadData4DetailTopics(recList);
	}

}
