/*
 * Loads a tag cloud. The body is parsed into LabelCloudInfo items, cached under the tag in
 * NewsCacheSharePref when non-empty, and passed to the listener.
 */
package com.garvirel.android.news.service;

import android.content.Context;

import com.garvirel.android.news.bean.LabelCloudInfo;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.tool.JsonAnalyse;

import java.util.ArrayList;

public class LabelListTask extends AbstractTask{

	private ArrayList<LabelCloudInfo> labelCloudInfos = new ArrayList<LabelCloudInfo>();
	private CallBackInterface mc;
	private Context mContext;
	private String mTag;
	private boolean mIsRefresh;
	
	public LabelListTask(Context context, String parameter, final CallBackInterface mc, boolean mIsRefresh) {
		super(context);
		if (mContext == null) {
			mContext = context;
		}
		this.mTag = parameter;
		this.mc = mc;
		this.mIsRefresh = mIsRefresh;
	}

	@Override
	protected void onPostExecute(String result) {
		labelCloudInfos = JsonAnalyse.getInstance().analyseLabelInfo(result);

		// An empty result on refresh shows the no-network view and skips the callback. An empty
		// result when not refreshing still reaches loadData4LabelCloud, but it is not cached, so
		// any stored cloud is kept.
		if(mIsRefresh && labelCloudInfos.size() == 0){
			mc.setNoWebUIVisible();
		}else{
			if (labelCloudInfos.size() != 0) {
				NewsCacheSharePref.getInstance(mContext).setLabelCloudInfo(mTag, result);
			}

			mc.loadData4LabelCloud(labelCloudInfos, mIsRefresh);
		    super.onPostExecute(result);
		}
	}

}
