/*
 * Passes a topics status response to JsonAnalyse for parsing, with no further handling once the
 * task finishes.
 */
package com.garvirel.android.news.service;

import android.content.Context;

import com.garvirel.android.news.tool.JsonAnalyse;

public class TopicsStatusTask extends AbstractTask {
	
	private Context mContext;

	public TopicsStatusTask(Context context, CallBackInterface mc) {
		super(context);
		if (mContext == null) {
			mContext = context;
		}
	}
	
	@Override
	protected void onPostExecute(String result) {
		JsonAnalyse.getInstance().analyseNewsStatusJsonArr(result, mContext, 0, null, false);
		super.onPostExecute(result);
	}

}
