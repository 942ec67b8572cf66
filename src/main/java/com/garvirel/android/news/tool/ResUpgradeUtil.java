/*
 * Upgrades downloadable resource files in two background stages. upgradeRes records the versions
 * and context, cancels the version-update task and asks the server for the file URLs of the
 * old-to-new version pair. ResUpdateTask parses the JSON array reply and starts
 * ResFileDownloadTask, which downloads the files one after another under MD5-derived names. The
 * new version is saved to preferences only when every file succeeds, and a reload broadcast goes
 * out afterwards. Low space and non-OK responses are shown as toasts through the handler.
 */
package com.garvirel.android.news.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.service.ResAbstractTask;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * 新闻资源文件升级
 */
@SuppressLint("NewApi")
public class ResUpgradeUtil {
	private static ResUpgradeUtil instance = new ResUpgradeUtil();
	private Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
	private int mOldVersion;
	private int mNewVersion;
	private Context mContext;
	private String mAppInfo;

	private SharePrefUtil mPreferenceUtil;

	private static final int NO_NET = 1;
	private static final int LOW_SDCARD = 2;
	/**
	 * The download runs in doInBackground, which posts NO_NET or LOW_SDCARD here instead of
	 * showing toasts itself.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case NO_NET:
				ToastUtils.showToast(mContext,
						mContext.getString(R.string.rec_nonet));
				break;
			case LOW_SDCARD:
				ToastUtils.showToast(
						mContext,
						mContext.getResources().getString(
								R.string.res_upgrade_nospace_toast));
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};

	public static ResUpgradeUtil getInstance() {
		if (instance == null) {
			instance = new ResUpgradeUtil();
		}
		return instance;
	}

	private ResUpgradeUtil() {

	}

	/**
	 * 升级资源文件
	 * 
	 * @param oldVersion
	 *            当前客户端资源文件版本号
	 * @param newVersion
	 *            最新资源文件的版本号
	 * @param context
	 */
	public void upgradeRes(int oldVersion, int newVersion, Context context) {
		mContext = context;
		mOldVersion = oldVersion;
		mNewVersion = newVersion;
		mAppInfo = AppInfo.getInstance().AppInfoSearch(mContext);
        // 取消版本更新窗口的任务
		AppVersionUtil.getInstance().cancelVersionTask();
		
		ResUpdateTask updateTask=new ResUpdateTask(mAppInfo); 
		// The path ends in "old-new"; for example, versions 3 and 5 give ".../resources/3-5".
		updateTask.execute("https://www.newsapp.example/appversion/news/resources/" + mOldVersion + "-" + mNewVersion);
 
	}

	/**
	 * 取消资源下载任务
	 */
	private void cancelTask() {
		reloadPostDetail();
	}

	/**
	 * 下载后webview重新加载
	 */
	private void reloadPostDetail() {
		Intent intent = new Intent("com.garvirel.android.news.webview.reload");
		mContext.sendBroadcast(intent);
	}

	/**
	 * 用户请求更新资源
	 * 
	 */
	class ResUpdateTask extends ResAbstractTask {

		public ResUpdateTask(String appInfo) {
			super(mContext);
        }

		@Override
		protected void onPostExecute(String result) {
			// A null or empty reply starts no download and sends no reload broadcast.
			if (result != null && !"".equals(result)) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					// A reply that is not a JSON array throws JSONException, and the handler
					// reached then is cancelTask, which only broadcasts the reload.
					String[] urlsArr = new String[jsonArray.length()];
					for (int i = 0; i < jsonArray.length(); i++) {
						urlsArr[i] = jsonArray.getString(i);
					}
					ResFileDownloadTask resFileDownloadTask = new ResFileDownloadTask();
					resFileDownloadTask.execute(urlsArr);
				} catch (JSONException e) {
					cancelTask();
				}
				super.onPostExecute(result);
			}
		}
	}

	/**
	 * 资源下载，任何一个文件失败即返回 "false"
	 * 
	 */
	class ResFileDownloadTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String mAppInfo = AppInfo.getInstance().AppInfoSearch(mContext);
			for (int i = 0; i < params.length; i++) {
				String resUrl = params[i];
				Log.e("ResFileDownloadTask", resUrl);
				HttpURLConnection conn = null;
				FileOutputStream fileOut = null;
				InputStream input = null;
				String downloadFileDir;
				long freeSpace = 0;

				// With external storage, files go under garvirel_news and free space is measured
				// there; otherwise they go under the package files directory and the data
				// partition is measured.
				if (CommonUtil.hasSDCard()) {
					downloadFileDir = CommonUtil.getRootFilePath()
							+ "/garvirel_news/";

					File SDCard = Environment.getExternalStorageDirectory();
					freeSpace = SDCard.getFreeSpace();
				} else {
					downloadFileDir = CommonUtil.getRootFilePath()
							+ "/com.garvirel.android.news/files/";
					freeSpace = Environment.getDataDirectory().getFreeSpace();
				}
				// The name is derived from the URL alone, so the same URL always maps to the same
				// file path.
				File resFile = new File(downloadFileDir
						+ fileNameGenerator.generate(resUrl));
				// 先写入临时文件，完整下载后才改名，避免留下不完整的资源文件
				File tmpFile = new File(resFile.getPath() + ".tmp");
				if (!resFile.exists()) {
					// 如果父级目录不存在，创建父级目录
					File parentFile = resFile.getParentFile();
					parentFile.mkdirs();
				}
				try {
					URL url = new URL(resUrl);
					conn = (HttpURLConnection) url.openConnection();
					conn.setRequestProperty("User-agent", mAppInfo);
					conn.setUseCaches(false);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					int contentLength = conn.getContentLength();
					Log.e("ResFileDownloadTask", "contentLength" + contentLength);
					// Space is checked against the length declared in the response header before
					// the body is read; a shortfall stops the whole batch with a toast.
					if (freeSpace < contentLength) {
						handler.sendEmptyMessage(LOW_SDCARD);
						return "false";
					}

					// Any status other than 200 is reported as no network and aborts the remaining
					// URLs.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						input = conn.getInputStream();
						fileOut = new FileOutputStream(tmpFile);
						byte[] buffer = new byte[2048];
						int len;
						while ((len = input.read(buffer)) != -1) {
							fileOut.write(buffer, 0, len);
						}
						fileOut.flush();
					} else {
						handler.sendEmptyMessage(NO_NET);
						return "false";
					}
				} catch (MalformedURLException e) {
					return "false";
				} catch (IOException e) {
					return "false";
				} finally {
					if (input != null) {
						try {
							input.close();
						} catch (IOException e) {
							return "false";
						}
					}
					if (fileOut != null) {
						try {
							fileOut.close();
						} catch (IOException e) {
							return "false";
						}
					}
				}
				// The rename runs only after both streams are closed, so the final name only ever
				// holds a completely written file; files renamed in earlier iterations remain if a
				// later one fails.
				if (!tmpFile.renameTo(resFile)) {
					return "false";
				}

			}
			return "success";
		}

		@Override
		protected void onPostExecute(String result) {
			// On any failure the stored resource version stays unchanged.
			if (result.equals("success")) {
				mPreferenceUtil = SharePrefUtil.getInstance(mContext);
				mPreferenceUtil.setResVersionCd(mNewVersion);
			} else {
				cancelTask();
			}
			reloadPostDetail();
			super.onPostExecute(result);
		}

	}

}
