/*
 * Lets the user pick a home city and saves it to the account through MutualWithService. The list
 * shows CityHeadListAdapter's rows first and then every city read from a bundled SQLite city table
 * in pinyin order. A click checks the access-token expiry: an expired token first goes through
 * request type 6, whose result reaches setVerifyLoginResult and on success leads to postCity;
 * otherwise postCity runs at once with request type 5. Both callbacks run off the main thread and
 * pass tagged Messages to mHandler, which on success stores the city in preferences and returns
 * result code 4 carrying the list number it was given.
 */
package com.garvirel.android.news.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.CityHeadListAdapter;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.tool.AnalysisVerifyLoginJson;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人信息选择所在城市：上面是定位城市和热门城市(CityHeadListAdapter)，下面是城市库中的全部城市。
 * 选中后提交服务器(字段7)，成功后保存城市并以结果码4返回。
 */
public class CitySelectActivity extends NewsCallbackActivity implements AdapterView.OnItemClickListener {

	private static CitySelectActivity citySelectActivity;
	private ListView mListView;
	private CityHeadListAdapter mHeadAdapter;
	/**
	 * Filled once by loadCities in onCreate, before the adapter is attached.
	 */
	private ArrayList<String> mCities = new ArrayList<String>();
	/**
	 * Defaults to 7 when the caller passes no "listnum"; it is echoed back as "backListNum".
	 */
	private int mListNum;
	/**
	 * Set on click and read both by postCity and by the success branch that saves it.
	 */
	private String mCityName;
	private String mAppInfo;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;

