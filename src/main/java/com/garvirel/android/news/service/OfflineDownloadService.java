/*
 * Bound service that holds the offline download state of every channel and exposes it through
 * OfflineBinder. Channels are keyed by an integer tag, with 0 to 11 seeded in onCreate.
 * downloadMap holds one OfflineHttpService per running channel, taskMap holds the latest AsyncTask
 * per tag, and three maps hold each channel's status, progress and total. Every task goes through
 * one static single-thread executor on API 11 and later, so requests from all channels run one
 * after another. The shared isPause flag is read by OfflineHttpService before each step and by
 * menuProRefresh, which polls totalProgress to keep a menu label up to date.
 */
package com.garvirel.android.news.service;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.garvirel.android.news.tool.SharePrefUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint("NewApi")
public class OfflineDownloadService extends Service {
private TextView mProgressBar;
private SharePrefUtil mSharePrefUtil;
private int totalProgress;
private OfflineBinder mBinder;
/**
 * Starts true, so nothing downloads until the binder's start() clears it.
 */
private boolean isPause = true;
public boolean isAllChannelComplete;
private HashMap<Integer, OfflineHttpService> downloadMap = new HashMap<>();
/**
 * At most one task per tag; a newer task replaces the older entry.
 */
private HashMap<Integer, AsyncTask<String, Integer, String>> taskMap = new HashMap<>();
private HashMap<Integer, Integer> channelDownloadStatus = new HashMap<>();
private HashMap<Integer, Integer> channelDownloadProgress = new HashMap<>();
private HashMap<Integer, Integer> channelDownloadTotalProgress = new HashMap<>();
private boolean isDownloading;
/**
 * Static and single-threaded: tasks queue up across every channel and every instance of the
 * service.
 */
private static final ExecutorService threadPoolExecutor = Executors.newSingleThreadExecutor();

/**
 * Returned from onBind; each method forwards to the enclosing service, so every bound client
 * shares one set of maps and flags.
 */
public class OfflineBinder extends Binder {
    public OfflineBinder() {
    }

    public void start(Context mContext, int mTag, TextView progress) {
        OfflineDownloadService.this.startDownload(mContext, mTag, progress);
    }

    /**
     * Pausing only sets the flag and cancels nothing; running tasks go on, and OfflineHttpService
     * starts no new step while the flag is set.
     */
    public void pause() {
        OfflineDownloadService.this.isPause = true;
    }

    public void start() {
        OfflineDownloadService.this.isPause = false;
    }

    /**
     * Does nothing unless startDownload has already put a service under this tag.
     */
    public void restart(Context mContext, int mTag, TextView progress) {
        OfflineDownloadService.this.restartDownload(mContext, mTag, progress);
    }

    public boolean isPause() {
        return OfflineDownloadService.this.isPause;
    }

    public int getCurrenTotalProgress() {
        return OfflineDownloadService.this.totalProgress;
    }

    public void addTaskInPool(AsyncTask<String, Integer, String> task, int tag, String... urls) {
        OfflineDownloadService.this.addTaskInPool(task, tag, urls);
    }

    public void startTask(AsyncTask<String, Integer, String> task, String... urls) {
        OfflineDownloadService.this.startTask(task, urls);
    }

    public void cancelTaskFromPool(int mTag) {
        OfflineDownloadService.this.cancelTaskFromPool(mTag);
    }

    public AsyncTask<String, Integer, String> getTaskInPool(int mTag) {
        return OfflineDownloadService.this.getTaskInPool(mTag);
    }

    public void setProgressView(int position, TextView progress) {
        // The task stored under this position must be an OfflineNewsInfoTask, or the cast throws
        // ClassCastException.
        OfflineNewsInfoTask offTask = (OfflineNewsInfoTask) OfflineDownloadService.this.getTaskInPool(position);
        if (offTask != null) {
            offTask.setProgressView(progress);
        }
    }

    public void removeAllTask() {
        OfflineDownloadService.this.removeAllTask();
    }

    public void setCurrenTotalProgress(int progress) {
        OfflineDownloadService.this.totalProgress = progress;
    }

    public void setCurrenProgress(int position, int progress) {
        OfflineDownloadService.this.channelDownloadProgress.put(Integer.valueOf(position), Integer.valueOf(progress));
    }

    /**
     * Unboxing a missing key throws NullPointerException; tags 0 to 11 are seeded in onCreate.
     */
    public int getCurrenProgress(int position) {
        return OfflineDownloadService.this.channelDownloadProgress.get(Integer.valueOf(position)).intValue();
    }

    public void setChannelDownloadStatus(int position, int status) {
        OfflineDownloadService.this.channelDownloadStatus.put(Integer.valueOf(position), Integer.valueOf(status));
    }

    public int getChannelDownloadStatus(int position) {
        return OfflineDownloadService.this.channelDownloadStatus.get(Integer.valueOf(position)).intValue();
    }

