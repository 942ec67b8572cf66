/*
 * Turns a comment response string into CommentRecInfo objects. It then hands them to the callback
 * together with the refresh flag given at construction.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.util.Log;

import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.tool.JsonAnalyse;

import java.util.ArrayList;

public class NewsCommentCollectTask extends AbstractTask {
	private Context mContext;
	private CallBackInterface mc;
	private boolean mIsRefresh;
	private ArrayList<CommentRecInfo> commentRecInfos;
	private int mTag;
	public NewsCommentCollectTask(Context context, CallBackInterface callBack,int tag,boolean isRefresh) {
		super(context);
		if (mContext == null) {
			mContext = context;
		}
		mIsRefresh=isRefresh;
		mTag=tag;
		mc=callBack;
	}

	@Override
	protected void onPostExecute(String result) {
		// Tag 14 is parsed with analyseMyCommentsInfo and any other tag with
		// analyseCommentCollectInfo; both parsers also receive the tag and the refresh flag.
		if(mTag==14){
			commentRecInfos = JsonAnalyse.getInstance()
					.analyseMyCommentsInfo(result, mContext,mTag,mIsRefresh);
			Log.e("NewsCommentCollectTask", "result "+result);
		}else{
		commentRecInfos = JsonAnalyse.getInstance()
				.analyseCommentCollectInfo(result, mContext,mTag,mIsRefresh);
		}
		// mc is used without a null check, so a callback must be supplied.
		mc.loadData4CommentCollect(commentRecInfos,mIsRefresh);
	}
}
