/*
 * Supplies a support-library Fragment with empty bodies for the CallBackInterface methods, so
 * fragments that work with the service tasks can extend it and override just the callbacks they
 * use. A callback that is not overridden ignores the data passed to it.
 */
package com.garvirel.android.news.service;

import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.bean.LabelCloudInfo;
import com.garvirel.android.news.bean.NewsContentInfo;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.bean.TopicsArticlesInfo;

import java.util.ArrayList;

import org.apache.http.client.CookieStore;

public class NewsCallbackFragment extends Fragment implements CallBackInterface {

	/**
	 * NewsDetailHttpService.getNewsContent calls this when the article is not cached and the
	 * device is offline.
	 */
	@Override
	public void setNoWebUIVisible() {
		
	}

	@Override
	public void setTimeOutUIVisible() {
		
	}

	@Override
	public void loadData4Home(ArrayList<String> articleIdList,boolean isRefresh) {
		
	}

	@Override
	public void getArticleInfo(String newIdsArray, String articleIds,
			ArrayList<String> articleIdList, CallBackInterface mc) {
		
	}

	@Override
	public void getSearchResultsInfo(ArrayList<NewsInfo> searchListInfo) {
		
	}

	@Override
	public void setDataLoadMore(boolean isHasData) {
		
	}

	@Override
	public void loadData4DetailContent(
			ArrayList<NewsContentInfo> newsContentInfo) {
		
	}

	@Override
	public void loadData4LabelCloud(ArrayList<LabelCloudInfo> labelCloudInfos,boolean isRefresh) {
		
	}

	@Override
	public void loadData4DetailTopics(
			ArrayList<TopicsArticlesInfo> topicsArticlesInfos) {
		
	}

	/**
	 * Fed by NewsCommentRecTask, and by NewsDetailHttpService when offline. In that offline case
	 * getArticleComments always passes an empty list.
	 */
	@Override
	public void loadData4DetailCommentRec(
			ArrayList<CommentRecInfo> commentRecInfos) {
		
	}

	/**
	 * NewsCommentCollectTask passes its parsed list here, along with the refresh flag it was built
	 * with.
	 */
	@Override
	public void loadData4CommentCollect(
			ArrayList<CommentRecInfo> commentRecInfos,boolean isRefresh) {
		
	}

	@Override
	public void getArticleContent(String ids) {
		
	}

	@Override
	public void showReplyCommentPopup(String commentId, String userName,
			boolean isArticleComment) {
		
	}

	@Override
	public void setVotesResult(String feedback, TextView votesView, String commentId,
			String articleId) {
		
	}

	@Override
	public void setVotesResult(String feedback, String commentId,
			String articleId) {
		
	}

	@Override
	public void offlineDownloadComplete() {
		
	}

	@Override
	public void setOfflineArticleInfo(String articleIds,
			ArrayList<String> articleIdList, CallBackInterface mc,
			ArrayList<String> imgUrls) {
		
	}

	@Override
	public void getOfflineArticleContent() {
		
	}

	@Override
	public void saveCookie(CookieStore store) {
		
	}

}
