/*
 * Parses the JSON array of article ids returned by an id request and turns it into three values: a
 * comma-joined string of all ids, a comma-joined string of only the ids NewsCacheSharePref does
 * not report as old, and the ordered id list. All three go to the callback's getArticleInfo, which
 * decides whether full info or only stats must be fetched next.
 */
package com.garvirel.android.news.service;

import android.content.Context;

import com.garvirel.android.news.cache.NewsCacheSharePref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 获取文章id
 */
public class NewsIdsTask extends AbstractTask {
	private Context mContext;
	private CallBackInterface mc;

	public NewsIdsTask(Context context, CallBackInterface mc, boolean isOffline) {
		super(context);
		if (mContext == null) {
			mContext = context;
		}
		this.mc = mc;
	}

	@Override
	protected void onPostExecute(String result) {
		StringBuffer newArticleIds = new StringBuffer();
		StringBuffer articleIds = new StringBuffer();
		ArrayList<String> idsList = new ArrayList<String>();
		try {
			// For example, ["5","6","7"] with only 6 already cached gives articleIds "5,6,7" and
			// newArticleIds "5,7".
			JSONArray ids = new JSONArray(result);
			for (int i = 0; i < ids.length(); i++) {
				String id = ids.getString(i);
				articleIds.append(id + ",");
				idsList.add(id);
				if (!NewsCacheSharePref.getInstance(mContext).isOldArticle(id)) {
					newArticleIds.append(id + ",");
				}
			}

		} catch (JSONException e) {
			// 解析失败时使用已解析出的id
		} finally {
			// Each id is appended with a trailing comma, so the last comma is deleted here;
			// because this runs in finally, ids parsed before a JSON error are still trimmed and
			// passed on.
			if (newArticleIds.length() != 0) {
				newArticleIds.deleteCharAt(newArticleIds.lastIndexOf(","));
			} else {
				newArticleIds.append("");
			}
			if (articleIds.length() != 0) {
				articleIds.deleteCharAt(articleIds.lastIndexOf(","));
			} else {
				articleIds.append("");
			}

		}
		// The callback object itself is passed as the last argument so the next request can report
		// back to it.
		mc.getArticleInfo(newArticleIds + "", articleIds + "", idsList, mc);
		super.onPostExecute(result);
	}

}
