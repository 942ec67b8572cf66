/*
 * Declares the callbacks through which the network tasks hand parsed results and UI state changes
 * back to a screen. The tasks here call loadData4DetailCommentRec, loadData4LabelCloud,
 * setNoWebUIVisible and the three-argument setVotesResult. An implementer must still supply every
 * method, including both setVotesResult overloads.
 */
package com.garvirel.android.news.service;

import android.widget.TextView;

import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.bean.LabelCloudInfo;
import com.garvirel.android.news.bean.NewsContentInfo;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.bean.TopicsArticlesInfo;

import java.util.ArrayList;

import org.apache.http.client.CookieStore;

public interface CallBackInterface {

	void loadData4Home(ArrayList<String> articleIdList, boolean mIsRefresh);
	void loadData4DetailTopics(ArrayList<TopicsArticlesInfo> articlesInfo);
	void loadData4DetailContent(ArrayList<NewsContentInfo> newsContentInfos);
	void loadData4DetailCommentRec(ArrayList<CommentRecInfo> commentRecInfos);
	void loadData4LabelCloud(ArrayList<LabelCloudInfo> labelCloudInfos, boolean mIsRefresh);
	void loadData4CommentCollect(ArrayList<CommentRecInfo> commentRecInfo, boolean isRefresh);
	void getArticleInfo(String newIdsArray, String articleIds, ArrayList<String> articleIdList, CallBackInterface mc);
	void showReplyCommentPopup(String id, String oppentName, boolean isOnlyComment);
	void getSearchResultsInfo(ArrayList<NewsInfo> newsInfos);
	void getArticleContent(String content);
	void setNoWebUIVisible();
	void setTimeOutUIVisible();
	/**
	 * This overload also receives the TextView that shows the count; CommentVoteTask calls the
	 * overload without it.
	 */
	void setVotesResult(String feedback, TextView votesView, String commentId, String articleId);
	void setVotesResult(String feedback, String commentId, String articleId);
	void offlineDownloadComplete();
	void getOfflineArticleContent();
	void setOfflineArticleInfo(String articleIds, ArrayList<String> idsList, CallBackInterface mc, ArrayList<String> imgUrls);
	void setDataLoadMore(boolean isLoadMore);
	void saveCookie(CookieStore cookieStore);
}
