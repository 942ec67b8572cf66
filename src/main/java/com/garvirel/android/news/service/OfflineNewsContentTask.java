/*
 * Downloads one channel's articles and then its images for offline reading, resuming from the
 * article index, image index and progress that the OfflineBinder keeps under mTag. doInBackground
 * fetches each article whose cached content is "noneInfo" and hands the JSON to JsonAnalyse, with
 * progress scaled from 0 to 44. downLoadImg then asks for the image list of all ids and saves each
 * image to storage, with progress scaled from 44 to 100. If the binder is paused or the network is
 * lost, either phase saves its index, sets status 3, removes the task from the pool and cancels
 * itself, which leads to onCancelled. onProgressUpdate feeds each step and its delta to the binder
 * and the TextView.
 */
package com.garvirel.android.news.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.tool.CommonUtil;
import com.garvirel.android.news.tool.JsonAnalyse;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.ToastUtils;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;

@SuppressLint({ "NewApi", "HandlerLeak" })
public class OfflineNewsContentTask extends AsyncTask<String, Integer, String> {

  private ArrayList<String> articleIdList;

  private TextView progress;
  private Context mContext;

  // Static, so it is shared by every instance: it is read from SharePrefUtil only the first time
  // an instance is built and is sent as the User-agent header on each request.
  private static String mAppInfo;

  private NewsCacheSharePref mCacheSharePref;

  // Each saved image is named by the MD5 of its URL, so an image already on disk is found by file
  // existence and not fetched again.
  private Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

  private OfflineDownloadService.OfflineBinder mBinder;

  private int mTag;

  private CallBackInterface mc;

  private String mOffArticleIds;

  // Makes onProgressUpdate send the change broadcast only once per task, on the first positive
  // percentage.
  private boolean isFirstTime = true;

  // Starts with the caller's thumbnail URLs and is extended in downLoadImg with the URLs from the
  // image response. addAll throws if thumbImgList is null.
  private ArrayList<String> mThumbImgUrls = new ArrayList<String>();

  public OfflineNewsContentTask(Context context,
      CallBackInterface callBack,
      ArrayList<String> articleIdList, String articleIds, TextView progress,
      int tag, OfflineDownloadService.OfflineBinder binder,
      ArrayList<String> thumbImgList) {
    if (this.mContext == null) {
      this.mContext = context;
    }
    if (mAppInfo == null) {
      mAppInfo = SharePrefUtil.getInstance(context).getAppInfo();
    }
    this.mBinder = binder;
    mc = callBack;
    this.articleIdList = articleIdList;
    this.progress = progress;
    this.mTag = tag;
    mCacheSharePref = NewsCacheSharePref.getInstance(context);
    mOffArticleIds = articleIds;
    mThumbImgUrls.addAll(thumbImgList);
  }

  // onProgressUpdate writes to whichever view is set when it runs, so a new screen can rebind the
  // percentage display mid-download.
  public void setProgressView(TextView progress) {
    this.progress = progress;
  }

