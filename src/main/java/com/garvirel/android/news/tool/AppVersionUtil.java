/*
 * Compares the app's version code with the one a server reports and hands off to ApkUpgradeUtil
 * when the server's code is higher. startApkTask stores the context and local versions, and it
 * starts AppVersionTask only if none is held. cancelVersionTask cancels that task and clears the
 * reference, so that a later check can start. The server's resource version is saved to
 * SharePrefUtil before the comparison.
 */
package com.garvirel.android.news.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.garvirel.android.news.R;
import com.garvirel.android.news.service.AbstractTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 跟踪app版本
 * 
 *
 */
@SuppressLint("HandlerLeak")
public class AppVersionUtil {
	private Context mContext;

	private AppVersionTask versionTask;
	private static AppVersionUtil instance;

	private AppVersionUtil() {
	}

	public static AppVersionUtil getInstance() {
		if (instance == null) {
			instance = new AppVersionUtil();
		}
		return instance;
	}

	private int mAppVersionCode;
	private int mServerAndroidVersion;
	private int mResVersionCd;
	private int mServerResVersion;
	private SharePrefUtil mSharePreferUtil;
	
	public void cancelVersionTask(){
		if (versionTask != null) {
			Log.e("cancelVersionTask", "versionTask");
			versionTask.cancel(true);
			versionTask = null;
		}
		
	}
	
	public void startApkTask(Context context, String url,int appVersionCode,int resVersionCd) {
		this.mContext = context;
		mAppVersionCode = appVersionCode;
		mResVersionCd = resVersionCd;
		mSharePreferUtil = SharePrefUtil.getInstance(mContext);
		// While a task is held, repeated calls start nothing, though the stored context and
		// versions are still updated.
		if (versionTask == null) {
			versionTask = new AppVersionTask(mContext);
			versionTask.execute(url);
		}
	}

	class AppVersionTask extends AbstractTask {

		public AppVersionTask(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null && !"".equals(result)) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					mServerAndroidVersion = jsonObj.getInt("android");
					mServerResVersion = jsonObj.getInt("resources");
					//将服务器返回的资源版本号存入本地SharePrefUtil
					mSharePreferUtil.setResServerVersionCd(mServerResVersion);
					// For example, local 12 and server 15 start an upgrade, and the task reference
					// stays set until ApkUpgradeUtil's dialog buttons call cancelVersionTask;
					// local 15 or higher shows the up-to-date toast and clears the task.
					if (mAppVersionCode < mServerAndroidVersion) {
						ApkUpgradeUtil.getInstance().upgradeApk(mAppVersionCode, mServerAndroidVersion, mContext);						
					} else {
						ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.upgrade_toast_new));
						cancelVersionTask();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				super.onPostExecute(result);
			} else {
				ToastUtils.showToast(mContext, mContext.getString(R.string.rec_check_update_fail));
				cancelVersionTask();
			}
		}

	}
}
