/*
 * Downloads a JSON document from the URL given as the first task parameter, extracts image URLs
 * from it with JsonAnalyse, and saves each image that is not already on disk. Images go under an
 * MD5-derived file name, in external storage or the app's files directory. Progress is spread from
 * 60 to 100 percent across the images. Each step is shown in the TextView and stored per tag, and
 * the increment is added to a running offline total in NewsCacheSharePref. When work ends, the
 * callback's offlineDownloadComplete runs on the UI thread.
 */
package com.garvirel.android.news.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.tool.CommonUtil;
import com.garvirel.android.news.tool.JsonAnalyse;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.ToastUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.HttpStatus;
import org.apache.http.util.ByteArrayBuffer;

@SuppressLint("NewApi")
public class OfflineImageDownloadTask extends AsyncTask<String, Integer, String> {

	private TextView progress;
	private Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();
	private String mAppInfo;
	private Context mContext;
	private NewsCacheSharePref mSharePrefUtil;
	private CallBackInterface mc;
	private int mTag;
	
	public OfflineImageDownloadTask(Context context,TextView progress,CallBackInterface mCallBack,int tag){
		// mAppInfo is sent as the User-agent header on the JSON request and on every image
		// request.
		if(mAppInfo == null){
			mAppInfo = SharePrefUtil.getInstance(context).getAppInfo();
		}
		this.progress = progress;
		this.mContext = context;
		this.mTag = tag;
		mSharePrefUtil = NewsCacheSharePref.getInstance(mContext);
		mc=mCallBack;
	}
	
	public void setProgressView(TextView progress){
		this.progress = progress;
	}
	
	@Override
	protected String doInBackground(String... params) {
		InputStream is = null;
		FileOutputStream fos = null;
		// The JSON body is collected in memory; exceptions are swallowed, so after a failed or
		// cancelled read whatever bytes arrived are still parsed below.
		ByteArrayBuffer arrayBuffer = new ByteArrayBuffer(4000);
		try {
			URL url = new URL(params[0]);
			URLConnection conn = url.openConnection();
			conn.setRequestProperty("User-agent", mAppInfo);
			conn.setUseCaches(false);
			conn.setReadTimeout(10000);
			conn.setConnectTimeout(10000);
			
			is = conn.getInputStream();
			
			byte[] buf = new byte[2048];
			int len = -1;
			
			// Cancellation only stops this read loop; the image loop below never checks
			// isCancelled.
			while (!isCancelled() && (len = is.read(buf)) != -1) {
				arrayBuffer.append(buf, 0, len);
			}
			
		} catch (MalformedURLException e) {
		} catch (IOException e) {
		} finally {
			if (null != is) {
				try {
					is.close();
					is = null;
				} catch (IOException e) {
				}
			}

			if (null != fos) {
				try {
					fos.close();
					fos = null;
				} catch (IOException e) {
				}
			}
		}
		String content = new String(arrayBuffer.toByteArray(), 0,arrayBuffer.length());
		ArrayList<String> imgArrayList = JsonAnalyse.getInstance().analyseOfflineImg(content);
		// image downloads cover the progress range from 60 to 100
		int previousProgress = 60;
		for (int i = 0; i < imgArrayList.size(); i++) {
			// Integer division makes the last image always reach 100. With 3 images the steps are
			// 73, 86, 100. With 80 images, i=0 gives 60, so nothing is published until i=1 gives
			// 61.
			int curProgress = 60 + (i + 1) * 40 / imgArrayList.size();
			String url = imgArrayList.get(i);
			String downloadFileDir ; 
			long freeSpace ;
			if(CommonUtil.hasSDCard()){ 
				downloadFileDir = CommonUtil.getRootFilePath() + "/garvirel_news/" ;
				freeSpace = Environment.getExternalStorageDirectory().getFreeSpace();
			}else{ 
				downloadFileDir = CommonUtil.getRootFilePath() + "/com.garvirel.android.news/files/" ;
				freeSpace = Environment.getDataDirectory().getFreeSpace();
			} 
			Log.i("downloadFileDir", "url"+url);
			// An image whose file already exists is not fetched again, but progress still advances
			// for it.
			File resFile = new File(downloadFileDir +fileNameGenerator.generate(url)); 
			Log.e("resFile", "resFile.getAbsolutePath()-----"+resFile.getAbsolutePath());
			if(!resFile.exists()){
				if(!resFile.getParentFile().exists()){
					resFile.getParentFile().mkdirs();
				}
				FileOutputStream imageOut = null;
				try {
					URL imgurl = new URL(url);
					HttpURLConnection imgconn = (HttpURLConnection) imgurl.openConnection();
					imgconn.setRequestProperty("User-agent", mAppInfo);
					imgconn.setUseCaches(false);
					int fileLength = imgconn.getContentLength();
					Log.i("OfflineImageDownloadTask", "contentLength:"+fileLength);
					// getContentLength returns -1 when the length is unknown, so that case passes
					// this check. The break ends the whole loop, and no progress is added for the
					// remaining images.
					if(freeSpace<fileLength){
						ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.postdetail_toast_neicun));
						break;
					}
					// A non-200 response skips the progress step for this image. The next step
					// adds the skipped share, because the increment is always curProgress minus
					// previousProgress.
					if(imgconn.getResponseCode() != HttpStatus.SC_OK){
						continue;
					}
					is = imgconn.getInputStream();
					imageOut = new FileOutputStream(resFile);
					byte[] imgbuf = new byte[2048];
					int imglen = -1;
					while (-1 != (imglen = is.read(imgbuf))) {
						imageOut.write(imgbuf, 0, imglen);
					}
					imageOut.flush();
				} catch (MalformedURLException e) {
					// Progress advanced here makes the later check at the loop end see zero
					// difference, so a failed image is counted once.
					if (curProgress - previousProgress > 0) {
						publishProgress(curProgress);
						mSharePrefUtil.addOfflineTotalProgress(curProgress-previousProgress);
						previousProgress = curProgress;
					}
				} catch (IOException e) {
					if (curProgress - previousProgress > 0) {
						publishProgress(curProgress);
						mSharePrefUtil.addOfflineTotalProgress(curProgress-previousProgress);
						previousProgress = curProgress;
					}
				} finally {
					if (null != is) {
						try {
							is.close();
							is = null;
						} catch (IOException e) {
						}
					}

					if (null != imageOut) {
						try {
							imageOut.close();
							imageOut = null;
						} catch (IOException e) {
						}
					}
				}
			}
			if (curProgress - previousProgress > 0) {
				publishProgress(curProgress);
				mSharePrefUtil.addOfflineTotalProgress(curProgress-previousProgress);
				previousProgress = curProgress;
			}
		}
		// With no images, forty one-point steps still add the full 40 to the stored total.
		if(imgArrayList.size() == 0){
			for (int i = 1; i <= 40; i++) {
				int curProgress = 60 + i;
				publishProgress(curProgress);
				mSharePrefUtil.addOfflineTotalProgress(1);
			}
		}
		return null;
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		// Runs on the UI thread; the latest percent is also saved under mTag.
		progress.setText(values[0] + "%");
		mSharePrefUtil.setOfflineItemProgress(mTag, values[0]);
		Log.i("OfflineImageDownloadTask",mSharePrefUtil.getOfflineTotalProgress()+"");
	}

	@Override
	protected void onPostExecute(String result) {
		mc.offlineDownloadComplete();
		super.onPostExecute(result);
	}

}
