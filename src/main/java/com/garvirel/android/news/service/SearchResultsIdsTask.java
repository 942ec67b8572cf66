/*
 * Takes a JSON array of news ids returned by a search request, joins them into one comma-separated
 * list and starts a follow-up SearchResultsInfoTask to fetch article details for those ids. The
 * callback and the list given through setIdList are handed on to that task. An empty array instead
 * tells the callback there is nothing more to load and ends the chain there.
 */
package com.garvirel.android.news.service;

import android.content.Context;

import com.garvirel.android.news.bean.NewsInfo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class SearchResultsIdsTask extends AbstractTask{
	
	private CallBackInterface mc;
	private Context mContext;
	private String idsString;
	private ArrayList<NewsInfo> info;

	public SearchResultsIdsTask(Context context, CallBackInterface mc) {
		super(context);
		if (mContext == null) {
			mContext = context;
		}
		this.mc = mc;
	}
	public void setIdList(ArrayList<NewsInfo> info) {
		this.info = info;
	}
	
	@Override
	protected void onPostExecute(String result) {
		StringBuffer ids = new StringBuffer();
		try {
			JSONArray array = new JSONArray(result);
			if (array.length() == 0) {
				mc.setDataLoadMore(false);
				return;
			}
			for (int i = 0; i < array.length(); i++) {
				String newsId = array.getString(i);
				ids.append(newsId).append(",");
			}
			String joinedIds = ids.toString();
			// Drops the trailing comma the loop leaves behind, e.g. ["12","34"] builds "12,34,"
			// and becomes "12,34".
			idsString = joinedIds.substring(0, joinedIds.length() - 1);
		} catch (JSONException e) {
		}
		
		StringBuilder searchResultsInfoUrl = new StringBuilder("http://news.portal.example/api/GetArticle")
		.append("?ids=").append(idsString)
		.append("&info=true&author=true&stats=true");
		SearchResultsInfoTask infoTask = new SearchResultsInfoTask(mc, mContext, info);
		infoTask.execute(searchResultsInfoUrl.toString());
		super.onPostExecute(result);
	}

	
}
