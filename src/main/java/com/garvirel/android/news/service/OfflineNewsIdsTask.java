/*
 * Parses the result string handed to onPostExecute as a JSON array of article ids. It builds two
 * comma-separated strings: one with every id, and one with only the ids that NewsCacheSharePref
 * does not report as old. Unless the binder is paused, it passes both strings and the full id list
 * to the callback's getArticleInfo.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.util.Log;

import com.garvirel.android.news.cache.NewsCacheSharePref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取离线文章id和文章信息的异步任务类
 * 
 */
public class OfflineNewsIdsTask extends AbstractTask {

  private Context mContext;

  private OfflineDownloadService.OfflineBinder mBinder;

  private CallBackInterface mc;

  public OfflineNewsIdsTask(Context context, CallBackInterface callBack,
      int tagNo, OfflineDownloadService.OfflineBinder binder) {
    super(context);
    if (mContext == null) {
      mContext = context;
    }
    mBinder = binder;
    mc = callBack;
  }

  @Override
  protected void onPostExecute(String result) {
    StringBuffer sbArticle = new StringBuffer();
    StringBuffer sbArticleOff = new StringBuffer();
    ArrayList<String> articleIdList = new ArrayList<String>();
    try {
      JSONArray jsonArray = new JSONArray(result);
      for (int i = 0; i < jsonArray.length(); i++) {

        String id = jsonArray.getString(i);
        // Each id gets a trailing comma, and the extra final comma is stripped in finally.
        sbArticleOff.append(id + ",");
        articleIdList.add(id);

        // 判断文章是否是新文章，如果是则记录其id
        if (!NewsCacheSharePref.getInstance(mContext).isOldArticle(id)) {
          sbArticle.append(id + ",");
        }
      }
    } catch (JSONException e) {
    } finally {
      // 去除末尾多余的逗号
      if (sbArticle.length() != 0) {
        sbArticle.deleteCharAt(sbArticle.lastIndexOf(","));
      } else {
        sbArticle.append("");
      }

      if (sbArticleOff.length() != 0) {
        sbArticleOff.deleteCharAt(sbArticleOff.lastIndexOf(","));
      } else {
        sbArticleOff.append("");
      }
    }

    // When the binder is paused the task cancels itself, and the callback is not called.
    if (mBinder.isPause()) {
      this.cancel(true);
    } else {
      Log.i("articleIds", new String(sbArticleOff));
      mc.getArticleInfo(new String(sbArticle), new String(sbArticleOff),
          articleIdList, mc);
      super.onPostExecute(result);
    }
  }
}