    public void setChannelTotalProgress(int position, int progress) {
        OfflineDownloadService.this.channelDownloadTotalProgress.put(Integer.valueOf(position), Integer.valueOf(progress));
    }

    public int getChannelTotalProgress(int position) {
        return OfflineDownloadService.this.channelDownloadTotalProgress.get(Integer.valueOf(position)).intValue();
    }

    public void resetChannelDownloadProgress() {
        OfflineDownloadService.this.resetChannelProgress();
    }

    public void setOfflineComplete(boolean flag) {
        OfflineDownloadService.this.isAllChannelComplete = flag;
    }

    public boolean isOfflineComplete() {
        return OfflineDownloadService.this.isAllChannelComplete;
    }

    /**
     * The channel must still have a service in downloadMap; after removeService the lookup returns
     * null.
     */
    public int getCurrenImgIndex(int position) {
        return OfflineDownloadService.this.downloadMap.get(Integer.valueOf(position)).getCurrenImgIndex();
    }

    public void setCurrenImgIndex(int position, int index) {
        OfflineDownloadService.this.downloadMap.get(Integer.valueOf(position)).setCurrenImgIndex(index);
    }

    public int getCurrenArticleIndex(int position) {
        return OfflineDownloadService.this.downloadMap.get(Integer.valueOf(position)).getCurrenArticleIndex();
    }

    public void setCurrenArticleIndex(int position, int index) {
        HashMap<Integer, OfflineHttpService> map = OfflineDownloadService.this.downloadMap;
        if (map != null) {
            map.get(Integer.valueOf(position)).setCurrenArticleIndex(index);
        }
    }

    public void setImgUrlList(int position, String list) {
        OfflineDownloadService.this.downloadMap.get(Integer.valueOf(position)).setImgUrlList(list);
    }

    public String getImgUrlList(int position) {
        return OfflineDownloadService.this.downloadMap.get(Integer.valueOf(position)).getImgUrlList();
    }

    public void removeAllService() {
        OfflineDownloadService.this.downloadMap.clear();
    }

    public void removeService(int position) {
        OfflineDownloadService.this.downloadMap.remove(Integer.valueOf(position));
    }

    /**
     * Returns the service's own map, so changes made by the caller act on it directly.
     */
    public HashMap<Integer, OfflineHttpService> getDownloadMap() {
        return OfflineDownloadService.this.downloadMap;
    }

    public void setMenuProgressBar(TextView progressBar) {
        Log.e("OfflineDownloadService", "setMenuProgressBar");
        OfflineDownloadService.this.mProgressBar = progressBar;
    }

    /**
     * A new polling loop starts only if none is running; otherwise the TextView passed here is
     * ignored, and setMenuProgressBar must be used to swap the label.
     */
    public void startRefresh(Context mContext, TextView progressBar) {
        Log.e("OfflineDownloadService", "startRefresh");
        Log.e("OfflineDownloadService", "isDownloading  " + OfflineDownloadService.this.isDownloading);
        if (!OfflineDownloadService.this.isDownloading) {
            OfflineDownloadService.this.mProgressBar = progressBar;
            OfflineDownloadService.this.mSharePrefUtil = SharePrefUtil.getInstance(mContext);
            OfflineDownloadService.this.menuProRefresh();
        }
    }

