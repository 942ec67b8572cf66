/*
 * Builds the side menu: a search box, a night-mode toggle, an offline-download row with a progress
 * label, and a list whose items open other activities. The toggle stores the skin through
 * SkinSettingManager and broadcasts the switch, and mNightModeReceiver then recolours the menu.
 * The offline download runs in OfflineDownloadService, which is started and bound in onStart and
 * unbound in onStop. The binder is handed the progress label to update and is read again when the
 * start and complete broadcasts arrive. The three receivers stay registered from onCreateView
 * until onDestroy.
 */
package com.garvirel.android.news.fragment;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.garvirel.android.news.R;
import com.garvirel.android.news.activity.CommentCollectActivity;
import com.garvirel.android.news.activity.LabelCloudActivity;
import com.garvirel.android.news.activity.OfflineDownloadActivity;
import com.garvirel.android.news.activity.SearchActivity;
import com.garvirel.android.news.activity.SettingActivity;
import com.garvirel.android.news.activity.WeeklyReadActivity;
import com.garvirel.android.news.adapter.MenuAdapter;
import com.garvirel.android.news.service.OfflineDownloadService;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastCustom;

/**
 * 侧边栏菜单的Fragment
 */
public class MenuFragment extends Fragment implements AdapterView.OnItemClickListener,
		View.OnClickListener {
	//View
	private View menu;
	private ListView mMenuList;
	private EditText mEditText;
	private ToggleButton mBtnNightMode;
	private TextView mTvNightMode;
	private RelativeLayout mOfflineLay;
	private TextView mTvOfflineTitle;
	private ImageView mImgOffline;
	private TextView line;
	private TextView mProgress;
	private TextView mProgressTV;
	/**
	 * Set in onServiceConnected; null until the first bind completes.
	 */
	private OfflineDownloadService.OfflineBinder mBinder;
	
	//Adapter
	private MenuAdapter menuAdapter;
	
	//夜间模式
	private SkinSettingManager mSkinManager;
	/**
	 * 0 for day and 1 for night; any other value leaves the switch and the colours as they are.
	 */
	private int mSkinPref;
	
	//本地配置
	private SharePrefUtil mSharePrefUtil;
	
	//搜索框布局
	private View mSearchLayout;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//初始化夜间模式
		mSkinManager = new SkinSettingManager(getActivity());
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		
		//初始化View
		menu = inflater.inflate(R.layout.fragment_menu, null);
		// Must be set before initUI and before the service connects, since the paused progress
		// text divides by its offline item count.
		mSharePrefUtil = SharePrefUtil.getInstance(getActivity());
		initUI();
		//注册夜间模式
		IntentFilter nightModeFilter = new IntentFilter("com.garvirel.android.news.night.mode.switch");
		// Receivers are registered once with the view and unregistered in onDestroy, so a stop and
		// start does not register them again.
		getActivity().registerReceiver(mNightModeReceiver, nightModeFilter);
		//注册离线下载完成广播
		IntentFilter completeFilter = new IntentFilter("com.garvirel.android.news.offline.complete");
		getActivity().registerReceiver(mOfflineCompleteRec, completeFilter);
		//注册开始离线下载广播
		IntentFilter beginOfflineDownLoadFilter = new IntentFilter("com.garvirel.android.news.offline.start");
		getActivity().registerReceiver(mOfflineStart, beginOfflineDownLoadFilter);
		return menu;
	}
	
	/**
	 * 初始夜间模式开关
	 */
	private void initNightModeSwitch() {
		// Sets the switch before initUI attaches its listener, so this start-up state fires no
		// event or broadcast.
		switch (mSkinPref) {
			case 0:
				mBtnNightMode.setChecked(false);
				break;
			case 1:
				mBtnNightMode.setChecked(true);
				break;
			default:
				break;
		}
	}
	
	private ServiceConnection mConn = new ServiceConnection() {
		
		@Override public void onServiceDisconnected(ComponentName name) {
			Log.e("MenuFragment", "onServiceDisconnected");
		}
		
		@Override public void onServiceConnected(ComponentName name, IBinder service) {
			// The cast requires the bound service to return an OfflineBinder from onBind.
			mBinder = (OfflineDownloadService.OfflineBinder) service;
			Log.e("MenuFragment", "onServiceConnected");
			//如果是暂停状态
			if (mBinder.isPause()) {
				// Paused with some progress and not complete shows the paused text with total
				// progress over the offline item count; for example, 250 over 5 items shows 50%.
				// Paused with no progress, or after completion, hides the label.
				if (mBinder.getCurrenTotalProgress() != 0 && !mBinder.isOfflineComplete()) {
					//当前状态是暂停
					mProgress.setVisibility(View.VISIBLE);
					mProgress.setText("暂停   " + (mBinder.getCurrenTotalProgress() / mSharePrefUtil
							.getOfflineItems()) + "%");
				} else {
					mProgress.setVisibility(View.GONE);
				}
			} else {
				// Not paused means a download is running, so both labels are shown and the
				// progress label is handed to the binder to keep updated.
				mProgress.setVisibility(View.VISIBLE);
				mProgressTV.setVisibility(View.VISIBLE);
				//当前状态是正在下载
				Log.e("MenuFragment", "mBinder.getCurrenTotalProgress()   "
						+ mBinder.getCurrenTotalProgress());
				mBinder.startRefresh(getActivity(), mProgress);
				mBinder.setMenuProgressBar(mProgress);
			}
		}
	};
	
	@Override public void onStart() {
		//启动并绑定Service
		Intent service = new Intent(getActivity(), OfflineDownloadService.class);
		// Started before binding so the service keeps running after onStop unbinds it.
		getActivity().startService(service);
		getActivity().bindService(service, mConn, Context.BIND_AUTO_CREATE);
		super.onStart();
	}
	
	
	@Override public void onStop() {
		if (mBinder != null) {
			// Cleared before unbinding, while the binder can still be reached.
			mBinder.setDownloading(false);
		}
		//取消绑定
		getActivity().unbindService(mConn);
		super.onStop();
	}
	
	//接收离线下载全部完成的广播
	private BroadcastReceiver mOfflineCompleteRec = new BroadcastReceiver() {
		// Nothing happens while the binder's download map still holds entries. Once it is empty,
		// total progress is reset to 0, the service is paused and marked complete, the count toast
		// is shown unless the stored count is null, and the progress label is hidden.
		@Override public void onReceive(Context context, Intent intent) {
			//如果所有频道都下载完成了
			if (mBinder.getDownloadMap().size() == 0) {
				//标记当前总进度为0
				mBinder.setCurrenTotalProgress(0);
				mBinder.pause();
				mBinder.setDownloading(false);
				mBinder.resetChannelDownloadProgress();
				//标记离线下载整个过程完成了
				mBinder.setOfflineComplete(true);
				//取出成功下并订阅的频道个数
				String offlineNum = mSharePrefUtil.getOfflineSuccessNum();
				//如果不是空
				if (offlineNum != null) {
					//吐司
					ToastCustom.makeText(getActivity(), "已离线" + offlineNum + "个频道",
							Toast.LENGTH_SHORT).show();
				}
				//进度条消失
				mProgress.setVisibility(View.GONE);
			}
		}
	};
	
	//接受开始离线下载的广播
	private BroadcastReceiver mOfflineStart = new BroadcastReceiver() {
		// Hands the progress label to the binder so a download started elsewhere shows its
		// progress in this menu.
		@Override public void onReceive(Context context, Intent intent) {
			//开始刷新
			mBinder.startRefresh(getActivity(), mProgress);
		}
	};
	
	@Override public void onDestroy() {
		// Pairs with the three registrations in onCreateView; unregistering a receiver that was
		// never registered throws IllegalArgumentException.
		getActivity().unregisterReceiver(mNightModeReceiver);
		getActivity().unregisterReceiver(mOfflineCompleteRec);
		getActivity().unregisterReceiver(mOfflineStart);
		super.onDestroy();
	}
	
	/**
	 * 初始化UI各个组件,设置点击事件
	 */
	private void initUI() {
		mMenuList = (ListView) menu.findViewById(R.id.menu_list);
		
		//初始化搜索框
		mEditText = (EditText) menu.findViewById(R.id.editText1);
		
		//初始化日夜间模式各元素
		mBtnNightMode = (ToggleButton) menu.findViewById(R.id.switch_night_md);
		mTvNightMode = (TextView) menu.findViewById(R.id.tv_night_mode);
		
		//离线下载
		mOfflineLay = (RelativeLayout) menu.findViewById(R.id.offline_lay);
		mOfflineLay.setOnClickListener(this);
		mTvOfflineTitle = (TextView) menu.findViewById(R.id.tv_offline_title);
		mImgOffline = (ImageView) menu.findViewById(R.id.iv_menu_img);
		line = (TextView) menu.findViewById(R.id.offline_line);
		mProgress = (TextView) menu.findViewById(R.id.progress);
		mProgressTV = (TextView) menu.findViewById(R.id.textView2);
		
		initNightModeSwitch();
		
		mBtnNightMode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// Label of the chosen mode, sent with the SetupTheme event.
			private String mode;
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				CustomEventUtil.setCustomEvent(getActivity(), "MainMenu", "dest", "夜间模式");
				
				if (isChecked) {
					mSkinPref = 1;
					mode = "夜间模式";
				} else {
					mSkinPref = 0;
					mode = "日间模式";
				}
				
				CustomEventUtil.setCustomEvent(getActivity(), "SetupTheme",
						"from", "主菜单侧栏", "mode", mode);
				
				// Broadcasts only on a real change. When mNightModeReceiver calls setChecked to
				// match the stored type, this comparison is equal and no second broadcast follows,
				// so the switch and the receiver do not trigger each other in a loop.
				if (mSkinPref != mSkinManager.getSkinType()) {
					mSkinManager.setSkinType(mSkinPref, 1);
					
					Intent intent = new Intent("com.garvirel.android.news.night.mode.switch");
					// This fragment's own night-mode receiver also gets this broadcast and
					// recolours the menu.
					getActivity().sendBroadcast(intent);
					
				}
			}
		});
		
		//初始化搜索框和整个布局
		mSearchLayout = menu.findViewById(R.id.search_layout);
		mEditText.setOnClickListener(this);
		mSearchLayout.setOnClickListener(this);
		//实例化MenuAdapter，为ListView装配数据适配器
		if (menuAdapter != null) {
			menuAdapter.notifyDataSetChanged();
		} else {
			menuAdapter = new MenuAdapter(getActivity(), mSkinPref);
			mMenuList.setAdapter(menuAdapter);
		}
		//为ListView设置每一项的点击事件
		mMenuList.setOnItemClickListener(this);
	}
	
	
	/**
	 * 监听夜间模式的切换
	 */
	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			// The stored skin is read here, so the state comes from SkinSettingManager and not
			// from the intent.
			mSkinPref = mSkinManager.getSkinType();
			switch (mSkinPref) {
				case 0://日间模式
					mMenuList.setBackgroundResource(android.R.color.white);
					menu.setBackgroundResource(R.color.menu_bg);
					mTvNightMode.setTextColor(getResources().getColor(R.color.menu_bg_ng));
					
					//离线下载
					mOfflineLay.setBackgroundResource(android.R.color.white);
					mTvOfflineTitle.setTextColor(getResources().getColor(R.color.menu_bg_ng));
					mProgress.setTextColor(getResources().getColor(R.color.menu_bg_ng));
					mImgOffline.setImageResource(R.drawable.sidbar_dow_ico);
					line.setBackgroundResource(R.color.menu_divider_color);
					
					// Keeps the switch in step with the stored skin; the guard in the switch
					// listener stops this from broadcasting again.
					mBtnNightMode.setChecked(false);
					break;
				case 1://夜间模式
					menu.setBackgroundResource(R.color.menu_bg_ng);
					mMenuList.setBackgroundResource(R.color.menu_bg_ng);
					mTvNightMode.setTextColor(getResources().getColor(R.color.text_menu_color_ng));
					
					//离线下载
					mOfflineLay.setBackgroundResource(R.color.menu_bg_ng);
					mTvOfflineTitle.setTextColor(getResources().getColor(R.color.text_menu_color_ng));
					mProgress.setTextColor(getResources().getColor(R.color.text_menu_color_ng));
					mImgOffline.setImageResource(R.drawable.sidbar_dow_ico_ng);
					line.setBackgroundResource(R.color.menu_divider_color_ng);
					mBtnNightMode.setChecked(true);
					break;
				default:
					break;
			}
			//adapter进行夜间模式的更新
			if (menuAdapter != null) {
				menuAdapter.setSkinPref(mSkinPref);
				menuAdapter.notifyDataSetChanged();
			}
		}
	};
	
	/**
	 * ListView中每一条的点击事件的监听
	 */
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//根据点击的不同,确定不同的事件
		switch (position) {
			// Positions map to fixed menu rows; only 2, 3, 4 and 6 do anything, and every other
			// position is ignored.
			case 2://标签云
				CustomEventUtil.setCustomEvent(getActivity(), "MainMenu", "dest", "标签云");
				Intent intent = new Intent(getActivity(), LabelCloudActivity.class);
				getActivity().startActivity(intent);
				break;
			case 3://评论汇
				CustomEventUtil.setCustomEvent(getActivity(), "MainMenu", "dest", "评论汇");
				Intent intentCollect = new Intent(getActivity(), CommentCollectActivity.class);
				getActivity().startActivity(intentCollect);
				break;
			case 4://每周精读
				CustomEventUtil.setCustomEvent(getActivity(), "MainMenu", "dest", "每周精读");
				Intent weeklyRead = new Intent(getActivity(), WeeklyReadActivity.class);
				getActivity().startActivity(weeklyRead);
				break;
			case 6://设置
				CustomEventUtil.setCustomEvent(getActivity(), "MainMenu", "dest", "设置");
				Intent intentSetting = new Intent(getActivity(), SettingActivity.class);
				getActivity().startActivity(intentSetting);
				break;
			default:
				break;
		}
	}
	
	@Override public void onClick(View v) {
		switch (v.getId()) {
			// The search layout and the text box share this case, so tapping either opens search.
			case R.id.search_layout:
			case R.id.editText1:
				Intent search = new Intent(getActivity(), SearchActivity.class);
				getActivity().startActivity(search);
				break;
			case R.id.offline_lay:
				CustomEventUtil.setCustomEvent(getActivity(), "MainMenu", "dest", "离线下载");
				Intent intentOffLine = new Intent(getActivity(), OfflineDownloadActivity.class);
				getActivity().startActivity(intentOffLine);
				break;
			default:
				break;
		}
	}
}
