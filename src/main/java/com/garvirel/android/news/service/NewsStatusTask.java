/*
 * Final step of the article loading chain. After the stats response, it passes to loadData4Home
 * the ids from the server's list that NewsCacheSharePref reports as known, keeping the server's
 * order; an empty response is reported through loadData4CommentCollect with null data.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.text.TextUtils;

import com.garvirel.android.news.cache.NewsCacheSharePref;

import java.util.ArrayList;

public class NewsStatusTask extends AbstractTask {

	private Context mContext;
	private ArrayList<String> list = new ArrayList<String>();
	private CallBackInterface mc;
	/**
	 * 点击的是否是刷新按钮
	 */
	private boolean mIsRefresh;

	public NewsStatusTask(Context context, int tag, String ids,
			ArrayList<String> list, CallBackInterface mc, boolean mIsRefresh,
			String code) {
		super(context, tag, ids, mIsRefresh, code);
		if (mContext == null) {
			mContext = context;
		}
		this.list = list;
		this.mc = mc;
		this.mIsRefresh = mIsRefresh;
	}

	@Override
	protected void onPostExecute(String result) {

		ArrayList<String> newsList = new ArrayList<String>();
		// A null or empty response counts as a failed request and takes the else branch.
		if (!TextUtils.isEmpty(result)) {

			for (int i = 0; i < list.size(); i++) {
				String id = list.get(i);
				// Ids the cache does not report as old are left out of the list handed to the
				// screen.
				if (NewsCacheSharePref.getInstance(mContext).isOldArticle(id)) {
					newsList.add(id);
				}
			}

			mc.loadData4Home(newsList, mIsRefresh);
		} else {
			mc.loadData4CommentCollect(null, mIsRefresh);
		}
		super.onPostExecute(result);
	}

}