	/** 服务返回在工作线程，界面处理放到主线程 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// Every message hides the dialog; "verifyFail" and "outtime" do nothing else.
			DialogUtils.hideDialog();
			String obj = (String) msg.obj;
			if ("success".equals(obj)) {
				SharePrefUtil.getInstance(CitySelectActivity.this).setCityName(mCityName);
				SharePrefUtil.getInstance(CitySelectActivity.this).setIsCityName(true);
				Intent data = new Intent();
				data.putExtra("backListNum", mListNum);
				setResult(4, data);
				finish();
			} else if ("error".equals(obj)) {
				ToastUtils.showToast(CitySelectActivity.this, "修改失败，请重试");
			} else if ("verifySuccess".equals(obj)) {
				// The city is resent after a token refresh, and postCity reads the token saved by
				// that refresh.
				postCity();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_city_select);
		PushAgent.getInstance(this).onAppStart();
		citySelectActivity = this;
		mAppInfo = AppInfo.getInstance().AppInfoSearch(this);
		mListNum = getIntent().getIntExtra("listnum", 7);

		TitleBarFragment titleFragment = (TitleBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.city_select_title_fragment);
		titleFragment.setTitle("所在城市");
		mListView = (ListView) findViewById(R.id.city_select_list);
		mListView.setBackgroundResource(mSkinPref == 1 ? R.color.listview_bg_ng : android.R.color.white);
		mHeadAdapter = new CityHeadListAdapter(this, mSkinPref);
		// Cities must be loaded before setAdapter so the first getCount already includes them.
		loadCities();
		mListView.setAdapter(new CityAdapter());
		mListView.setOnItemClickListener(this);
	}

	/**
	 * 从城市库读取全部城市，按拼音排序
	 */
	private void loadCities() {
		DBManager dbManager = new DBManager(this);
		// 第一次使用时把raw里的城市库复制出来
		dbManager.openDateBase();
		SQLiteDatabase db = null;
		Cursor cursor = null;
		try {
			// Opens its own read-only handle on the copied file, separate from the DBManager
			// connection.
			db = SQLiteDatabase.openDatabase(DBManager.DB_PATH + "/" + DBManager.DB_NAME, null,
					SQLiteDatabase.OPEN_READONLY);
			cursor = db.rawQuery("SELECT name FROM city ORDER BY pinyin", null);
			while (cursor.moveToNext()) {
				mCities.add(cursor.getString(0));
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			// The cursor closes before its database, and the DBManager connection is released
			// last.
			if (cursor != null) {
				cursor.close();
			}
			if (db != null) {
				db.close();
			}
			dbManager.closeDatabase();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// getItem returns null, so the chosen name is read from the row's TextView rather than
		// from adapter data.
		TextView tv = (TextView) view.findViewById(R.id.city_head_list_item_tv);
		String name = tv.getText().toString();
		// 定位行在定位中或定位失败时不能选
		if (TextUtils.isEmpty(name) || name.equals("正在定位...") || name.equals("定位失败")
				|| ClickTimeUtils.isFastDoubleClick()) {
			return;
		}
		if (!NetworkUtil.getInstance().isNetworkConnected(this)) {
			ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
			return;
		}
		mCityName = name;
		DialogUtils.showNoTitleDialog(this, "正在保存…", false);
		long tokenTime = SharePrefUtil.getInstance(this).getTokenTime();
		// Both sides are in seconds; for example tokenTime 1000 and a current time of 1001 counts
		// as expired and triggers a refresh.
		if (System.currentTimeMillis() / 1000 > tokenTime) {
			// token过期先换新token，结果回到setVerifyLoginResult
			String userName = SharePrefUtil.getInstance(this).getUserName();
			String loginToken = SharePrefUtil.getInstance(this).getLoginToken();
			new MutualWithService().dataPost(this, userName, loginToken, null, "8", null, mAppInfo, 6,
					"https://passport.newsapp.example/api2/accessToken", null, this);
		} else {
			postCity();
		}
	}

	/**
	 * 提交城市(type 5，字段7)，结果回到setResult(String)
	 */
	private void postCity() {
		String token = SharePrefUtil.getInstance(this).getToken();
		// The new city is sent as field "7" together with the current access token.
		new MutualWithService().dataPost(this, token, mCityName, "7", null, null, mAppInfo, 5,
				"https://news.newsapp.example/api/updateUserInfo", null, this);
	}

	public static CitySelectActivity getAct() {
		return citySelectActivity;
	}

	/**
	 * 修改城市的服务返回(工作线程)
	 */
	public void setResult(String mBackResult) {
		Message ms = Message.obtain();
		// "error" remains unless the body parses and holds a non-null "success"; isNull is true
		// for both a missing key and JSON null.
		ms.obj = "error";
		if (!TextUtils.isEmpty(mBackResult)) {
			try {
				JSONObject result = new JSONObject(mBackResult);
				if (!result.isNull("success")) {
					ms.obj = "success";
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		mHandler.sendMessage(ms);
	}

	/**
	 * 换新token的服务返回(工作线程)，成功后重新提交城市
	 */
	public void setVerifyLoginResult(String mBackResult) {
		Message ms = Message.obtain();
		ms.obj = "verifyFail";
		// The token response is parsed and stored by AnalysisVerifyLoginJson; only a true result
		// leads to the city being resent.
		if (!TextUtils.isEmpty(mBackResult)
				&& AnalysisVerifyLoginJson.getInstance(this).analysisVerifyLoginJson(mBackResult)) {
			ms.obj = "verifySuccess";
		}
		mHandler.sendMessage(ms);
	}

	@Override
	public void setTimeOutUIVisible() {
		Message ms = Message.obtain();
		ms.obj = "outtime";
		mHandler.sendMessage(ms);
	}

	/**
	 * 前面是CityHeadListAdapter的行，后面是全部城市
	 */
	class CityAdapter extends BaseAdapter {

		/**
		 * Merges two sources into one list: positions below the head count belong to
		 * CityHeadListAdapter, and the rest index mCities after subtracting that count.
		 */
		@Override
		public int getCount() {
			return mHeadAdapter.getCount() + mCities.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			// Two view types let ListView recycle head rows and city rows separately, so a head
			// row's view is never passed in as convertView for a city row.
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return position < mHeadAdapter.getCount() ? 0 : 1;
		}

		@Override
		public boolean areAllItemsEnabled() {
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			// Head rows take their enabled state from the head adapter, while city rows are always
			// enabled.
			return position >= mHeadAdapter.getCount() || mHeadAdapter.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int headCount = mHeadAdapter.getCount();
			if (position < headCount) {
				return mHeadAdapter.getView(position, convertView, parent);
			}
			if (convertView == null) {
				convertView = LayoutInflater.from(CitySelectActivity.this).inflate(R.layout.city_head_list_item, null);
			}
			TextView tv = (TextView) convertView.findViewById(R.id.city_head_list_item_tv);
			// For example with 2 head rows, position 5 shows mCities.get(3).
			tv.setText(mCities.get(position - headCount));
			// The night text color is applied only when the skin is 1; otherwise the layout's own
			// color is kept.
			if (mSkinPref == 1) {
				tv.setTextColor(getResources().getColor(R.color.comment_user_text_color_ng));
			}
			return convertView;
		}
	}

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
		DialogUtils.hideDialog();
		if (citySelectActivity == this) {
			citySelectActivity = null;
		}
		super.onDestroy();
	}
}
