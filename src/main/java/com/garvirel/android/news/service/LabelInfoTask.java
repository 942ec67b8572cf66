/*
 * Handles a tag's article list. After the download, JsonAnalyse parses it with the tag, ids and
 * refresh flag. A NewsStatusTask is then started to fetch stats for the same ids, with the
 * listener passed along.
 */
package com.garvirel.android.news.service;

import android.content.Context;

import com.garvirel.android.news.tool.JsonAnalyse;

import java.util.ArrayList;

public class LabelInfoTask extends AbstractTask{
	private CallBackInterface mc;
	private Context mContext;
	private String mTag;
	private String articleIds;
	private ArrayList<String> articleIdList;
	private boolean isRefresh;


	public LabelInfoTask(CallBackInterface mc, final Context context, final String tag, 
			final String articleIds, final ArrayList<String> articleIdList, final boolean mIsRefresh) {
		super(context);
		if (mContext == null) {
			mContext = context;
		}
		this.mTag = tag;
		this.mc = mc;
		this.articleIds = articleIds;
		this.articleIdList = articleIdList;
		isRefresh = mIsRefresh;
	}
	@Override
	protected void onPostExecute(String result) {
		JsonAnalyse.getInstance().analyseLabelInfoJsonArr(result, mContext, mTag, 
				articleIds, articleIdList, isRefresh);	

		// Started from onPostExecute, on the main thread as AsyncTask.execute requires, with
		// stats=true and articleIds appended to the query as given.
		new NewsStatusTask(mContext, 0, articleIds, articleIdList, mc, isRefresh, "status").execute("http://news.app.example/api/GetArticle?ids=" + articleIds + "&stats=true");

		super.onPostExecute(result);
	}

}
