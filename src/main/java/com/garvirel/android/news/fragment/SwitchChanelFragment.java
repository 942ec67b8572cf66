/*
 * Lists the user's channels and lets them be reordered, saving a new order locally and sending it
 * to the server. onCreateView inflates the layout once and reuses it; initUI wires the views, and
 * initData loads names and ids from the database cache or, if that is empty, from preferences. The
 * sort button toggles between a sortable and a fixed adapter; leaving sort mode rewrites the
 * channel table, then judgeIsLoginVerify either renews an expired token or calls
 * doUpdateChannelSort, which sends the positive channel ids. A tap outside sort mode records the
 * position, detaches this fragment and asks MainActivity to hide it.
 */
package com.garvirel.android.news.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.activity.MainActivity;
import com.garvirel.android.news.adapter.SwitchChanelAdapter;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.ChannelItem;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.service.NewsCallbackFragment;
import com.garvirel.android.news.tool.AnalysisVerifyLoginJson;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DragListView;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 切换频道
 */
public class SwitchChanelFragment extends NewsCallbackFragment implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private SwitchChanelAdapter mAdapter;
	/**
	 * True while the list is in sort mode; onClick flips it and passes it on to the list.
	 */
	private boolean isDoSort;
	private DragListView mList;
	/**
	 * Parallel to mChannelNameList: index i of the ids belongs to index i of the names.
	 */
	private ArrayList<String> mChannelIdList;
	private ArrayList<String> mChannelNameList;
	/**
	 * Set in judgeIsLoginVerify and sent by doUpdateChannelSort, so it stays null until the first
	 * judgeIsLoginVerify call.
	 */
	private String mAppInfo;
	private SharePrefUtil mSharePrefUtil;
	private RelativeLayout mRelaSwitch;
	private TextView mTvSwitch;
	private TextView mTvLine;
	/**
	 * The single root view kept across onCreateView calls; non-null means setup has already run.
	 */
	private View inflate;
	/**
	 * Passed to each new adapter; setCurrentChannel affects only adapters built after it.
	 */
	private int mCurrenPage;
	private String selectPosition;

	private SkinSettingManager mSkinManager;
	private int mSkinPref;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		mSkinManager = new SkinSettingManager(getActivity());
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);

		// A view can have only one parent, so the kept view is detached from its old container
		// before being returned again; receiver registration and setup run only on the first
		// inflate.
		if (inflate != null) {
			ViewGroup parent = (ViewGroup) inflate.getParent();
			if (parent != null) {
				parent.removeView(inflate);
			}
		} else {
			inflate = inflater.inflate(R.layout.activity_switch_channel, null);
			mSharePrefUtil = SharePrefUtil.getInstance(getActivity());
			mSwitchChanelFragment = this;
			IntentFilter nightModeFilter = new IntentFilter(
					"com.garvirel.android.news.night.mode.switch");
			getActivity()
					.registerReceiver(mNightModeReceiver, nightModeFilter);
			initUI();
			initData();
		}
		return inflate;
	}

	public void initData() {
		mSkinPref = mSkinManager.getSkinType();
		// 获得频道数组
		mChannelNameList = DBManager.getInstance().queryFromChannelTitleCache(
				getActivity());
		mChannelIdList = DBManager.getInstance().queryFromChannelIdCache(
				getActivity());

		// Example of the preference fallback: names "A,B" and ids "1,2" give channel A with id 1
		// and B with id 2, paired by index, so the id string needs at least as many entries as the
		// names.
		if (mChannelNameList.size() == 0 || mChannelIdList.size() == 0) {
			String columnName = mSharePrefUtil.getColumnNames();
			String columnId = mSharePrefUtil.getColumnIds();
			if (columnName != null) {
				String[] names = columnName.split(",");
				String[] ids = columnId.split(",");
				for (int i = 0; i < names.length; i++) {
					mChannelNameList.add(names[i]);
					mChannelIdList.add(ids[i]);
				}
			}
		}

		// The false flag builds a fixed adapter, while onClick passes true for sort mode; the
		// adapter is attached only once initUI has found the list.
		mAdapter = new SwitchChanelAdapter(getActivity(), mChannelNameList,
				mChannelIdList, false, mCurrenPage, mSkinPref);
		if (mList != null) {
			mList.setIsSort(isDoSort);
			mList.setAdapter(mAdapter);
		}
	}

	/** 初始化视图 **/
	private void initUI() {
		mTvSwitch = (TextView) inflate.findViewById(R.id.tv_switch);
		mList = (DragListView) inflate.findViewById(R.id.switch_channel_listView);
		mRelaSwitch = (RelativeLayout) inflate.findViewById(R.id.switch_rela);
		ImageButton mImageBtnSwitch = (ImageButton) inflate.findViewById(R.id.bt_switch);
		mTvLine = (TextView) inflate.findViewById(R.id.channel_line);
		mImageBtnSwitch.setOnClickListener(this);
		mTvSwitch.setOnClickListener(this);
		mList.setOnItemClickListener(this);
		mRelaSwitch.setClickable(false);
	}

	/**
	 * Set on the first inflate; getAct and onItemClick use it to reach the most recently set-up
	 * instance.
	 */
	private static SwitchChanelFragment mSwitchChanelFragment;

	public static SwitchChanelFragment getAct() {
		return mSwitchChanelFragment;
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver(mNightModeReceiver);
		super.onDestroy();
	}

	/**
	 * Recolors the list, the bar, the divider line and the sort button for skin 0 or 1; other
	 * values change nothing.
	 */
	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mSkinPref = mSkinManager.getSkinType();

			switch (mSkinPref) {
			case 0:
				mList.setBackgroundResource(R.color.switch_listview_bg);
				mRelaSwitch.setBackgroundResource(R.color.switch_rela_bg);
				mTvLine.setBackgroundResource(R.color.switch_channel_line_color);
				mTvSwitch.setBackgroundResource(R.drawable.switch_channel_btn_bg);
				break;

			case 1:
				mTvSwitch.setBackgroundResource(R.drawable.switch_channel_btn_bg_ng);
				mRelaSwitch.setBackgroundResource(R.color.switch_rela_bg_ng);
				mList.setBackgroundResource(R.color.switch_listview_bg_ng);
				mTvLine.setBackgroundResource(R.color.comment_user_text_color_ng);
				break;
			}

		}
	};

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String flag = (String) msg.obj;
			if (flag.equals("setVerifyLoginsuccess")) {
				doUpdateChannelSort();
			}
		}
	};

	/**
	 * Ignores a null or empty reply; a reply that AnalysisVerifyLoginJson accepts queues the
	 * channel-order upload through mHandler instead of running it on the caller's thread.
	 */
	public void setVerifyLoginResult(String mBackResult) {
		if (mBackResult == null || mBackResult.equals("")) {
			return;
		}
		boolean isResultSuccess = AnalysisVerifyLoginJson.getInstance(
				getActivity()).analysisVerifyLoginJson(mBackResult);

		if (isResultSuccess) {
			Message msg = Message.obtain();
			msg.obj = "setVerifyLoginsuccess";
			mHandler.sendMessage(msg);
		}

	}

	/**
	 * 是否处于排序状态
	 * **/
	public void setIsSort(boolean isSort) {
		isDoSort = isSort;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 1. 是否处于排序状态
		// 1.1 否，进入排序状态，按钮字体设置为完成，做排序初始化，item设置为可排序
		// 1.2 是，离开排序状态，按钮字体设置为排序，排序完成，结果保存DB，发送广播
		case R.id.tv_switch:
			// Entering sort mode swaps in a sortable adapter over the same lists and relabels the
			// button.
			if (!isDoSort) {
				mTvSwitch.setText("完成");
				mAdapter = new SwitchChanelAdapter(getActivity(),
						mChannelNameList, mChannelIdList, true, mCurrenPage,
						mSkinPref);
			} else {
				mTvSwitch.setText("排序");
				mAdapter = new SwitchChanelAdapter(getActivity(),
						mChannelNameList, mChannelIdList, false, mCurrenPage,
						mSkinPref);
				// The new order is read from the fixed adapter just built; if either list is
				// non-empty the channel table is cleared and rewritten in that order, reading both
				// lists by the same index.
				ArrayList<String> newNameList = mAdapter.getNewNameList();
				ArrayList<String> newIdList = mAdapter.getNewIdList();
				if (newNameList.size() > 0 || newIdList.size() > 0) {
					DBManager.getInstance().deleFromChannel(getActivity());
					for (int i = 0; i < newNameList.size(); i++) {
						ChannelItem channelItem;
						String channelName = newNameList.get(i);
						String id_channel = newIdList.get(i);
						// The order key is zero-padded to two digits: index 3 becomes "03" and 12
						// stays "12", so text order matches number order up to index 99.
						if (i < 10) {
							channelItem = new ChannelItem(channelName,
									id_channel, "0" + i);
						} else {
							channelItem = new ChannelItem(channelName,
									id_channel, "" + i);
						}
						DBManager.getInstance().insert2ChannelCache(
								getActivity(), channelItem);
					}
				}
				Log.e("adapter", "newNameList " + newNameList);

				// Runs after the table is rewritten, because doUpdateChannelSort reads the saved
				// id order back from the database.
				judgeIsLoginVerify();

				Intent loginSuccessIntent = new Intent(
						"com.garvirel.android.news.login_success");
				getActivity().sendBroadcast(loginSuccessIntent);

			}
			mList.setAdapter(mAdapter);
			// The flag flips only after the adapter is set, so from here isDoSort names the state
			// just entered.
			isDoSort = !isDoSort;
			mList.setIsSort(isDoSort);
			break;
		}
	}

	/**
	 * 判断是否token过期
	 * **/
	private void judgeIsLoginVerify() {
		// The stored token time is in seconds, matching the current time divided by 1000; a stored
		// 0 skips the server update entirely.
		long mTokenTime = SharePrefUtil.getInstance(getActivity())
				.getTokenTime();
		long mCurrentTimeSeconds = System.currentTimeMillis() / 1000;
		mAppInfo = AppInfo.getInstance().AppInfoSearch(getActivity());
		if (mTokenTime != 0) {
			// Once the current second is past the token time, the token is renewed first through
			// the access-token endpoint with this fragment passed as the receiver; otherwise the
			// order is sent at once.
			if (mCurrentTimeSeconds > mTokenTime) {
				String username = SharePrefUtil.getInstance(getActivity())
						.getUserName();
				String logintoken = SharePrefUtil.getInstance(getActivity())
						.getLoginToken();
				MutualWithService mMutualWithService = new MutualWithService();
				mMutualWithService.dataPost(getActivity(), username,
						logintoken, null, "12", null, mAppInfo, 6,
						"https://passport.example/api2/accessToken", null, this);

			} else {
				doUpdateChannelSort();
			}
		}
	}

	/**
	 * 更新排序
	 * **/
	private void doUpdateChannelSort() {
		mChannelIdList = DBManager.getInstance().queryFromChannelIdCache(
				getActivity());
		StringBuffer mChannelIdStringBuffer = new StringBuffer();
		String mChannelIdString = null;
		for (int i = 0; i < mChannelIdList.size(); i++) {
			String mTemChannelId = mChannelIdList.get(i);
			// Ids are parsed as integers, so a non-numeric id throws NumberFormatException; only
			// ids above 0 are sent, for example cached ids 0, 5, 3 give "5,3".
			int mTemChannelIdNum = Integer.valueOf(mTemChannelId);
			if (mTemChannelIdNum > 0) {
				mChannelIdStringBuffer.append(mChannelIdList.get(i));
				mChannelIdStringBuffer.append(",");
			}
		}
		// Drops the trailing comma; with no positive id the buffer and the string are empty.
		mChannelIdString = mChannelIdStringBuffer.substring(0,
				Math.max(mChannelIdStringBuffer.length() - 1, 0));
		String token = SharePrefUtil.getInstance(getActivity()).getToken();
		MutualWithService mMutualWithService = new MutualWithService();
		// Sends the token, the id string and mAppInfo, which judgeIsLoginVerify sets before any
		// path reaches this method.
		mMutualWithService.dataPost(getActivity(), token, mChannelIdString, 
				null, null, null, mAppInfo, 22,
				"https://news.example/api/updateUserInfo", null, this);
	}

	/** 回调 分析数据 **/
	public void setResult(String mBackResult) {
		if (mBackResult == null || mBackResult.equals("")) {
			return;
		}
		analysisJson(mBackResult);
	}

	/**
	 * Returns true when the reply has a non-null success key; a missing key, a JSON null or text
	 * that does not parse as JSON gives false.
	 */
	private boolean analysisJson(String mBackResult) {
		boolean isResultSuccess = false;
		try {
			JSONObject mObject = new JSONObject(mBackResult);
			if (mObject.isNull("success")) {
				isResultSuccess = false;
			} else {
				isResultSuccess = true;
			}
		} catch (JSONException exception) {
			exception.printStackTrace();
		}
		return isResultSuccess;
	}

	// 设置当前栏目位置
	public void setCurrentChannel(int position) {
		mCurrenPage = position;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// In sort mode a tap clears selectPosition to an empty string and does nothing else.
		if (isDoSort) {
			selectPosition = "";
		} else {
			Log.e("change", "onItemClick  ");
			selectPosition = position + "";
			CustomEventUtil.setCustomEvent(getActivity(), "Channel", "from",
					"栏目横条点击", "channel", mChannelNameList.get(position));
			FragmentManager fManager = getFragmentManager();
			FragmentTransaction transaction = fManager.beginTransaction();
			// Detaches through the static instance, which is the fragment that ran its first
			// inflate most recently.
			transaction.detach(mSwitchChanelFragment);
			transaction.commit();// 提交事务
			// Assumes the host activity is MainActivity; any other host makes this cast throw
			// ClassCastException.
			MainActivity act = (MainActivity) getActivity();
			act.hideFragment();
		}

	}

	/**
	 * Null before any tap, an empty string after a tap in sort mode, otherwise the tapped index as
	 * decimal text.
	 */
	public String getSelectPosition() {
		return selectPosition;
	}
}
