/*
 * Asks a server for APK upgrade details between two version codes and shows a dialog that cannot
 * be cancelled, offering the download. upgradeApk stores the context and versions and starts
 * UpgradeTask, whose onPostExecute fills the version, file length and URL fields and then shows
 * the dialog. The confirm button cancels the version check and any earlier download, then starts
 * DownLoadUpgradeFileTask with the stored URL. The ignore button passes the old version to
 * SharePrefUtil.setUpdateVersion and cancels the version check.
 */
package com.garvirel.android.news.tool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;

import com.garvirel.android.news.R;
import com.garvirel.android.news.service.AbstractTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * apk升级下载
 *
 */
@SuppressLint("NewApi")
public class ApkUpgradeUtil
{

    /**
     * Eagerly created singleton; each upgradeApk call overwrites its fields, and the dialog
     * listeners read them later.
     */
    private static ApkUpgradeUtil instance = new ApkUpgradeUtil();
    private Context mContext;
    private int mOldVersion,mNewVersion;
    private String mVersionServer;
    private DownLoadUpgradeFileTask mDownloadTask;
    private int fileLength;
    private String url; 
    
	public static ApkUpgradeUtil getInstance()
	{
		return instance;
	}
	
	private ApkUpgradeUtil(){
		
	}
    
    public void upgradeApk(int oldVersion, int newVersion, Context context)
    {
        mContext = context;
        mNewVersion = newVersion;
        mOldVersion = oldVersion;
        
        UpgradeTask upgradeTask = new UpgradeTask(mContext);
        Log.e("upgradeApk", oldVersion+"-"+newVersion);
        // The request path joins the old and new version codes with a hyphen, so 12 and 15 give a
        // path ending in 12-15.
        upgradeTask.execute("https://www.news-app.example/appversion/news/android/"+oldVersion+"-"+newVersion);
        

    }
    
    // 显示升级的dialog
    public void showUpgradeDlg(String feature)
    {
        CustomDialog dialog = new CustomDialog.Builder(mContext)
                .setTitle(R.string.upgrade_dialog_title)
                .setMessage("v " + mVersionServer + "版" + "\n" + feature)
                .setPositiveButton(R.string.upgrade_dialog_shengji, okLis)
                .setNegativeButton(R.string.history_dialog_ignore, cancelLis)
                .create();
        // The user has to pick a button, because neither the back key nor an outside tap closes
        // the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
        
    }
    
    private DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener()
    {
        
        public void onClick(DialogInterface dialog, int which)
        {
        	AppVersionUtil.getInstance().cancelVersionTask();
			if (mDownloadTask != null) {
				mDownloadTask.cancel(true);
			}
        	DownLoadUpgradeFileTask.selfExecute(mContext, url,true);
        }
    };
    
    private DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener()
    {
        
        public void onClick(DialogInterface dialog, int which)
        {
        	SharePrefUtil.getInstance(mContext).setUpdateVersion(mOldVersion, true);
        	AppVersionUtil.getInstance().cancelVersionTask();
        	dialog.dismiss();
        	
        }
    };
    
	class UpgradeTask extends AbstractTask {

		public UpgradeTask(Context context) {
			super(context);
		}

		@Override
		protected void onPostExecute(String result) {
			// A null or empty body shows the home_toast_loadmore toast instead of the dialog; a
			// JSON error is only logged and shows nothing.
			if (result!=null&&!"".equals(result)) {
				try {
					JSONObject jsonObj = new JSONObject(result);
					mVersionServer = jsonObj.getString("version");
					fileLength = jsonObj.getInt("fileLength");
					url = jsonObj.getString("url");
					Log.e("UpgradeTask", url);
					String feature = jsonObj.getString("feature");
					showUpgradeDlg(feature);
				} catch (JSONException e) {
					e.printStackTrace();
				}				
			} else {
				ToastUtils.showToast(mContext, mContext.getString(R.string.home_toast_loadmore));
			}

		}

	}
}
