/*
 * Passes a request's response to the callback's setVotesResult, showing a toast first if the
 * response is empty.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garvirel.android.news.R;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.ToastUtils;

public class  SubscribedTask extends AbstractTask{
	
	private CallBackInterface mc;
	private Context mContext;
	public SubscribedTask(Context context,CallBackInterface mc) {
		super(context);
		this.mc = mc;
		this.mContext = context;
	}
	
	@Override
	protected void onPostExecute(String result) {

		Log.e("SubscribedTask", "result  "+result);
		// An empty or null result means the request produced nothing. The toast text depends on
		// whether the device still reports a network connection, which separates a poor connection
		// from no connection at all. The callback is still called either way.
		if(TextUtils.isEmpty(result)){
			Log.e("SubscribedTask", "ToastUtils  ");
			if(NetworkUtil.getInstance().isNetworkConnected(mContext)){
				ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.internet_is_bad));
			}else{
				ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.no_internet));
			}
		}
		mc.setVotesResult(result, null, null);
		super.onPostExecute(result);
	}

}
