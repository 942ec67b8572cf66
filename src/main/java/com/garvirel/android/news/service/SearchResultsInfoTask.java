/*
 * Receives the article-detail response for a batch of search ids and parses it into NewsInfo
 * items. It appends them to the list handed in by SearchResultsIdsTask, then passes the whole list
 * to the callback.
 */
package com.garvirel.android.news.service;

import android.annotation.SuppressLint;
import android.content.Context;

import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.tool.JsonAnalyse;

import java.util.ArrayList;

@SuppressLint("CommitPrefEdits")
public class SearchResultsInfoTask extends AbstractTask{

	private Context mContext;
	private CallBackInterface mc;
	private ArrayList<NewsInfo> mAllInfo = new ArrayList<NewsInfo>();

	public SearchResultsInfoTask(CallBackInterface mc, Context context, ArrayList<NewsInfo> info) {
		super(context);
		if (mContext == null) {
			mContext = context;
		}
		this.mc = mc;
		// The passed list replaces the empty default, so parsed results are appended to the
		// caller's own list rather than to a fresh one.
		this.mAllInfo = info;
	}


	@Override
	protected void onPostExecute(String result) {
		ArrayList<NewsInfo> info = JsonAnalyse.getInstance().analyseSearchResultsStatusJsonArr(result, mContext);
		mAllInfo.addAll(info);
		mc.getSearchResultsInfo(mAllInfo);
		super.onPostExecute(result);
	}

}
