/*
 * Drives the offline download of one channel, created by OfflineDownloadService for a tag.
 * getArticleIds queues a list request for that channel, and setOfflineArticleInfo stores the ids
 * and thumbnail URLs it receives before fetching the article contents. offlineDownloadComplete
 * then saves the ids and clears the channel's entries in the service. Both the list and the
 * content tasks are given this object as their callback. Before each network step the code checks
 * connectivity and the shared pause flag; if either fails, it pauses downloading, marks the
 * channel with status 3 and broadcasts a change.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.bean.LabelCloudInfo;
import com.garvirel.android.news.bean.NewsContentInfo;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.bean.TopicsArticlesInfo;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.tool.NetworkUtil;

import java.util.ArrayList;

import org.apache.http.client.CookieStore;

public class OfflineHttpService implements CallBackInterface{

	/**
	 * Channel names in tag order: tags 0 and 1 are the latest and recommended lists, and tags 2 to
	 * 11 are categories 1 to 10 in getArticleIds.
	 */
	private String[] name = new String[]{"最新","推荐","财经","商业","管理","营销","人力资源","战略","品牌","财务","理财","职场"};
	private int mTag;
	/**
	 * Static and set only by the first instance; every later channel uses that same context.
	 */
	private static Context mContext;
	/**
	 * Together with currenArticleIndex, read and written through the binder by position.
	 */
	private int currenImgIndex;
	private int currenArticleIndex;
	private ArrayList<String> mOffArticleIdList;
	private String mOffArticleIds;
	private ArrayList<String> thumbImgUrls;
	private String imgUrlList;
	private OfflineDownloadService.OfflineBinder mBinder;
	/**
	 * Becomes true once article ids arrive in setOfflineArticleInfo.
	 */
	private boolean isContentDownload;
	private TextView mProgress;

	public OfflineHttpService(Context context, int tag, TextView progress, OfflineDownloadService.OfflineBinder binder) {
		if(mContext == null){
			mContext = context;
		}
		mBinder = binder;
		mProgress = progress;
		mTag = tag;
	}

	public String getImgUrlList() {
		return imgUrlList;
	}

	public void setImgUrlList(String imgUrlList) {
		this.imgUrlList = imgUrlList;
	}

	public int getCurrenArticleIndex() {
		return currenArticleIndex;
	}

	public void setCurrenArticleIndex(int currenArticleIndex) {
		this.currenArticleIndex = currenArticleIndex;
	}

	public int getCurrenImgIndex() {
		return currenImgIndex;
	}

	public void setCurrenImgIndex(int currenImgIndex) {
		this.currenImgIndex = currenImgIndex;
	}

	public void setOffArticleIdList(ArrayList<String> articleIdList) {
		mOffArticleIdList = articleIdList;
	}

	public ArrayList<String> getOffArticleIdList() {
		return mOffArticleIdList;
	}

	public void setOffArticleIds(String articleIds) {
		mOffArticleIds = articleIds;
	}

	public String getOffArticleIds() {
		return mOffArticleIds;
	}

	public void getArticleIds(int offset) {
		// When offline or paused no task starts; the channel is marked interrupted (3).
		if(NetworkUtil.getInstance().isNetworkConnected(mContext) && !mBinder.isPause()){
			OfflineNewsInfoTask offlineNewsInfoTask = new OfflineNewsInfoTask(mContext, this, mTag, mBinder, mProgress);
			String parameter = null;
			// For example, tag 4 with offset 30 requests
			// "/listArticleCategory?categoryId=3&start=30&num=30". Any tag outside 0 to 11 leaves
			// parameter null, which concatenation writes as "null".
			switch (mTag) {
			case 0:
				parameter = "/listArticleLatest?";
				break;
			case 1:
				parameter = "/listArticleRecommend?";
				break;
			case 2:
				parameter = "/listArticleCategory?categoryId=1&";
				break;
			case 3:
				parameter = "/listArticleCategory?categoryId=2&";
				break;
			case 4:
				parameter = "/listArticleCategory?categoryId=3&";
				break;
			case 5:
				parameter = "/listArticleCategory?categoryId=4&";
				break;
			case 6:
				parameter = "/listArticleCategory?categoryId=5&";
				break;
			case 7:
				parameter = "/listArticleCategory?categoryId=6&";
				break;
			case 8:
				parameter = "/listArticleCategory?categoryId=7&";
				break;
			case 9:
				parameter = "/listArticleCategory?categoryId=8&";
				break;
			case 10:
				parameter = "/listArticleCategory?categoryId=9&";
				break;
			case 11:
				parameter = "/listArticleCategory?categoryId=10&";
				break;
			default:
				break;
			}
			// Stored in the pool under this tag, so it replaces the channel's earlier task and can
			// be cancelled by tag.
			mBinder.addTaskInPool(offlineNewsInfoTask, mTag, 
					"http://news.example/api" + parameter + "start=" + offset + "&num=30");
		}else{
			// The pause flag is shared, so this stops new steps on every channel, not just this
			// one.
			mBinder.pause();
			mBinder.setChannelDownloadStatus(mTag, 3);
			Intent intent = new Intent("com.garvirel.android.news.offline.change");
			mContext.sendBroadcast(intent);
		}
	}

	@Override
	public void loadData4Home(ArrayList<String> articleInfos,
			boolean isRefresh) {
				
	}

	
	@Override
	public void setOfflineArticleInfo(String articleIds,
			ArrayList<String> articleIdList, CallBackInterface mc, ArrayList<String> imgUrls) {
		// The ids and URLs are stored before the checks, so a later getOfflineArticleContent call
		// can reuse them after a pause.
		mOffArticleIds = articleIds;
		mOffArticleIdList = articleIdList;
		thumbImgUrls = imgUrls;
		isContentDownload = true;
		if(!mBinder.isPause() && NetworkUtil.getInstance().isNetworkConnected(mContext)){
			getOfflineArticleContent();
		}else{
			mBinder.setChannelDownloadStatus(mTag, 3);
			mBinder.pause();
			Intent intent = new Intent("com.garvirel.android.news.offline.change");
			mContext.sendBroadcast(intent);
		}
	}

	@Override
	public void getArticleInfo(String newIdsArray, String articleIds,
			ArrayList<String> articleIdList, CallBackInterface mc) {
						
	}

	@Override
	public void loadData4DetailContent(
			ArrayList<NewsContentInfo> articleInfos) {
						
	}

	@Override
	public void loadData4LabelCloud(ArrayList<LabelCloudInfo> cloudInfos,
			boolean isRefresh) {
				
	}

	@Override
	public void loadData4DetailTopics(ArrayList<TopicsArticlesInfo> topicsInfos)
			{
				
	}

	@Override
	public void loadData4DetailCommentRec(
			ArrayList<CommentRecInfo> commentRecInfos) {
				
	}

	@Override
	public void getArticleContent(String articleIds) {
				
	}

	@Override
	public void getSearchResultsInfo(ArrayList<NewsInfo> info) {
				
	}

	@Override
	public void setNoWebUIVisible() {
				
	}

	@Override
	public void setTimeOutUIVisible() {
				
	}

	@Override
	public void setDataLoadMore(boolean isHasData) {
			
	}
	@Override
	public void setVotesResult(String feedback, TextView votesView, String commentId,
			String articleId) {
				
	}
	
	@Override
	public void loadData4CommentCollect(
			ArrayList<CommentRecInfo> commentRecInfos, boolean isRefresh) {
				
	}

	@Override
	public void setVotesResult(String feedback, String commentId, String articleId) {
		
	}

	@Override
	public void showReplyCommentPopup(String mSelectArticleId,
			String username, boolean isArticleComment) {
				
	}
	
	@Override
	public void saveCookie(CookieStore cookieStore) {

	}
	
	/**
	 * Tasks receive the view when they are built, so a new view only reaches tasks created after
	 * this call.
	 */
	public void setProgressView(TextView progress){
		this.mProgress = progress;
	}
	
	public boolean getDownloadStatus(){
		return isContentDownload;
	}
	
	public void setDownloadStatus(boolean isDownloadFlag){
		isContentDownload = isDownloadFlag;
	}
	
	@Override
	public void getOfflineArticleContent(){
		if(!mBinder.isPause() && NetworkUtil.getInstance().isNetworkConnected(mContext)){
			// The task gets both the id list and the joined id string, plus the thumbnail URLs
			// collected with the article info.
			OfflineNewsContentTask task = new OfflineNewsContentTask(mContext, this, mOffArticleIdList, mOffArticleIds, mProgress, mTag, mBinder, thumbImgUrls);
			mBinder.addTaskInPool(task, mTag, "http://news.example/api/GetArticle?ids=" + mOffArticleIds + "&content=true&offline=true");
		}else{
			mBinder.pause();
			mBinder.setChannelDownloadStatus(mTag, 3);
			Intent intent = new Intent("com.garvirel.android.news.offline.change");
			mContext.sendBroadcast(intent);
		}
	}
	
	@Override
	public void offlineDownloadComplete(){
		// Saves the downloaded ids under "<channel id>-off", the key the home lists read offline:
		// 最新 is 0, 推荐 is -1 and a category is its id (tag 2 is categoryId 1, saved as "1-off").
		int channelId = mTag == 0 ? 0 : mTag == 1 ? -1 : mTag - 1;
		NewsCacheSharePref.getInstance(mContext).setArticleIdList(channelId+"-off", mOffArticleIds);
		// Marks the channel as finished (2), then removes its service and resets its progress.
		// From then on, binder getters that look this tag up in downloadMap find no entry until
		// startDownload runs again.
		mBinder.setChannelDownloadStatus(mTag, 2);
		mBinder.removeService(mTag);
		mBinder.setCurrenProgress(mTag, 0);
		// Removes the finished task from taskMap, so getTaskInPool returns null for this tag.
		mBinder.cancelTaskFromPool(mTag);
		Intent intent = new Intent("com.garvirel.android.news.offline.complete");
		mContext.sendBroadcast(intent);
	}
}
