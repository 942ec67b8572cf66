/*
 * Downloads an APK from the given URL in the background into a temporary file and shows percentage
 * progress in a cancellable dialog. On success it renames the file into place. onPostExecute then
 * either opens the package installer or shows a toast chosen by mError. mError is written on the
 * worker thread and read on the UI thread after the task ends.
 */
package com.garvirel.android.news.tool;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.AppInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本apk，显示下载进度，完成后打开安装界面
 */
public class DownLoadUpgradeFileTask extends AsyncTask<String, Integer, File> {
	private static final int NO_NET = 1;
	private static final int LOW_SDCARD = 2;
	private Context mContext;
	private boolean mIsInstall;
	private ProgressDialog mDialog;
	/**
	 * Defaults to no-network, so any failure other than low space shows the network toast.
	 */
	private int mError = NO_NET;

	private DownLoadUpgradeFileTask(Context context, boolean isInstall) {
		mContext = context;
		mIsInstall = isInstall;
	}

	/**
	 * @param isInstall 下载完成后是否打开安装界面
	 */
	public static void selfExecute(Context context, String apkUrl,
			boolean isInstall) {
		new DownLoadUpgradeFileTask(context, isInstall).execute(apkUrl);
	}

	@Override
	protected void onPreExecute() {
		mDialog = new ProgressDialog(mContext);
		mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mDialog.setTitle(R.string.upgrade_dialog_title);
		mDialog.setMessage("正在下载新版本…");
		mDialog.setMax(100);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the dialog cancels the task with interrupt; the read loop also checks
				// isCancelled, and AsyncTask then calls onCancelled instead of onPostExecute.
				cancel(true);
			}
		});
		mDialog.show();
	}

	@Override
	protected File doInBackground(String... params) {
		File apkFile = new File(FileManager.getSaveFilePath(), "garvirel_news.apk");
		// Writing to a .tmp file and renaming it at the end keeps a partial download from ever
		// sitting at the final APK path.
		File tmpFile = new File(apkFile.getPath() + ".tmp");
		HttpURLConnection conn = null;
		InputStream input = null;
		FileOutputStream fileOut = null;
		boolean success = false;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setRequestProperty("User-agent", AppInfo.getInstance()
					.AppInfoSearch(mContext));
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int contentLength = conn.getContentLength();
			// Free space is checked before the response code; getContentLength returns -1 when the
			// length is unknown, which always passes this check.
			if (apkFile.getParentFile().getFreeSpace() < contentLength) {
				mError = LOW_SDCARD;
				return null;
			}
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				input = conn.getInputStream();
				fileOut = new FileOutputStream(tmpFile);
				byte[] buffer = new byte[4096];
				long total = 0;
				int len;
				while (!isCancelled() && (len = input.read(buffer)) != -1) {
					fileOut.write(buffer, 0, len);
					total += len;
					if (contentLength > 0) {
						// The percentage uses long arithmetic: 2,500,000 of 10,000,000 bytes gives
						// 25, and no product overflows an int.
						publishProgress((int) (total * 100 / contentLength));
					}
				}
				fileOut.flush();
				// A download cancelled mid-stream is not marked successful, so its temp file is
				// deleted below.
				success = !isCancelled();
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					// A failed close may leave data unwritten, so the file is treated as
					// incomplete.
					success = false;
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// renameTo can fail, in which case the temp file is removed and null is returned.
		if (success && tmpFile.renameTo(apkFile)) {
			// 安装程序需要能读取该文件（无SD卡时在应用私有目录中）
			apkFile.setReadable(true, false);
			return apkFile;
		}
		tmpFile.delete();
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		mDialog.setProgress(values[0]);
	}

	@Override
	protected void onCancelled() {
		mDialog.dismiss();
	}

	@Override
	protected void onPostExecute(File apkFile) {
		mDialog.dismiss();
		if (apkFile == null) {
			if (mError == LOW_SDCARD) {
				ToastUtils.showToast(mContext, mContext.getResources()
						.getString(R.string.res_upgrade_nospace_toast));
			} else {
				ToastUtils.showToast(mContext,
						mContext.getString(R.string.rec_nonet));
			}
			return;
		}
		if (mIsInstall) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(apkFile),
					"application/vnd.android.package-archive");
			// NEW_TASK allows starting the installer from a non-Activity context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
