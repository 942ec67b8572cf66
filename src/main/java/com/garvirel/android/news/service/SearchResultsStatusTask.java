/*
 * Handles a news-status response by letting JsonAnalyse process it. It then hands the callback's
 * loadData4Home a copy of the id list given at construction, together with the refresh flag.
 */
package com.garvirel.android.news.service;

import android.content.Context;

import com.garvirel.android.news.tool.JsonAnalyse;

import java.util.ArrayList;

public class SearchResultsStatusTask extends AbstractTask{
	
	private ArrayList<String> list = new ArrayList<String>();
	private CallBackInterface mc;
	private Context mContext;
	private boolean mIsRefresh;

	public SearchResultsStatusTask(Context context,ArrayList<String> arrayList, CallBackInterface mc, boolean isRefresh) {
		super(context);
		if (mContext == null) {
			mContext = context;
		}
		this.list = arrayList;
		this.mc = mc;
		this.mIsRefresh = isRefresh;
	}
	
	@Override
	protected void onPostExecute(String result) {
		JsonAnalyse.getInstance().analyseNewsStatus(result);
		// Copies the ids into a new list so the callback receives a separate list object, not the
		// one passed to the constructor.
		ArrayList<String> newsList = new ArrayList<String>();
		for (int i = 0; i < list.size(); i++) {
			String id = list.get(i);
			newsList.add(id);
		}
		mc.loadData4Home(newsList, mIsRefresh);
		super.onPostExecute(result);
	}

}