    /**
     * Clearing the flag is what lets a later startRefresh start a fresh loop.
     */
    public void setDownloading(boolean isDownloading) {
        OfflineDownloadService.this.isDownloading = isDownloading;
    }
}

@Override
public IBinder onBind(Intent intent) {
    // The same binder goes to every client; it is created in onCreate.
    return this.mBinder;
}

@Override
public void onCreate() {
    Log.e("onCreate", "onCreate");
    // Twelve channels, matching the twelve tags the download code handles; status 0 is the state
    // before any download.
    for (int i = 0; i < 12; i++) {
        this.channelDownloadStatus.put(Integer.valueOf(i), Integer.valueOf(0));
        this.channelDownloadProgress.put(Integer.valueOf(i), Integer.valueOf(0));
        this.channelDownloadTotalProgress.put(Integer.valueOf(i), Integer.valueOf(0));
    }
    this.mBinder = new OfflineBinder();
    super.onCreate();
}

@Override
public int onStartCommand(Intent intent, int flags, int startId) {
    Log.e("onStartCommand", "onStartCommand");
    return super.onStartCommand(intent, flags, startId);
}

@Override
public void onDestroy() {
    Log.e("onDestroy", "onDestroy");
    super.onDestroy();
}

// Polls the overall progress and updates the menu label until paused or finished
private void menuProRefresh() {
    // Set before posting, so a second startRefresh during the first delay does not start a second
    // loop.
    this.isDownloading = true;
    // The first check runs after 1000 ms, and each later one 500 ms after the previous.
    this.mProgressBar.postDelayed(new Runnable() {
        @Override
        public void run() {
            // The percentage is totalProgress divided by the number of offline items, using
            // integer division. With 3 items and totalProgress 150, the label reads 50% and the
            // check is posted again. At 300 the result is 100, so the loop ends without changing
            // the text and leaves isDownloading true.
            if (!OfflineDownloadService.this.isPause && OfflineDownloadService.this.isDownloading) {
                Log.e("mProgressBar", "" + OfflineDownloadService.this.totalProgress);
                // Zero offline items counts as below 100%; the text is then left as it is.
                if (OfflineDownloadService.this.mSharePrefUtil.getOfflineItems() == 0 || OfflineDownloadService.this.mBinder.getCurrenTotalProgress() / OfflineDownloadService.this.mSharePrefUtil.getOfflineItems() < 100) {
                    OfflineDownloadService.this.mProgressBar.setVisibility(View.VISIBLE);
                    if (!(OfflineDownloadService.this.mSharePrefUtil == null || OfflineDownloadService.this.mSharePrefUtil.getOfflineItems() == 0)) {
                        OfflineDownloadService.this.mProgressBar.setText("已下载 " + (OfflineDownloadService.this.totalProgress / OfflineDownloadService.this.mSharePrefUtil.getOfflineItems()) + "%");
                    }
                    OfflineDownloadService.this.mProgressBar.postDelayed(this, 500);
                }
                return;
            }
            // When paused, or when the flag has been cleared, the loop ends and the label shows
            // the pause text with the last percentage.
            OfflineDownloadService.this.isDownloading = false;
            if (!(OfflineDownloadService.this.mSharePrefUtil == null || OfflineDownloadService.this.mSharePrefUtil.getOfflineItems() == 0)) {
                OfflineDownloadService.this.mProgressBar.setText("暂停 " + (OfflineDownloadService.this.totalProgress / OfflineDownloadService.this.mSharePrefUtil.getOfflineItems()) + "%");
            }
        }
    }, 1000);
}

private void resetChannelProgress() {
    // Resets keys 0 to size-1, which works because the keys are seeded as contiguous numbers from
    // 0; download status is left unchanged.
    for (int i = 0; i < this.channelDownloadProgress.size(); i++) {
        this.channelDownloadProgress.put(Integer.valueOf(i), 0);
    }
    for (int i = 0; i < this.channelDownloadTotalProgress.size(); i++) {
        this.channelDownloadTotalProgress.put(Integer.valueOf(i), 0);
    }
}

/**
 * Replaces any earlier service for this tag with a fresh one, marks the channel as running (1) and
 * requests the first page at offset 0.
 */
private void startDownload(Context mContext, int mTag, TextView progress) {
    OfflineHttpService mService = new OfflineHttpService(mContext, mTag, progress, this.mBinder);
    this.downloadMap.put(Integer.valueOf(mTag), mService);
    this.mBinder.setChannelDownloadStatus(mTag, 1);
    mService.getArticleIds(0);
}

private void restartDownload(Context mContext, int mTag, TextView progress) {
    // Reuses the existing service, so its stored ids and indices carry over, and the article list
    // is requested again from offset 0.
    OfflineHttpService mService = this.downloadMap.get(Integer.valueOf(mTag));
    if (mService != null) {
        this.mBinder.setChannelDownloadStatus(mTag, 1);
        mService.getArticleIds(0);
    }
}

private void addTaskInPool(AsyncTask<String, Integer, String> task, int mTag, String... urlStrs) {
    // Replacing the entry does not cancel the task stored under the tag before.
    this.taskMap.put(Integer.valueOf(mTag), task);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        task.executeOnExecutor(threadPoolExecutor, urlStrs);
    } else {
        task.execute(urlStrs);
    }
}

/**
 * Unlike addTaskInPool, this task is not recorded in taskMap, so cancelTaskFromPool cannot reach
 * it.
 */
private void startTask(AsyncTask<String, Integer, String> task, String... urlStrs) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        task.executeOnExecutor(threadPoolExecutor, urlStrs);
    } else {
        task.execute(urlStrs);
    }
}

private void cancelTaskFromPool(int mTag) {
    if (this.taskMap.containsKey(Integer.valueOf(mTag))) {
        // cancel(true) may interrupt the running thread, and the entry is removed so getTaskInPool
        // returns null afterwards.
        this.taskMap.get(Integer.valueOf(mTag)).cancel(true);
        this.taskMap.remove(Integer.valueOf(mTag));
    }
}

private AsyncTask<String, Integer, String> getTaskInPool(int mTag) {
    if (this.taskMap.containsKey(Integer.valueOf(mTag))) {
        return this.taskMap.get(Integer.valueOf(mTag));
    }
    return null;
}

private void removeAllTask() {
    // Drops the references only; the tasks themselves are not cancelled.
    this.taskMap.clear();
}
}
