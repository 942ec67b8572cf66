/*
 * Resends user actions that earlier failed to reach the server: article votes, comment votes,
 * favourites and un-favourites, each read from DBManager and posted again. Optionally it also
 * reloads the user's favourite article ids. updateFailData does nothing without a network
 * connection. Favourite changes are sent only when a saved token exists and has not expired.
 */
package com.garvirel.android.news.tool;

import android.content.Context;

import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.NewsDetailHttpService;
import com.garvirel.android.news.service.NewsHttpService;

// 修复失败数据
public class UpdateFailDaToService {

    // 清理记录
    public void updateFailData(Context context, boolean isDownLoadFavor, CallBackInterface mc) {
        // All retries, including the favourites download, are skipped while offline.
        if (NetworkUtil.getInstance().isNetworkConnected(context)) {
            // 文章投票失败数据记录
            String articleVoteFailData = DBManager.getInstance().queryFromArticleVoteFailFroum(context);
            // 评论投票失败数据记录
            String commentVoteFailData = DBManager.getInstance().queryFromCommentVoteFailFroum(context);
            // 收藏失败数据记录
            String articleFavorFailData = DBManager.getInstance().queryFromArticleFavorFailFroum(context);
            // 取消收藏记录
            String articleCancelFavorFailData = DBManager.getInstance().queryFromArticleCancelFavorFailFroum(context);
            // A null query result means no pending record of that kind.
            if (articleVoteFailData != null) {
                new NewsDetailHttpService(context).voteArticle(
                        articleVoteFailData, null, null, 2);
            }
            if (commentVoteFailData != null) {
                NewsDetailHttpService httpService = new NewsDetailHttpService(context);
                httpService.voteComment(null, null, 0, commentVoteFailData, null);
            }
            if (articleFavorFailData != null) {
                // Favourite and un-favourite records both go through the login check before
                // posting.
                isLogin(context, articleFavorFailData, true);
            }
            if (articleCancelFavorFailData != null) {
                isLogin(context, articleCancelFavorFailData, false);
            }

            // The favourites list is reloaded only when the caller asks and the device is online.
            if(isDownLoadFavor) {
                downLoadMyFavorData(context, mc);
            }
        }
    }

    // 重新提交收藏失败的数据
    public void updateFailFavorData(Context context) {
        // 收藏失败数据记录
        String articleFavorFailData = DBManager.getInstance().queryFromArticleFavorFailFroum(context);
        // Unlike updateFailData, this does not check the network before querying and resending.
        if (articleFavorFailData != null) {
            isLogin(context, articleFavorFailData, true);
        }
    }

    // 下载我的收藏列表
    private void downLoadMyFavorData(Context context, CallBackInterface mc) {
        NewsHttpService mHttpService = new NewsHttpService(context, 130, true);
        //个人中心收藏的文章IDs请求
        mHttpService.getMyFavorArticleIds(0, mc);
    }

    // 判断登录
    private void isLogin(Context context, String articleFavorFailData, boolean isCollect) {
        // The token time is compared with the current epoch seconds, so it acts as an expiry time
        // in seconds. Example: a token time of 1000 with a current time of 999 sends the record,
        // while a current time of 1001 leaves it unsent and reports nothing.
        long mTokenTime;
        long mCurrentTimeSeconds;
        String mToken;
        mTokenTime = SharePrefUtil.getInstance(context).getTokenTime();
        mCurrentTimeSeconds = System.currentTimeMillis() / 1000;
        mToken = SharePrefUtil.getInstance(context).getToken();
        // A missing token or a zero token time counts as logged out.
        if (mToken != null && mTokenTime != 0) {
            if (mCurrentTimeSeconds <= mTokenTime) {
                doCollectArticle(context, isCollect, articleFavorFailData, mToken);
            }
        }
    }

    // 进行收藏或者取消收藏
    protected void doCollectArticle(Context context, boolean isCollect, String articleFavorFailData, String mToken) {
        String type;
        int style;
        // true maps to type "collect" and style 1, false maps to "cancelcollect" and style 0; the
        // style is sent as a string.
        if (isCollect) {
            type = "collect";
            style =1;
        } else {
            type = "cancelcollect";
            style = 0;
        }
        String mAppInfo = AppInfo.getInstance().AppInfoSearch(context);
        new MutualWithService().dataPost(context, articleFavorFailData,
                mToken, type, null, "" + style, mAppInfo,
                21, "https://news.example/api/updateCollect",
                null, null);
    }
}
