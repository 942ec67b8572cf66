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

	public MyFavorIdsTask(Context context,CallBackInterface c) {
		if (mContext == null) {
			mContext = context;
		}
		if (mAppInfo == null) {
			mAppInfo = SharePrefUtil.getInstance(context).getAppInfo();
		}
		mC=c;
	}

	@Override
	protected String doInBackground(String... params_net) {
		String params = params_net[0];
		InputStream is = null;
		ByteArrayBuffer baf = new ByteArrayBuffer(4000);
		// On failure, whatever was read so far is still returned
		try {
			URL url = new URL(params);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-agent", mAppInfo);
			conn.setUseCaches(false);
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			is = conn.getInputStream();
			byte[] b = new byte[2048];
			while (!isCancelled()) {
				int len = is.read(b);
				if (len == -1)
					break;
				baf.append(b, 0, len);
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
		return new String(baf.toByteArray(), 0, baf.length());
	}

	@Override
	protected void onPostExecute(String result) {
		Log.e("MyFavorIdsTask", result);
				ArrayList<String> np = new ArrayList<String>();
				StringBuffer newss = new StringBuffer();
				StringBuffer st = new StringBuffer();
				try {
					JSONArray id = new JSONArray(result);
					DBManager.getInstance().deleAllFromFavorFroum(mContext);
					for (int i = 0; i < id.length(); i++) {
						String str = id.getString(i);
						st.append(str + ",");
						np.add(str);
						DBManager.getInstance().insert2FarvorFroum(mContext,
								str);
						if (!NewsCacheSharePref.getInstance(mContext)
								.isOldArticle(str)) {
							newss.append(str + ",");
						}
					}
					if (newss.length() != 0)
						newss.deleteCharAt(newss.lastIndexOf(","));
					else
						newss.append("");
					if (st.length() != 0)
						st.deleteCharAt(st.lastIndexOf(","));
					else
						st.append("");
					if(mC!=null)
					mC.getArticleInfo(new String(newss), new String(st), np, mC);
				} catch (JSONException e) {
				}
		super.onPostExecute(result);
	}

}
