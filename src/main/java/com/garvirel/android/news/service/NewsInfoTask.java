/*
 * Runs after the info request for new articles and chains the stats request for every id on the
 * page. The info response is left to the base class, which receives the tag, the ids, the refresh
 * and home flags and the code "info" in its constructor.
 */
package com.garvirel.android.news.service;

import android.annotation.SuppressLint;
import android.content.Context;

import java.util.ArrayList;

@SuppressLint("CommitPrefEdits")
public class NewsInfoTask extends AbstractTask {

	private CallBackInterface mc;
	private ArrayList<String> articleIdList;
	private Context mContext;
	/**
	 * 所有文章的id
	 */
	private String articleIds;
	/**
	 * 点击的是否是刷新按钮
	 */
	private boolean mIsRefresh;

	/**
	 * 资讯类别的id
	 */
	private int mTag;

	public NewsInfoTask(CallBackInterface mc, Context context, int tag,
			String articleIds, ArrayList<String> articleIdList,
			boolean mIsRefresh, boolean mIs4Home, boolean isOffline,
			String code) {
		super(context, tag, articleIds, mIsRefresh, mIs4Home, code);
		if (mContext == null) {
			mContext = context;
		}
		this.mc = mc;
		this.articleIds = articleIds;
		this.articleIdList = articleIdList;
		this.mIsRefresh = mIsRefresh;
		this.mTag = tag;
	}

	@Override
	protected void onPostExecute(String result) {
		// Stats are requested for articleIds, meaning all ids and not only the new ones, so every
		// listed article gets its counts refreshed after the info step.
		NewsStatusTask statusTask = new NewsStatusTask(mContext, mTag, articleIds,
				articleIdList, mc, mIsRefresh, "status");
		statusTask.execute(new String[] { "http://news.garvirel.com/api/GetArticle?ids="
				+ articleIds + "&stats=true" });

		super.onPostExecute(result);
	}

}
