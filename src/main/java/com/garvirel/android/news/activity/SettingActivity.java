/*
 * Settings list whose rows are identified only by position. onItemClick maps each clickable
 * position to a single-choice dialog, the cache-clear task, the share popup, the app market,
 * feedback, the update check or the about screen. The choice dialogs write the picked index
 * through SharePrefUtil and refresh the adapter. The share popup is kept in a field so
 * onActivityResult can forward results to it and onDestroy can dismiss it. A night-mode broadcast
 * swaps in a new background and a new SettingAdapter built with the new skin.
 */
package com.garvirel.android.news.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.SettingAdapter;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.tool.AppVersionUtil;
import com.garvirel.android.news.tool.CustomDialog;
import com.garvirel.android.news.tool.FileManager;
import com.garvirel.android.news.tool.MetaDataUtils;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.File;

/**
 * 设置：各行的含义由SettingAdapter按位置固定，3、5、9为分隔行
 */
public class SettingActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener {

	private TitleBarFragment mTitleBarFragment;
	private ListView mListView;
	private SettingAdapter mAdapter;
	private SharePrefUtil mSharePrefUtil;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;
	private SharePopup mSharePopup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_setting);
		PushAgent.getInstance(this).onAppStart();
		mSharePrefUtil = SharePrefUtil.getInstance(this);
		mTitleBarFragment = (TitleBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.setting_title_fragment);
		mTitleBarFragment.setTitle("设置");
		mListView = (ListView) findViewById(R.id.setting_list);
		mListView.setBackgroundResource(mSkinPref == 1 ? R.color.listview_bg_ng : android.R.color.white);
		mAdapter = new SettingAdapter(this, mSkinPref);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		registerReceiver(mNightModeReceiver, new IntentFilter("com.garvirel.android.news.night.mode.switch"));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		switch (position) {
		case 0:// 字体大小
			// 先取默认字号，getFontValue/getFontToggleIndex才知道设备类型
			int defaultFont = mSharePrefUtil.getDefaultFontSize();
			// The dialog marks the stored size through getFontToggleIndex and saves the picked
			// index through getFontValue, so those two methods must map the same index to the same
			// size.
			int fontIndex = mSharePrefUtil.getFontToggleIndex(mSharePrefUtil.getFontSize(defaultFont));
			showChoiceDialog("字体大小", new String[] { "大", "中", "小" }, fontIndex, new ChoiceListener() {
				@Override
				public void onChoice(int which) {
					mSharePrefUtil.setFontSize(mSharePrefUtil.getFontValue(which));
				}
			});
			break;
		case 1:// 加载图片
			// The stored image mode is used directly as the checked item, and the picked index is
			// saved as is, so the modes 0 to 2 follow the order of this array.
			showChoiceDialog("加载图片", new String[] { "所有网络", "仅WIFI", "不加载" }, mSharePrefUtil.getImgMode(),
					new ChoiceListener() {
						@Override
						public void onChoice(int which) {
							mSharePrefUtil.setImgMode(which);
						}
					});
			break;
		case 2:// 百科条目打开方式
			showChoiceDialog("百科条目打开方式", new String[] { "智库百科", "直接浏览", "让我选择" },
					mSharePrefUtil.getOpenWikiMode(), new ChoiceListener() {
						@Override
						public void onChoice(int which) {
							mSharePrefUtil.setOpenWikiMode(which);
						}
					});
			break;
		case 4:// 清除缓存
			// A new task is created on each click because an AsyncTask instance can run only once.
			new ClearCacheTask().execute();
			break;
		case 6:// 分享给朋友
			// A null article makes the popup share the app itself, with the app config content as
			// the summary.
			mSharePopup = new SharePopup(this, mSkinPref, null, null, mSharePrefUtil.getAppConfigContent(), null);
			mSharePopup.show(mListView);
			break;
		case 7:// 评价
			try {
				// Without an app that handles market URIs, startActivity throws
				// ActivityNotFoundException, and it is caught below with a toast.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName())));
			} catch (ActivityNotFoundException e) {
				ToastUtils.showToast(this, "未找到应用市场");
			}
			break;
		case 8:// 意见反馈
			intent.setClass(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case 11:// 检查新版本，google渠道隐藏
			// On the "google" channel this row does nothing when tapped.
			if (!MetaDataUtils.getChannelCode(this).equals("google")) {
				AppVersionUtil.getInstance().startApkTask(this, "https://www.newsapp.example/appversion/news/",
						Utils.getVersionCode(this), mSharePrefUtil.getResVersionCd());
			}
			break;
		case 12:// 关于
			intent.setClass(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		default:
			// 3、5、9为分隔行，10推送开关由SettingAdapter处理
			break;
		}
	}

	interface ChoiceListener {
		void onChoice(int which);
	}

	/**
	 * 单选对话框，选中后保存并刷新列表
	 */
	private void showChoiceDialog(String title, String[] items, int checked, final ChoiceListener listener) {
		new CustomDialog.Builder(this).setTitle(title)
				.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						listener.onChoice(which);
						// Refreshing the adapter makes the list redraw its rows after the new
						// value is saved.
						mAdapter.notifyDataSetChanged();
					}
				}).setNegativeButton(R.string.exit_account_dialog_cancel, null).show();
	}

	/**
	 * 清除缓存：文章缓存、已读记录和保存的图片文件，完成后通知首页刷新
	 */
	class ClearCacheTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the main thread, so the article cache and the read set are
			// cleared before the file deletion starts in the background.
			NewsCacheSharePref.getInstance(SettingActivity.this).clearPreference();
			mSharePrefUtil.clearReadSet();
		}

		@Override
		protected Void doInBackground(Void... params) {
			deleteFiles(new File(FileManager.getSaveFilePath()));
			return null;
		}

		/**
		 * Recurses into subdirectories and deletes files but never the directories themselves.
		 * Every file named .nomedia is kept. listFiles gives null for a missing path or a
		 * non-directory, which ends that branch.
		 */
		private void deleteFiles(File dir) {
			File[] files = dir.listFiles();
			if (files == null) {
				return;
			}
			for (File file : files) {
				if (file.isDirectory()) {
					deleteFiles(file);
				} else if (!file.getName().equals(".nomedia")) {
					file.delete();
				}
			}
		}

		@Override
		protected void onPostExecute(Void result) {
			ToastUtils.showToast(SettingActivity.this, "缓存已清除");
			// onPostExecute runs after doInBackground returns, so the refresh broadcast goes out
			// only once the file walk is done.
			sendBroadcast(new Intent("com.garvirel.android.news.refresh"));
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are forwarded only to the most recently opened popup, and only if one was ever
		// opened.
		if (mSharePopup != null) {
			mSharePopup.onActivityResult(requestCode, resultCode, data);
		}
	}

	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mSkinPref = mSkinManager.getSkinType();
			mTitleBarFragment.setUInightMode(mSkinPref);
			mListView.setBackgroundResource(mSkinPref == 1 ? R.color.listview_bg_ng : android.R.color.white);
			// A new adapter is built instead of calling notifyDataSetChanged, because the skin
			// value is passed only through the constructor.
			mAdapter = new SettingAdapter(SettingActivity.this, mSkinPref);
			mListView.setAdapter(mAdapter);
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// The popup is dismissed before the activity goes away, so its window is not left attached
		// to a destroyed activity.
		if (mSharePopup != null) {
			mSharePopup.dismiss();
		}
		unregisterReceiver(mNightModeReceiver);
		super.onDestroy();
	}
}
