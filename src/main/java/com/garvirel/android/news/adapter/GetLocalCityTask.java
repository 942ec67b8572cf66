/*
 * Looks up the current city name off the UI thread and writes it, or a failure text, into the
 * given TextView.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.TextView;

import com.garvirel.android.news.tool.LocationUtils;

/**
 * 定位当前城市名称
 * 
 */
public class GetLocalCityTask extends AsyncTask<Void, Void, String> {

	private Context mContext;
	private TextView title;

	public GetLocalCityTask(Context context, TextView title) {
		this.mContext = context;
		this.title = title;
	}

	@Override
	protected String doInBackground(Void... params) {
		return LocationUtils.getCNBylocation(mContext);
	}

	@Override
	protected void onPostExecute(String result) {
		// An empty or null result counts as a failure.
		if("".equals(result) || result == null){
			title.setText("定位失败");
		}else{
			title.setText(result);
		}
	}
}
