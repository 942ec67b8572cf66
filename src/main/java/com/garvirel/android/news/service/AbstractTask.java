/*
 * Downloads a URL on a worker thread and returns the body as a string. The constructors record the
 * context, a User-Agent value loaded once from SharePrefUtil, and optional parse parameters. When
 * a key is set, doInBackground also hands the body to a JsonAnalyse parser before returning it.
 * Subclasses override onPostExecute to use the returned string.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.garvirel.android.news.R;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.JsonAnalyse;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.ToastUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.ByteArrayBuffer;

public class AbstractTask extends AsyncTask<String, Void, String>{
	/**
	 * Created when the task is constructed and bound to that thread's looper, so the toasts and
	 * broadcast below run there rather than in doInBackground. The dialog is hidden for every
	 * message, but only "outtime" triggers anything more.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(final Message msg) {
			final String reason = (String)msg.obj;
			DialogUtils.hideDialog();
			if(reason.equals("outtime")){
				// With a connection, a timeout is treated as a bad network: a toast is shown and
				// an out-time broadcast is sent. Without one, only the no-internet toast appears.
				if (NetworkUtil.getInstance().isNetworkConnected(mContext)) {
					ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.internet_is_bad));
					Intent intent = new Intent("com.garvirel.android.news.outTime");
					mContext.sendBroadcast(intent);
				} else {
					ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.no_internet));
				}
			}
		}
	};
	private Context mContext;
	private String articleIds;
	private int mTag;
	private String mKey;
	private boolean mIsRefresh;//是否用于刷新
	private boolean is4Home;
	/**
	 * Static, so the first task constructed fixes the User-Agent for every later task in the
	 * process.
	 */
	private static String mAppInfo;

	public AbstractTask(Context context) {
		if (mAppInfo == null) {
			mAppInfo = SharePrefUtil.getInstance(context).getAppInfo();
		}
		if (mContext == null) {
			mContext = context;
		}
	}

	public AbstractTask(final Context context, final int tag, final String articleIds, final boolean isRefresh, final String key) {
		if (mAppInfo == null) {
			mAppInfo = SharePrefUtil.getInstance(context).getAppInfo();
		}
		if (mContext == null) {
			mContext = context;
		}
		mTag = tag;
		this.articleIds = articleIds;
		mIsRefresh = isRefresh;
		mKey = key;
	}

	public AbstractTask(final Context context, final int tag, final String articleIds, final boolean isRefresh,  final boolean is4Home, final String key) {
		if (mAppInfo == null) {
			mAppInfo = SharePrefUtil.getInstance(context).getAppInfo();
		}
		if (mContext == null) {
			mContext = context;
		}
		mTag = tag;
		this.articleIds = articleIds;
		mIsRefresh = isRefresh;
		this.is4Home = is4Home;
		mKey = key;
	}

	public AbstractTask(final Context context, final String key) {
		if (mAppInfo == null) {
			mAppInfo = SharePrefUtil.getInstance(context).getAppInfo();
		}
		if (mContext == null) {
			mContext = context;
		}
		mKey = key;
	}

	@Override
	protected String doInBackground(String... params) {
		String urlString = params[0];
		InputStream is = null;
		ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(4000);
		try {
			URLConnection conn = new URL(urlString).openConnection();
			conn.setRequestProperty("User-agent", mAppInfo);//此处设置用户代理, 供服务器识别
			conn.setUseCaches(false);//设置不使用缓存
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			is = conn.getInputStream();
			int len;
			byte[] buffer = new byte[2048];
			// Checks for cancellation between reads, so a cancelled task stops early but still
			// parses and returns what it has read so far.
			while (!isCancelled()) {// 任务未取消
				len = is.read(buffer);
				if (len == -1) {
					break;
				}
				arrayBuffer.append(buffer, 0, len);
			}
		} catch (final ConnectTimeoutException e) {
			// Connect and read timeouts post the same message. Other IO errors are swallowed and
			// leave the buffer empty or partial.
			Message msg = Message.obtain();
			msg.obj = "outtime";
			mHandler.sendMessage(msg);
		} catch (final SocketTimeoutException e) {
			Message msg = Message.obtain();
			msg.obj = "outtime";
			mHandler.sendMessage(msg);
		}  catch (final MalformedURLException e) {
		} catch (final IOException e) {
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (final IOException e) {
				}
			}
		}

		// Decoded with the default charset. When the request fails, this is an empty string rather
		// than null, so the parsers and onPostExecute always receive a string.
		String response = new String(arrayBuffer.toByteArray(), 0, arrayBuffer.length());

		// The key selects the parser. "info" and "status" pass the stored tag, ids and refresh
		// flag, "off-info" passes only the context, and "off-status" reuses the status parser with
		// tag 0, no ids and no refresh. A null or unknown key skips parsing.
		if(mKey != null){
			if(mKey.equals("info")){
				JsonAnalyse.getInstance().analyseNewsInfoJsonArr(response, mContext, mTag, articleIds, mIsRefresh, is4Home);
			} else if(mKey.equals("status")){
				JsonAnalyse.getInstance().analyseNewsStatusJsonArr(response, mContext, mTag, articleIds, mIsRefresh);
			} else if(mKey.equals("off-info")){
				JsonAnalyse.getInstance().analyseOfflineNewsInfoJsonArr(response, mContext);
			} else if(mKey.equals("off-status")){
				JsonAnalyse.getInstance().analyseNewsStatusJsonArr(response, mContext, 0, null, false);
			}
		}
		return response;
	}
}
