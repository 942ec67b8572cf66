/*
 * Controls offline downloading of news channels, which OfflineDownloadService carries out. onStart
 * starts and binds the service and registers the "complete" and "change" receivers, and onStop
 * releases all three. The UI is built only in onServiceConnected, because the list adapter needs
 * the binder; until then both receivers return early. Tapping the progress bar or the text button
 * broadcasts a start action, recomputes the bar's maximum from the channel choices stored in
 * SharePrefUtil, and toggles the binder between start and pause. While a download runs,
 * progressRefresh reads the binder's total progress every 100 ms.
 */
package com.garvirel.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.OfflineDownLoadAdapter;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.service.OfflineDownloadService;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class OfflineDownloadActivity extends NewsCallbackActivity implements View.OnClickListener {

	private ProgressBar mProgressBar;
	private OfflineDownLoadAdapter offlineDownLoadAdapter;
	private TextView mTvOffline;
	private TextView mTotalProgress;
	private ListView mList;
	/**
	 * Set in onServiceConnected. onClick uses it without a null check; that works because the
	 * click listeners are attached in initUI, which runs only after this field is assigned.
	 */
	private OfflineDownloadService.OfflineBinder mBinder;
	
	/**
	 * Controls the polling loop in progressRefresh: once it is false, the next scheduled run stops
	 * without posting itself again.
	 */
	private boolean isDownloading;
	String filename;
	String fileNa;
	String fileEx;
	int fileSize;
	int downLoadFileSize;
	private SharePrefUtil mSharePrefUtil;
	
	private int mSkinPref;
	private SkinSettingManager mSkinManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_offline_download);
		PushAgent.getInstance(this).onAppStart();
		mSharePrefUtil = SharePrefUtil.getInstance(this);
	}
	
	/**
	 *  初始化UI
	 */
	private void initUI() {
		TitleBarFragment titleFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.offline_title_fragment);
		titleFragment.setTitle("离线下载");
		
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mTvOffline = (TextView) findViewById(R.id.tv_offline_all);
		mTotalProgress = (TextView) findViewById(R.id.tv_offline_all_jindu);
		mList = (ListView) findViewById(R.id.offline_listview);
		// initUI runs on every connection, and the service is bound again on each onStart. The
		// adapter is therefore built once, with the first binder, and later connections only
		// refresh it.
		if (offlineDownLoadAdapter == null) {
			offlineDownLoadAdapter = new OfflineDownLoadAdapter(this, mBinder);
			mList.setAdapter(offlineDownLoadAdapter);
		} else {
			offlineDownLoadAdapter.notifyDataSetChanged();
		}
		
		mProgressBar.setOnClickListener(this);
		mTvOffline.setOnClickListener(this);
	}

	public void onBackPressed() {
		super.onBackPressed();
		ToastUtils.cancelToast();
	}
	
	private BroadcastReceiver mOfflineCompleteRec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Before the service connects there is no binder yet; onServiceConnected reads its state.
			if (mBinder == null) {
				return;
			}
			// An empty download map means no channels are left, so the run counts as finished.
			// Progress is reset, the service is paused, and the run is marked complete so that the
			// next start clears the channel statuses.
			if (mBinder.getDownloadMap().size() == 0) {
				isDownloading = false;
				mProgressBar.setProgress(0);
				mTotalProgress.setVisibility(View.GONE);
				mTvOffline.setText(getResources().getString(R.string.offline_btn_start_textview));
				mBinder.setCurrenTotalProgress(0);
				mBinder.pause();
				mBinder.resetChannelDownloadProgress();
				// 设置offline已完成标志
				mBinder.setOfflineComplete(true);
			}
			if (offlineDownLoadAdapter != null) {
				offlineDownLoadAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private BroadcastReceiver mOfflineChangeRec = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (mBinder == null) {
				return;
			}
			// 若暂停，则显示“开始”按钮
			if (mBinder.isPause()) {
				isDownloading = false;
				mTvOffline.setText(getResources().getString(R.string.offline_btn_start_textview));
			}
			if (offlineDownLoadAdapter != null) {
				offlineDownLoadAdapter.notifyDataSetChanged();
			}
		}
	};
	
	private ServiceConnection mConn = new ServiceConnection() {

		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e("OfflineDownloadActivity", "onServiceConnected");
			mBinder = (OfflineDownloadService.OfflineBinder) service;
			initUI();
			setProgressBarMax();
			mProgressBar.setProgress(mBinder.getCurrenTotalProgress());
			// map为空，重新开始，需重置进度
			if (mBinder.getDownloadMap().size() == 0) {
				isDownloading = false;
				mProgressBar.setProgress(0);
				mBinder.setCurrenTotalProgress(0);
				mBinder.pause();
				for (int i = 0; i < 12; i++) {
					mBinder.setChannelDownloadStatus(i, 0);
				}
			}
			// The button text follows the binder's pause state. If the service is already
			// downloading, polling resumes so the percentage updates again after the screen
			// returns.
			if (mBinder.isPause()) {
				mTvOffline.setText(getResources().getString(R.string.offline_btn_start_textview));
			} else { // 若已开始则改按钮,显示总进度
				mTvOffline.setText(getResources().getString(R.string.offline_btn_pause_textview));
				isDownloading = true;
				mTotalProgress.setVisibility(View.VISIBLE);
				Log.e("", "progressRefresh");
				progressRefresh();
			}
		}

		public void onServiceDisconnected(ComponentName name) {
			
		}
	};
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.progressBar:
		case R.id.tv_offline_all:
			// This broadcast is sent before any check, so it goes out even when the no-channel or
			// no-network branches below stop the start.
			Intent beginOfflineDownLoad = new Intent("com.garvirel.android.news.offline.start");
			sendBroadcast(beginOfflineDownLoad);
			// 动态设置进度条总进度
			setProgressBarMax();
			// 获得当前总进度
			mProgressBar.setProgress(mBinder.getCurrenTotalProgress());
			// 如果频道均未选中，不能进行离线
			if (mProgressBar.getMax() == 0) {
				ToastUtils.showToast(this, getResources().getString(
						R.string.offline_choose));
				break;
			} else if (mBinder.isPause()) {
				if (!NetworkUtil.getInstance().isNetworkConnected(this)) {
					ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
					break;
				} else {
					// 判断一次离线是否已完成，如果完成了，需要重置频道为初始状态
					if (mBinder.isOfflineComplete()) {
						for (int i = 0; i < 12; i++) {
							mBinder.setChannelDownloadStatus(i, 0);
						}
						mBinder.setOfflineComplete(false);
					}
					mTvOffline.setText(getResources().getString(R.string.offline_btn_pause_textview));
					mBinder.start();
					CustomEventUtil.setCustomEvent(this, "OfflineDownload");
					mTotalProgress.setVisibility(View.VISIBLE);
					isDownloading = true;
					progressRefresh();
				}
			} else {
				mTvOffline.setText(getResources().getString(R.string.offline_btn_start_textview));
				mBinder.pause();
				isDownloading = false;
			}
			offlineDownLoadAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}

	/**
	 * The percentage is total progress divided by the number of selected items, using integer
	 * division. For example, with 3 channels the maximum is 300, and a progress of 150 shows
	 * "50%". Each call starts its own 100 ms loop, which runs until isDownloading becomes false.
	 */
	private void progressRefresh() {
		mProgressBar.postDelayed(
				new Runnable() {
					@Override
					public void run() {
						if (isDownloading) {
							Log.e("", "getOfflineItems   " + mSharePrefUtil.getOfflineItems());
							Log.e("", "mBinder.getCurrenTotalProgress()   " + mBinder.getCurrenTotalProgress());
							mTotalProgress.setText(mBinder.getCurrenTotalProgress() / mSharePrefUtil.getOfflineItems() + "%");
							mProgressBar.setProgress(mBinder
									.getCurrenTotalProgress());
							mProgressBar.postDelayed(this, 100);
						}
					}
				} ,100);
	}
	
	/**
	 * 设置进度条最大值
	 */
	private void setProgressBarMax() {
		// 判断full频道是否选中
		if (mSharePrefUtil.getOfflineDownIsChecked(0)) {

			mProgressBar.setMax(12 * 100);
			mSharePrefUtil.setOfflineItems(12);
		} else { // 循环记录选中的channel
			int counts = 0;
			for (int i = 1; i <= 12; i++) {
				boolean offlineChecked = mSharePrefUtil.getOfflineDownIsChecked(i);
				if (offlineChecked) {
					counts++;
				}
			}
			Log.e("setProgressBarMax", "counts  " + counts);
			int cancelSelect = mSharePrefUtil.getOfflineCancelSelectNum();
			if (cancelSelect != 0) {
				counts += cancelSelect;
				mSharePrefUtil.setOfflineCancelSelectNum(0);
			}
			mSharePrefUtil.setOfflineItems(counts);
			mProgressBar.setMax(counts * 100);
		}
	}
	
	@Override
	protected void onStart() {
		// The service is started as well as bound, so it keeps running after onStop unbinds it and
		// downloads continue while the screen is gone.
		Intent serviceIntent = new Intent(this, OfflineDownloadService.class);
		startService(serviceIntent);
		bindService(serviceIntent, mConn, BIND_AUTO_CREATE);
		IntentFilter filter = new IntentFilter("com.garvirel.android.news.offline.complete");
		registerReceiver(mOfflineCompleteRec, filter);
		filter = new IntentFilter("com.garvirel.android.news.offline.change");
		registerReceiver(mOfflineChangeRec, filter);
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// Releases the binding and both receivers that onStart set up; every onStart is matched by
		// one onStop.
		unbindService(mConn);
		unregisterReceiver(mOfflineCompleteRec);
		unregisterReceiver(mOfflineChangeRec);
		super.onStop();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume so the analytics library records the time spent on
		// this screen.
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
}
