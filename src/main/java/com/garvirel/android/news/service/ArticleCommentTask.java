/*
 * Fetches comments through AbstractTask. Back on the main thread, it parses the body with
 * JsonAnalyse into CommentRecInfo items and passes them to the listener's
 * loadData4DetailCommentRec.
 */
package com.garvirel.android.news.service;

import android.content.Context;

import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.tool.JsonAnalyse;

import java.util.ArrayList;

public class ArticleCommentTask extends AbstractTask{
	private CallBackInterface mc;
	private Context mContext;
	public ArticleCommentTask(final Context context, CallBackInterface mc) {
		super(context);
		if (mContext == null) {
			mContext = context;
		}

		this.mc = mc;
	}

	@Override
	protected void onPostExecute(String result) {
		ArrayList<CommentRecInfo> commentRecInfos = 
				JsonAnalyse.getInstance().analyseArticleCommentInfo(result, mContext);
			
		mc.loadData4DetailCommentRec(commentRecInfos);		
	}
}