  @Override
  protected String doInBackground(String... params) {
    String result = null;
    InputStream is = null;
    int previousProgress;
    // Resumes from the saved progress and article index, so a restarted task does not publish
    // steps it already counted.
    previousProgress = mBinder.getCurrenProgress(mTag);
    final int articleIdIndex = mBinder.getCurrenArticleIndex(mTag);

    for (int i = articleIdIndex; i < articleIdList.size(); i++) {
      if (!mBinder.isPause() && NetworkUtil.getInstance().isNetworkConnected(mContext)) {
        final String curArticId = articleIdList.get(i);
        // Maps the article phase onto 0..44 with integer division. For example, with 10 articles,
        // i=4 gives 5*44/10 = 22 and the last article gives 44.
        int curProgress = (i + 1) * 44 / articleIdList.size();
        // Only articles whose cached content reads "noneInfo" are fetched. Others are counted
        // toward progress without any network call.
        if ("noneInfo".equals(mCacheSharePref.getArticleContent(curArticId))) {
          try {
            URL url = new URL("http://news.garvirel.com/api/GetArticle?ids=" + curArticId + "&content=true&offline=true");
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestProperty("User-agent", mAppInfo);
            conn.setRequestProperty("Accept-Encoding", "identity");
            conn.setUseCaches(false);
            conn.setReadTimeout(10000);
            conn.setConnectTimeout(10000);

            ByteArrayBuffer baf = new ByteArrayBuffer(4000);
            byte[] chunk = new byte[2048];
            int dataSize = 0;

            is = conn.getInputStream();
            while ((dataSize = is.read(chunk)) != -1) {
              // 暂停或断网时退出当前任务
              if (!mBinder.isPause() && NetworkUtil.getInstance().isNetworkConnected(mContext)) {
                baf.append(chunk, 0, dataSize);
              } else {
                // Saves i rather than i+1 because the partly read buffer is discarded, so a
                // resumed task refetches this article from the start.
                mBinder.setCurrenArticleIndex(mTag, i);
                mBinder.setChannelDownloadStatus(mTag, 3);
                mBinder.cancelTaskFromPool(mTag);
                this.cancel(true);
                return null;
              }
            }
            // Decodes the bytes with the platform default charset.
            String str = new String(baf.toByteArray(), 0, baf.length());
            JsonAnalyse.getInstance().analyseNewsContentInfoArray(str, mContext);
          } catch (IOException e) {
            // The percentage for the failing article is still published, yet index i is saved, so
            // this article is retried on resume.
            if (curProgress - previousProgress > 0) {
              publishProgress(curProgress, curProgress - previousProgress);
            }
            // 网络或I/O错误，记下位置并暂停
            mBinder.setCurrenArticleIndex(mTag, i);
            mBinder.setChannelDownloadStatus(mTag, 3);
            mBinder.cancelTaskFromPool(mTag);
            this.cancel(true);
            return null;
          } finally {
            if (is != null) {
              try {
                is.close();
              } catch (IOException e) {
              }
            }
          }
        }
        // Publishes only when the whole percentage advances, and sends the delta so the binder's
        // total grows by exactly the new amount. With 100 articles, i=0 gives 0 and publishes
        // nothing.
        if (curProgress - previousProgress > 0) {
          publishProgress(curProgress, curProgress - previousProgress);
          previousProgress = curProgress;
        }
      } else {
        mBinder.setCurrenArticleIndex(mTag, i);
        mBinder.setChannelDownloadStatus(mTag, 3);
        mBinder.cancelTaskFromPool(mTag);
        this.cancel(true);
        return null;
      }
    }

    if (!mBinder.isPause() && NetworkUtil.getInstance().isNetworkConnected(mContext)) {
      result = downLoadImg();
    } else {
      mBinder.setCurrenArticleIndex(mTag, 30);
      mBinder.setChannelDownloadStatus(mTag, 3);
      mBinder.cancelTaskFromPool(mTag);
      this.cancel(true);
      return null;
    }

    return result;
  }

