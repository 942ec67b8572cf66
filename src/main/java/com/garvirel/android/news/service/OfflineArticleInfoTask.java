/*
 * Runs a request through AbstractTask for the given article ids. When that request finishes, it
 * chains a statistics request for the same ids on the shared executor, handing the caller's
 * callback to OfflineNewsStatusTask.
 */
package com.garvirel.android.news.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.garvirel.android.news.tool.AsynctaskExecutorManager;

@SuppressLint("CommitPrefEdits")
public class OfflineArticleInfoTask extends AbstractTask{
	
	private int tag;
	private String articleIds;
	private CallBackInterface mc;
	private Context mContext;
	
	public OfflineArticleInfoTask(CallBackInterface mc,
			Context context, String articleIds, String key, int mTag) {
		super(context, key);
		if(mContext == null)
		{
			mContext = context;
		}
		tag = mTag;
		this.mc = mc;
		this.articleIds = articleIds;
	}

	@Override
	protected void onPostExecute(String result) {
		
		// The follow-up task gets the caller's callback and the fixed key "off-status".
		OfflineNewsStatusTask offlineNewsStatusTask = new OfflineNewsStatusTask(mContext, mc, "off-status");
		AsynctaskExecutorManager.getInstance().startTask(offlineNewsStatusTask, 
				"http://news.example/api/GetArticle?ids=" + articleIds + "&stats=true");

		// The base handling runs only after the follow-up task has been queued.
		super.onPostExecute(result);
	}

	@Override
	protected void onCancelled() {
		Log.e("OfflineArticleInfoTask", "onCancelled=="+tag);
		super.onCancelled();
	}
}
