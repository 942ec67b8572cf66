/*
 * Caches news data in the private SharedPreferences file "newsCache", keyed by an article id, tag
 * or position plus a suffix such as "-status", "-content", "-topic", "-commentRec",
 * "-commentCollect", "-progress", "-total" or "-imgoffset". Getters that parse JSON pass the
 * stored string to JsonAnalyse, or the marker "noneInfo" when the key is absent. The instance,
 * context, preferences and one editor are all static and are created on the first getInstance.
 * Every setter commits at once after its put.
 */
package com.garvirel.android.news.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.bean.LabelCloudInfo;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.bean.NewsStatus;
import com.garvirel.android.news.bean.TopicsArticlesInfo;
import com.garvirel.android.news.tool.JsonAnalyse;

import java.util.ArrayList;

public class NewsCacheSharePref {
    /**
     * Only the first non-null context is kept; later contexts are ignored, and this one is also
     * handed to JsonAnalyse.
     */
    private static Context mContext;

    private static NewsCacheSharePref instance;

    private static SharedPreferences preferences;

    /**
     * One editor shared by every setter; each put is followed by commit, so writes land
     * synchronously one at a time.
     */
    private static SharedPreferences.Editor editor;

    /**
     * 构造方法（为了初始化SharedPreferences和SharedPreferences.Editor）
     *
     * @param context
     */
    private NewsCacheSharePref(Context context) {
        if (mContext == null) {
            mContext = context;
        }

        if (preferences == null) {
            preferences = mContext.getSharedPreferences("newsCache",
                    Context.MODE_PRIVATE);
        }

        if (editor == null) {
            editor = preferences.edit();
        }
    }

    /**
     * 单例构造方法
     *
     * @return
     */
    public static NewsCacheSharePref getInstance(Context context) {
        // Not synchronized, and the context argument matters only on the first call.
        if (instance == null) {
            instance = new NewsCacheSharePref(context);
        }

        return instance;
    }

    /**
     * 清空整个Preference
     */
    public void clearPreference() {

        // Removes every key in "newsCache", including the offline flag and all progress counters.
        editor.clear();

        editor.commit();
    }

    public ArrayList<String> getArticleIdList(String key) {
        ArrayList<String> articleIdList = new ArrayList<String>();
        String articleList = preferences.getString(key, "noneInfo");
        String splitList[] = articleList.split(",");
        // "noneInfo" marks an absent key and yields an empty list, as would a stored value equal
        // to "noneInfo"; "12,34,56" gives three ids, while a stored empty string gives one empty
        // id.
        if (!articleList.equals("noneInfo")) {
            for (int i = 0; i < splitList.length; i++) {

                articleIdList.add(splitList[i]);
            }
        }
        return articleIdList;
    }

    public void setArticleIdList(String key, String result) {
        // Expects ids already joined by commas; the key has no suffix, so it shares one key space
        // with setArticleInfo and setLabelCloudInfo, and the same key overwrites either.
        editor.putString(key, result);

        editor.commit();

    }

    public void setArticleInfo(String key, String result) {
        editor.putString(key, result);
        editor.commit();
    }

    /**
     * 保存资讯状态信息
     *
     * @param key
     * @param result
     */
    public void setArticleStatus(String key, String result) {
        editor.putString(key + "-status", result);
        editor.commit();
    }

    /**
     * 获取资讯的状态信息
     *
     * @param key
     * @return
     */
    public NewsStatus getArticleStatus(String key) {
        String articleStatus = preferences.getString(key + "-status",
                "noneInfo");

        // With no saved status, analyseNewsStatus receives the string "noneInfo" rather than null.
        return JsonAnalyse.getInstance().analyseNewsStatus(articleStatus);
    }

    public NewsInfo getArticleInfo(String key) {
        String articleInfo = preferences.getString(key, "noneInfo");
        return JsonAnalyse.getInstance().analyseNewsInfo(articleInfo);
    }

    /**
     * 判断是否存在数据
     *
     * @param key
     * @return
     */
    public boolean isOldArticle(String key) {
        boolean isOldArticle;
        // Checks the unsuffixed key written by setArticleInfo; any stored value, even an empty
        // string, counts as present.
        String articleInfo = preferences.getString(key, "noneInfo");
        if (articleInfo.equals("noneInfo")) {
            isOldArticle = false;
        } else {
            isOldArticle = true;
        }

        return isOldArticle;
    }

    /**
     * 保存资讯正文内容
     *
     * @param id
     * @param json
     */
    public void setArticleContent(String id, String json) {
        editor.putString(id + "-content", json);
        editor.commit();
    }

    /**
     * 获取资讯正文内容
     *
     * @param id
     * @return
     */
    public String getArticleContent(String id) {
        return preferences.getString(id + "-content", "noneInfo");
    }

    /**
     * 保存云标签缓存
     *
     * @param mTag
     * @param result
     */
    public void setLabelCloudInfo(String mTag, String result) {
        editor.putString(mTag, result);
        editor.commit();
    }

