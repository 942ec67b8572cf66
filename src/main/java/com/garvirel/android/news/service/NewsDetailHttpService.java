/*
 * Starts the requests for one article's content, topics, comments, stats and votes. For each
 * request it decides whether to serve cached data from NewsCacheSharePref, start a network task,
 * or answer the callback at once. Most methods check NetworkUtil first: when online they build a
 * request from the id and execute a task that later reports to the same callback. When offline
 * they reply immediately with cached or empty data. Results can therefore arrive either
 * synchronously or after a task finishes, and callers must handle both.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.util.Log;
import android.widget.TextView;

import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.bean.NewsContentInfo;
import com.garvirel.android.news.bean.TopicsArticlesInfo;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.tool.JsonAnalyse;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;

import java.util.ArrayList;

public class NewsDetailHttpService{
	private Context mContext;
	
	public NewsDetailHttpService(Context context){
        if (mContext==null){
            mContext = context;
        }
    }
	public void getNewsContent(String unId,CallBackInterface callBack){
		String result=NewsCacheSharePref.getInstance(mContext).getArticleContent(unId);
		// Only the literal "noneInfo" counts as a cache miss; any other value is parsed as cached
		// content, and a null here would throw.
		if(result.equals("noneInfo")){
			if(NetworkUtil.getInstance().isNetworkConnected(mContext)){
				NewsContentTask task = new NewsContentTask(mContext,callBack);
		        String url = "http://service.example/api/GetArticle?ids="+unId+"&content=true";
		        task.execute(url);
			}else{
				callBack.setNoWebUIVisible();
			}
		}else{
			// A cached article is parsed as a single object and wrapped in a one-element list, so
			// the callback gets the same shape as from NewsContentTask.
			NewsContentInfo newsContentInfo=JsonAnalyse.getInstance().analyseNewsContentInfo(result,mContext);
			ArrayList<NewsContentInfo> NewsContentInfos = new ArrayList<NewsContentInfo>();
			NewsContentInfos.add(newsContentInfo);
			callBack.loadData4DetailContent(NewsContentInfos);
		}
	}
	
	public void getNewsTopicsRec(String unId,CallBackInterface callBack){

		if(NetworkUtil.getInstance().isNetworkConnected(mContext)){
			NewsTopicsRecTask task = new NewsTopicsRecTask(mContext,callBack);
	        String url = "http://service.example/api/GetArticle?ids="+unId+"&topic=true";
	        task.execute(url);
		}else{
			ArrayList<TopicsArticlesInfo> mTopics=NewsCacheSharePref.getInstance(mContext).getArticleTopicsInfo(unId);
			callBack.loadData4DetailTopics(mTopics);
		}
	}
	public void getNewsWonderfulComment(String unId,CallBackInterface callBack){
		if(NetworkUtil.getInstance().isNetworkConnected(mContext)){
			NewsCommentRecTask task = new NewsCommentRecTask(mContext,callBack);
	        String url = "http://service.example/api/GetArticle?ids="+unId+"&comment=true";
	        task.execute(url);
		}else{
			ArrayList<CommentRecInfo> mCommentRec=NewsCacheSharePref.getInstance(mContext).getArticleCommentRec(unId);
			callBack.loadData4DetailCommentRec(mCommentRec);
		}
	}
	public void getTopicsArticleInfo(String unId,CallBackInterface callBack){
	boolean isOldNews = NewsCacheSharePref.getInstance(mContext).isOldArticle(unId);
	ArrayList<String> mList=new ArrayList<String>();
	mList.add(unId);
	// An article marked old, or any article while offline, gets only the stats request; a new
	// article while online gets the info and author request instead. The status task is started
	// even without a network.
	if(isOldNews||!NetworkUtil.getInstance().isNetworkConnected(mContext)){
		NewsStatusTask task = new NewsStatusTask(mContext,0,null,mList,callBack,false,"status");
        String url = "http://service.example/api/GetArticle?ids="+unId+"&stats=true";
        task.execute(url);
		}else{
		NewsInfoTask task = new NewsInfoTask(callBack,mContext,0,unId,mList,false,false,false,"info");
        String url = "http://service.example/api/GetArticle?ids="+unId+"&info=true&author=true";
        task.execute(url);
		}
	}
	/**
	 * There is no connectivity check here, so the vote task is always started.
	 */
	public void voteArticle(String unId,CallBackInterface callBack,TextView tView,int tag){
		NewsVoteTask task = new NewsVoteTask(mContext,callBack, unId,tView,tag);
        String url = "http://service.example/api/voteArticle?id="+unId;
        task.execute(url);
	}
	
	public void voteComment(TextView tView,ArrayList<CommentRecInfo> cInfos,int tag,String commentId,CallBackInterface callBack){
		String token = SharePrefUtil.getInstance(mContext).getToken();
		long mTokenTime=SharePrefUtil.getInstance(mContext).getTokenTime();
		long mCurrentTimeSeconds=(System.currentTimeMillis()/1000);
				// The stored token time is compared with the current time in seconds. If it is
				// zero or has already passed, the vote is sent without a token; otherwise the
				// token is appended over HTTPS. For example, a token time of 1000 with now at 900
				// takes the token branch, and now at 1001 takes the tokenless one. A null token
				// with an unexpired time sends nothing.
				if (mTokenTime == 0 || mCurrentTimeSeconds > mTokenTime) {
					CommentVoteTask task = new CommentVoteTask(mContext,callBack,commentId,tView,cInfos,tag);
			        String url = "http://service.example/api/voteComment?id="+commentId;
			        task.execute(url);
				} else {
					if (token != null) {
						CommentVoteTask task = new CommentVoteTask(mContext,callBack,commentId,tView,cInfos,tag);
				        String url = "https://service.example/api/voteComment?id="+commentId+"&Access_token="+token;
				        task.execute(url);
						Log.e("voteComment", "mTokenTime====" + mTokenTime);							
					}
				}
	}
	public void getArticleComments(String articleId,CallBackInterface callBack,int start){
		if(NetworkUtil.getInstance().isNetworkConnected(mContext)){
			ArticleCommentTask task = new ArticleCommentTask(mContext,callBack);
	        // Requests 10 comments starting at offset start.
	        String url = "http://service.example/api/listCommentArticle?id="+articleId+"&start="+start+"&num=10";
	        task.execute(url);
		}else{
			// When offline, the callback gets an empty list rather than cached comments.
			ArrayList<CommentRecInfo> cInfos=new ArrayList<CommentRecInfo>();
			callBack.loadData4DetailCommentRec(cInfos);
		}	
	}
	public void getArticleStatus(CallBackInterface callBack,String ids, boolean isRefresh){
		if(NetworkUtil.getInstance().isNetworkConnected(mContext)){
			NewsStatusTask task = new NewsStatusTask(mContext,0,ids,new ArrayList<String>(),callBack,isRefresh,"status");
	        String url = "http://service.example/api/GetArticle?ids="+ids+"&stats=true";
	        task.execute(url);
		}else{
			ArrayList<String> articleIdsOffLine=new ArrayList<String>();
			// When offline, loadData4Home receives an empty list along with the caller's refresh
			// flag.
			callBack.loadData4Home(articleIdsOffLine,isRefresh); 
		}
	}
	
	
}