  // Returns "success" once the image loop ends, or when it stops for lack of space. It returns
  // null if the list request fails or the task pauses.
  private String downLoadImg() {
    ByteArrayBuffer baf = new ByteArrayBuffer(4000);
    byte[] chunk = new byte[2048];
    int dataSize = 0;
    InputStream is = null;
    HttpURLConnection conn = null;

    // 请求图片相关
    URL url = null;
    HttpURLConnection con = null;
    InputStream inStream = null;
    FileOutputStream fos = null;

    try {
      // A single request covers all ids in mOffArticleIds at once.
      url = new URL("http://news.garvirel.com/api/GetArticle?ids=" + mOffArticleIds + "&image=true");
      conn = (HttpURLConnection) url.openConnection();
      conn.setRequestProperty("User-agent", mAppInfo);
      conn.setRequestProperty("Accept-Encoding", "identity");
      conn.setUseCaches(false);
      conn.setReadTimeout(10000);
      conn.setConnectTimeout(10000);

      is = conn.getInputStream();
      // Stops reading once the task is cancelled; whatever bytes were read are then still parsed.
      while (!this.isCancelled() && (dataSize = is.read(chunk)) != -1) {

        baf.append(chunk, 0, dataSize);
      }
    } catch (IOException e) {
      // A failed list request returns null without saving any resume state, so onPostExecute does
      // not call the callback.
      return null;
    } finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {
        }
      }
      if (fos != null) {
        try {
          fos.close();
        } catch (IOException e) {
        }
      }
    }
    String str = new String(baf.toByteArray(), 0, baf.length());
    ArrayList<String> imgArrayList = JsonAnalyse.getInstance()
        .analyseOfflineImg(str);

    mThumbImgUrls.addAll(imgArrayList);

    int previousProgress;

    previousProgress = mBinder.getCurrenProgress(mTag);
    int elementPosition = mBinder.getCurrenImgIndex(mTag);

    for (int i = elementPosition; i < mThumbImgUrls.size(); i++) {

      if (!mBinder.isPause() && NetworkUtil.getInstance().isNetworkConnected(mContext)) {
        // Maps the image phase onto 44..100. For example, with 8 images, i=3 gives 4*56/8+44 = 72
        // and the last image gives 100.
        int curImgProgress = (i + 1) * 56 / mThumbImgUrls.size() + 44;

        // 下载图片的地址
        String path = mThumbImgUrls.get(i);

        // 获取下载后文件存储路径
        String downloadFileDir = null;
        long freeSize = 0l;
        if (CommonUtil.hasSDCard()) {
          downloadFileDir = CommonUtil.getRootFilePath() + "/garvirel_news/";
          freeSize = Environment.getExternalStorageDirectory().getFreeSpace();
        } else {
          downloadFileDir = CommonUtil.getRootFilePath() + "/com.garvirel.android.news/files/";
          freeSize = Environment.getDataDirectory().getFreeSpace();
        }
        // An image whose file already exists skips the download but still counts toward progress.
        File resFile = new File(downloadFileDir + fileNameGenerator.generate(path));
        if (!resFile.exists()) {
          if (!resFile.getParentFile().exists())
            resFile.getParentFile().mkdirs();

          try {
            url = new URL(path);
            con = (HttpURLConnection) url.openConnection();
            con.setRequestProperty("User-agent", mAppInfo);
            con.setReadTimeout(30 * 1000);
            con.setConnectTimeout(30 * 1000);
            con.setUseCaches(false);
            con.setInstanceFollowRedirects(true);

            // 判断剩余空间容量，若不够，则提示
            if (freeSize < con.getContentLength()) {
              ToastUtils.showToast(
                  mContext,
                  mContext.getResources().getString(
                      R.string.postdetail_toast_neicun));
              // 停止下载剩余图片
              break;
            }

            // For a non-200 response, continue skips this image's progress step and the pause
            // check, while finally still closes the streams.
            if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
              inStream = con.getInputStream();
              fos = new FileOutputStream(resFile);

              byte[] buffer = new byte[2048];
              int len;
              while ((len = inStream.read(buffer)) != -1) {
                fos.write(buffer, 0, len);
              }
              fos.flush();
            } else {
              // 响应异常时直接跳过该图片
              continue;
            }
          } catch (IOException e) {
            // Without this delete, a truncated file would pass the exists() check and never be
            // downloaded again.
            resFile.delete();// 删除写了一半的图片
            if (curImgProgress - previousProgress > 0) {
              publishProgress(curImgProgress, curImgProgress - previousProgress);
              previousProgress = curImgProgress;
            }
          } finally {
            if (inStream != null) {
              try {
                inStream.close();
              } catch (IOException e) {
              }
            }
            if (fos != null) {
              try {
                fos.close();
              } catch (IOException e) {
              }
            }
          }

        }

        if (curImgProgress - previousProgress > 0) {
          publishProgress(curImgProgress, curImgProgress - previousProgress);
          previousProgress = curImgProgress;
        }
        // 判断是否需要暂停异步任务
        if (mBinder.isPause() || !NetworkUtil.getInstance().isNetworkConnected(mContext)) {
          mBinder.setCurrenImgIndex(mTag, i);
          mBinder.setChannelDownloadStatus(mTag, 3);
          mBinder.cancelTaskFromPool(mTag);
          this.cancel(true);
          return null;
        }
      } else {

        mBinder.setCurrenImgIndex(mTag, i);
        mBinder.setChannelDownloadStatus(mTag, 3);
        mBinder.cancelTaskFromPool(mTag);
        this.cancel(true);
        return null;
      }
    }

    // With no images, 56 steps of 1 (45..100) fill the bar and the binder total.
    if (mThumbImgUrls.size() == 0) {// 当文章中没图片时，直接补全56%的进度条
      for (int i = 1; i <= 56; i++) {
        publishProgress(i + 44, 1);
      }
    }
    return "success";
  }

  @Override
  protected void onProgressUpdate(Integer... values) {
    // values[0] is this channel's percentage (0..100), and values[1] is the delta added to the
    // binder's overall total.
    Log.e("onProgressUpdate", "" + values[0]);

    if (values[0] > 0 && isFirstTime) {
      isFirstTime = false;
      Intent intentRedTip = new Intent("com.garvirel.android.news.offline.change");
      mContext.sendBroadcast(intentRedTip);
    }

    Log.e("onProgressUpdate=" + mTag, "" + values[0]);

    mBinder.setCurrenProgress(mTag, values[0]);
    mBinder.setCurrenTotalProgress(mBinder.getCurrenTotalProgress()
        + values[1]);

    progress.setText(values[0] + "%");
  }

  @Override
  protected void onPostExecute(String result) {
    if ("success".equals(result)) {
      mc.offlineDownloadComplete();
    }
    super.onPostExecute(result);
  }

  @Override
  protected void onCancelled() {
    // Every cancel path ends here, which puts the binder into its paused state and broadcasts the
    // change.
    mBinder.pause();
    Intent intentRedTip = new Intent("com.garvirel.android.news.offline.change");
    mContext.sendBroadcast(intentRedTip);
    Log.e("OfflineNewsContentTask", "" +this.isCancelled());
    super.onCancelled();
  }

}