    /**
     * 获取缓存的云标签列表
     *
     * @param tag
     * @return
     */
    public ArrayList<LabelCloudInfo> getLabelCloudlInfoList(String tag) {
        String labelCloudInfo = preferences.getString(tag, "noneInfo");
        return JsonAnalyse.getInstance().analyseLabelInfo(labelCloudInfo);
    }

    /**
     * 保存专题信息
     *
     * @param id
     * @param json
     */
    public void setArticleTopicsInfo(String id, String json) {
        editor.putString(id + "-topic", json);
        editor.commit();
    }

    /**
     * 拿到专题信息列表
     *
     * @param id
     * @return
     */
    public ArrayList<TopicsArticlesInfo> getArticleTopicsInfo(String id) {
        String topicInfo = preferences.getString(id + "-topic", "noneInfo");
        return JsonAnalyse.getInstance().analyseTopicsRecInfo(topicInfo,
                mContext);
    }

    /**
     * 保存资讯评论推荐信息
     *
     * @param id
     * @param json
     */
    public void setArticleCommentRec(String id, String json) {
        editor.putString(id + "-commentRec", json);
        editor.commit();
    }

    /**
     * 获取资讯评论推荐信息列表
     *
     * @param id
     * @return
     */
    public ArrayList<CommentRecInfo> getArticleCommentRec(String id) {
        String commentRecInfo = preferences
                .getString(id + "-commentRec", "noneInfo");
        return JsonAnalyse.getInstance().analyseCommentRecInfo(commentRecInfo,
                mContext);
    }

    /**
     * 保存精彩评论
     *
     * @param id
     * @param json
     */
    public void setArticleCommentCollect(String id, String json) {
        editor.putString(id + "-commentCollect", json);
        editor.commit();
    }

    /**
     * 获取精彩评论信息列表
     *
     * @param tag
     * @return
     */
    public ArrayList<CommentRecInfo> getArticleCommentCollect(int tag) {
        // The int tag is turned into text, so tag 5 reads the key "5-commentCollect" that
        // setArticleCommentCollect writes for id "5".
        String commentInfo = preferences.getString(tag + "-commentCollect",
                "noneInfo");
        return JsonAnalyse.getInstance().analyseCommentCollectInfo(
                commentInfo, mContext, tag, false);
    }

    /**
     * 设置离线阅读状态---是否处于离线阅读状态
     *
     * @param isOffline
     */
    public void setOfflineStatus(boolean isOffline) {
        editor.putBoolean("offline", isOffline);
        editor.commit();
    }

    /**
     * 获取标示是否处于离线阅读状态
     *
     * @return
     */
    public boolean getOfflineStatus() {
        return preferences.getBoolean("offline", false);
    }

    /**
     * 设置离线阅读总量---设置自增各个item之和
     *
     * @param changeLength
     */
    public void addOfflineTotalProgress(int changeLength) {
        // Adds to the stored total, starting from 0 when absent; a negative change lowers it, e.g.
        // 100 plus -20 stores 80.
        int totalProgress = preferences.getInt("totalProgress", 0);
        editor.putInt("totalProgress", (totalProgress + changeLength));
        editor.commit();
    }

    /**
     * 设置离线阅读的总进度
     *
     * @param length
     */
    public void setOfflineTotalProgress(int length) {
        editor.putInt("totalProgress", length);
        editor.commit();
    }

    /**
     * 获取离线阅读的总进度
     *
     * @return
     */
    public int getOfflineTotalProgress() {
        return preferences.getInt("totalProgress", 0);
    }

    /**
     * 设置长减item----设置长度减
     *
     * @param position
     * @param progress
     */
    public void setOfflineItemProgress(int position, int progress) {
        // Stored as a string, unlike the int "-total" and "-imgoffset" values, so it must be read
        // with getOfflineItemProgress; position 3 with progress 40 stores "40" under "3-progress".
        editor.putString(position + "-progress", "" + progress);
        editor.commit();
    }

    /**
     * 获取长减item的进度
     *
     * @param position
     * @return
     */
    public String getOfflineItemProgress(int position) {
        return preferences.getString(position + "-progress", "0");
    }

    /**
     * 设置长减item的总量
     *
     * @param position
     * @param length
     */
    public void setOffLineItemTotalProgress(int position, int length) {
        // Position 3 writes the key "3-total"; an absent key reads back as 0.
        editor.putInt(position + "-total", length);
        editor.commit();
    }

    /**
     * 拿长减item的总量
     *
     * @param position
     * @return
     */
    public int getOffLineItemTotalProgress(int position) {
        return preferences.getInt(position + "-total", 0);
    }

    /**
     * 设置离线的图片下标
     *
     * @param position
     * @param index
     */
    public void setOfflineImgIndex(int position, int index) {
        editor.putInt(position + "-imgoffset", index);
        editor.commit();
    }

    /**
     * 拿离线图片下载的下标位置
     *
     * @param position
     * @return
     */
    public int getOfflineImgIndex(int position) {
        return preferences.getInt(position + "-imgoffset", 0);
    }

}
