/*
 * Fetches a list of article ids in the background, then on the UI thread stores them in the
 * database and hands them to a callback. doInBackground reads the whole response body of the URL
 * given as the first parameter into a byte buffer. onPostExecute parses that text as a JSON array
 * and replaces the rows of the table that DBManager.deleAllFromFavorFroum clears. It also splits
 * out the ids that NewsCacheSharePref does not mark as old. Both lists are then passed,
 * comma-joined, to getArticleInfo.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.tool.SharePrefUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;

public class MyFavorIdsTask extends AsyncTask<String, Void, String> {
	private Context mContext;
	private String mAppInfo;
	private CallBackInterface mC;

	public MyFavorIdsTask(Context context,CallBackInterface callBack) {
		if (mContext == null) {
			mContext = context;
		}
		if (mAppInfo == null) {
			// The app info string read here is sent as the User-agent header of every request this
			// task makes.
			mAppInfo = SharePrefUtil.getInstance(context).getAppInfo();
		}
		mC=callBack;
	}

	@Override
	protected String doInBackground(String... params) {
		String urlString = params[0];
		InputStream is = null;
		ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(4000);
		// On failure, whatever was read so far is still returned
		try {
			URL url = new URL(urlString);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-agent", mAppInfo);
			conn.setUseCaches(false);
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			is = conn.getInputStream();
			byte[] buffer = new byte[2048];
			// Cancellation is checked between reads, so a cancelled task stops early and returns
			// only the bytes read up to that point.
			while (!isCancelled()) {
				int len = is.read(buffer);
				if (len == -1)
					break;
				arrayBuffer.append(buffer, 0, len);
			}
		} catch (ConnectTimeoutException e) {
		} catch (SocketTimeoutException e) {
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			try {
				if (is != null) {
					is.close();
				}
			} catch (IOException e) {
			}
		}
		// A failed or empty download yields an empty string, which the JSONArray constructor in
		// onPostExecute rejects, so the table is left unchanged and no callback runs.
		return new String(arrayBuffer.toByteArray(), 0, arrayBuffer.length());
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("MyFavorIdsTask", result);
				ArrayList<String> articleIdList = new ArrayList<String>();
				StringBuffer newArticleIds = new StringBuffer();
				StringBuffer articleIds = new StringBuffer();
				try {
					JSONArray ids = new JSONArray(result);
					// The table is cleared only after the JSON has parsed, so a bad response keeps
					// the previous rows; a failure inside the loop leaves only the rows inserted
					// before it.
					DBManager.getInstance().deleAllFromFavorFroum(mContext);
					for (int i = 0; i < ids.length(); i++) {
						String articleId = ids.getString(i);
						articleIds.append(articleId + ",");
						articleIdList.add(articleId);
						DBManager.getInstance().insert2FarvorFroum(mContext,
								articleId);
						if (!NewsCacheSharePref.getInstance(mContext)
								.isOldArticle(articleId)) {
							newArticleIds.append(articleId + ",");
						}
					}
					// Each id was appended with a trailing comma, so removing the last comma turns
					// "a,b," into "a,b"; with no ids both strings stay empty.
					if (newArticleIds.length() != 0)
						newArticleIds.deleteCharAt(newArticleIds.lastIndexOf(","));
					else
						newArticleIds.append("");
					if (articleIds.length() != 0)
						articleIds.deleteCharAt(articleIds.lastIndexOf(","));
					else
						articleIds.append("");
					// The callback also receives itself as the last argument.
					if(mC!=null)
					mC.getArticleInfo(new String(newArticleIds), new String(articleIds), articleIdList, mC);
				} catch (JSONException e) {
				}
		super.onPostExecute(result);
	}

}
