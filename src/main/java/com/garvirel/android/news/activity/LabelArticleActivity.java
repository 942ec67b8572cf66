/*
 * Shows a pull-to-refresh, paginated list of articles for one tag, which arrives as a
 * LabelCloudInfo in the "cloudInfo" intent extra. Cached article ids for the tag are shown first,
 * then fresh ids are requested through NewsHttpService, with this activity passed as the callback.
 * loadData4Home either replaces or appends the id list, depending on its isRefresh argument. Vote,
 * favorite and login-verification results arrive through public callbacks and are turned into
 * string-tagged Messages for a single Handler. That Handler updates vote counters, the favorites
 * database and the adapter. Two broadcast receivers, registered in onStart, reapply the night-mode
 * skin and redraw rows after articles are read.
 */
package com.garvirel.android.news.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.commons.CustomListview.LJListView;
import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.NewsAdapter;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.LabelCloudInfo;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.service.NewsHttpService;
import com.garvirel.android.news.tool.AnalysisVerifyLoginJson;
import com.garvirel.android.news.tool.Errors;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:标签文章列表展示
 */
@SuppressLint("HandlerLeak")
public class LabelArticleActivity extends NewsCallbackActivity implements
		AdapterView.OnItemClickListener, LJListView.IXListViewListener {
	private LJListView mListView;
	private NewsAdapter mAdapter;

	/**
	 * Tag text from the LabelCloudInfo, used as the title, the cache key and the request
	 * parameter.
	 */
	private String mTag;

	/**
	 * 文章标签云
	 */
	private LabelCloudInfo mLabelCloudInfo;

	/**
	 * 标题栏
	 */
	private TitleBarFragment mTitleBarFragment;

	/**
	 * 文章id集合
	 */
	private ArrayList<String> mArticleIdList;

	/**
	 * True while the last started request is a refresh and false for load-more; getArticleInfo
	 * reads it when it builds its NewsHttpService.
	 */
	private boolean mIsRefresh;

	private View mLoadingView;
	private TextView mNoNetText;
	private View mNoWebView;
	private ImageView mImgNoNet;

	/**
	 * 文章点赞、收藏功能
	 */
	private boolean doCollect;
	/**
	 * Article targeted by the favorite and login flows; set by setFavorServiceResult and
	 * setVerifyLoginResult, and read by the Handler and doCollectArticle.
	 */
	private String mSelectArticleId;

	/**
	 * 文章点赞
	 */
	private TextView zan;
	/**
	 * 文章收藏
	 */
	private TextView favorView;

	/**
	 * 皮肤管理者
	 */
	private SkinSettingManager mSkinManager;
	/**
	 * 0 selects the white resources and 1 the night variants, as the night-mode receiver switch
	 * shows; the adapter also receives this value.
	 */
	private int mSkinPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(LabelArticleActivity.this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_label_article);

		// 启动友盟的推送服务
		PushAgent.getInstance(this).onAppStart();
		// 初始化UI
		initUI();
		// 初始化数据
		initData();
	}

	/**
	 * 初始化UI
	 */
	private void initUI() {
		// The extra is dereferenced below without a null check, so every caller must supply
		// "cloudInfo".
		mLabelCloudInfo = (LabelCloudInfo) getIntent().getSerializableExtra(
				"cloudInfo");
		mTitleBarFragment = (TitleBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.label_title_fragment);
		mTag = mLabelCloudInfo.tag;
		mTitleBarFragment.setTitle(mTag);
		mListView = (LJListView) findViewById(R.id.list_label_article);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);

		mLoadingView = findViewById(R.id.loading_layout);
		mNoWebView = findViewById(R.id.nonet_layout);
		mNoNetText = (TextView) findViewById(R.id.sf);
		mImgNoNet = (ImageView) findViewById(R.id.imageView1);
		// Consumes every touch so taps cannot reach the list beneath while the loading overlay is
		// visible.
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Tapping the no-network panel brings back the loading overlay and repeats the whole
		// cache-then-network load.
		mNoWebView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingView.setVisibility(View.VISIBLE);
				mNoWebView.setVisibility(View.GONE);
				initData();
			}
		});
		mListView.setPullRefreshEnable(true);
		// Load-more starts enabled; loadData4Home turns it off once a short page arrives while
		// online.
		mListView.setPullLoadEnable(true, "");
		mListView.setIsAnimation(true);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(mScrollListener);
	}

	@Override
	protected void onStart() {
		// 注册夜间模式的广播
		IntentFilter nightModeFilter = new IntentFilter(
				"com.garvirel.android.news.night.mode.switch");
		// Registered on every onStart but unregistered only in onDestroy.
		registerReceiver(mNightModeReceiver, nightModeFilter);
		IntentFilter readedFilter = new IntentFilter(
				"com.garvirel.android.news.readed");
		registerReceiver(mReadedReceiver, readedFilter);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mNightModeReceiver);
		unregisterReceiver(mReadedReceiver);
		super.onDestroy();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mLoadingView.setVisibility(View.VISIBLE);

		// Cached ids are shown right away with refresh semantics, so the list is not empty while
		// the network request runs.
		mArticleIdList = NewsCacheSharePref.getInstance(this).getArticleIdList(
				mTag);
		if (mArticleIdList.size() != 0) {
			mIsRefresh = true;
			loadData4Home(mArticleIdList, mIsRefresh);
		}
		// A network refresh always follows, whether or not the cache had ids.
		onRefresh();
	}

	@Override
	public void setNoWebUIVisible() {
		// The switch to the no-network panel waits 100 ms and runs on the thread that created this
		// Handler.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mLoadingView.setVisibility(View.GONE);
				mNoWebView.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	@Override
	public void setTimeOutUIVisible() {
	}

	@Override
	public void loadData4Home(ArrayList<String> articleIdList, boolean isRefresh) {
		// A refresh replaces the list reference; the adapter is created lazily the first time data
		// arrives.
		if (isRefresh) {
			mArticleIdList = articleIdList;
			if (mAdapter == null) {
				mAdapter = new NewsAdapter(mArticleIdList,
						LabelArticleActivity.this, this, mSkinPref);
				mAdapter.setParent(this);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setArticleData(mArticleIdList);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// Appending needs mAdapter and mArticleIdList to exist already, so a refresh must have
			// delivered data before any load-more page.
			mArticleIdList.addAll(articleIdList);
			// Reports the size of this page only, as a string, not the total.
			mListView.setCount(articleIdList.size() + "");
			mAdapter.setArticleData(mArticleIdList);
			mAdapter.notifyDataSetChanged();
		}
		// A page with fewer than 10 ids while online marks the end: 7 ids disable load-more.
		// Offline, a short page leaves it unchanged, and a refresh with 10 or more ids enables it
		// again.
		if((articleIdList.size() < 10) && (NetworkUtil.getInstance().isNetworkConnected(LabelArticleActivity.this))){
			mListView.setPullLoadEnable(false,"");
		} else if (isRefresh) {
			mListView.setPullLoadEnable(true, "");
		}
		onLoad();
	}

	/**
	 * 隐藏listview下拉刷新、上拉加载；设置刷新时间
	 */
	private void onLoad() {
		mLoadingView.setVisibility(View.GONE);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	/**
	 * 设置listview的刷新时间
	 * 
	 * @return
	 */
	private String getTime() {
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}

	@Override
	public void getArticleInfo(String newIdsArray, String articleIds,
			ArrayList<String> articleIdList, CallBackInterface callback) {
		// Uses whatever mIsRefresh holds now, which is set by the most recent onRefresh or
		// onLoadMore.
		NewsHttpService httpService = new NewsHttpService(
				LabelArticleActivity.this, 0, mIsRefresh);
		httpService.getLabelArticleInfo(newIdsArray, articleIds, articleIdList,
				callback, mTag);
	}

	/**
	 * The position is offset by one when indexing mArticleIdList, so row 1 maps to id index 0 and
	 * row 0 never maps to an article.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		/**
		 * 获取文章详情
		 */
		NewsInfo newsInfo = NewsCacheSharePref.getInstance(
				LabelArticleActivity.this).getArticleInfo(
				mArticleIdList.get(position - 1));
		Intent intent = new Intent(this, ArticleDetailActivity.class);
		intent.putExtra("newsInfo", newsInfo);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		mIsRefresh = true;
		// 刷新数据
		NewsHttpService httpService = new NewsHttpService(
				LabelArticleActivity.this, 0, mIsRefresh);
		// A refresh always asks from offset 0.
		httpService.getLabelArticleIds(0, LabelArticleActivity.this, mTag,
				false);
	}

	@Override
	public void onLoadMore() {
		mIsRefresh = false;
		// 加载更多数据
		NewsHttpService httpService = new NewsHttpService(
				LabelArticleActivity.this, 0, mIsRefresh);
		// The offset is the number of ids already held: with 20 loaded, the next request starts at
		// 20.
		httpService.getLabelArticleIds(mArticleIdList.size(),
				LabelArticleActivity.this, mTag, false);
	}

	@Override
	public void setVotesResult(String feedback, TextView zan, String commentId,
			String articleId) {
		// null or "10402" gives the failure toast, "success" gives a toast and a counter
		// increment, "10401" gives the already-voted toast, and any other string does nothing.
		if (feedback != null && !"10402".equals(feedback)) {
			if ("success".equals(feedback)) {// 点赞成功
				ToastUtils.showToast(this,
						getResources().getString(R.string.vote_success));
				// Keeps the row's counter view so the Handler can increment it.
				this.zan = zan;
				Message msg = new Message();
				msg.obj = "zansuccess";
				handler.sendMessage(msg);
			} else if ("10401".equals(feedback)) {
				ToastUtils.showToast(this,
						getResources().getString(R.string.vote_before));
			}
		} else {
			ToastUtils.showToast(this,
					getResources().getString(R.string.vote_failure));
		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		/**
		 * 友盟统计时长代码
		 */
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();

		/**
		 * 友盟统计时长代码
		 */
		MobclickAgent.onResume(this);
	}

	/**
	 * Dispatches on the String in msg.obj; every message comes from methods of this class, and
	 * each one must carry a non-null String.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String event = (String) msg.obj;
			/**
			 * 点赞成功处理
			 */
			if (event.equals("zansuccess")) {
				// The counter text must parse as an integer, or valueOf throws: "12" becomes "13".
				String votes = zan.getText().toString();
				int counts = Integer.valueOf(votes).intValue() + 1;
				zan.setText(counts + "");
			}

			/**
			 * 收藏服务请求回调(收藏或取消收藏)
			 */
			else if (event.equals("favorSuccess")) {
				// doCollect, set before the request, decides whether the local favorites table
				// gains or loses the article.
				if (doCollect) {
					ToastUtils.showToast(LabelArticleActivity.this, "收藏成功");
					DBManager.getInstance().insert2FarvorFroum(
							LabelArticleActivity.this, mSelectArticleId);
					favorNotify();
				} else {
					ToastUtils.showToast(LabelArticleActivity.this, "取消收藏");
					DBManager.getInstance().deleFromFavorFroum(
							LabelArticleActivity.this, mSelectArticleId);
					favorNotify();
				}
			} else if (event.equals("favorerror")) {
				if (doCollect) {
					ToastUtils.showToast(LabelArticleActivity.this, "收藏成功");
					DBManager.getInstance().insert2FarvorFailFroum(
							LabelArticleActivity.this, mSelectArticleId);
					favorNotify();
				} else {
					ToastUtils.showToast(LabelArticleActivity.this, "取消收藏");
					DBManager.getInstance().insert2CancelFarvorFailFroum(
							LabelArticleActivity.this, mSelectArticleId);
					favorNotify();
				}
			}

			/**
			 * 登录验证处理
			 */
			else if (event.equals("setVerifyLoginsuccess")) {
				// A verified login triggers the favorite toggle for mSelectArticleId.
				doCollectArticle();
			}
		}
	};

	/**
	 * 绑定收藏对应的控件
	 * 
	 * @param favor
	 */
	public void setFavorView(TextView favor) {
		this.favorView = favor;
	}

	/**
	 * 设置收藏服务文章返回处理
	 */
	public void setFavorServiceResult(String response,
			String articleId, String isDoCollect) {
		// Null or empty responses are ignored. isDoCollect "0" clears doCollect and any other
		// number sets it, an empty value keeps the previous flag, and non-numeric text throws.
		if (response != null && !response.equals("")) {
			if (!TextUtils.isEmpty(isDoCollect)) {
				if (Integer.parseInt(isDoCollect) == 0) {
					doCollect = false;
				} else {
					doCollect = true;
				}
			}
			this.mSelectArticleId = articleId;
			analysisFavorServiceResultJson(response);
		}
	}

	/**
	 * 解析收藏服务返回信息
	 */
	private void analysisFavorServiceResultJson(String response) {
		try {
			// The response must be a JSON array, and each element posts one message. A non-null
			// "success" key counts as success; otherwise "errorno" (0 when absent) is shown. A
			// parse error is only printed, so no message is sent.
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				boolean isResultSuccess;
				if (!jsonObject.isNull("success")) {
					isResultSuccess = true;
				} else {
					isResultSuccess = false;
				}

				Message ms = Message.obtain();
				if (isResultSuccess) {
					ms.obj = "favorSuccess";
				} else {
					int error = jsonObject.optInt("errorno");
					Errors.ErrorsShow(this, error);
					ms.obj = "favorerror";
				}
				handler.sendMessage(ms);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 已收藏通知
	 */
	public void favorNotify() {
		// Requires mAdapter to exist and favorView to have been bound through setFavorView.
		mAdapter.setFavor(favorView, mSelectArticleId);
	}

	/**
	 * 收藏/取消文章
	 */
	private void doCollectArticle() {
		// Toggles against the local database: an article already stored as favorite is cancelled,
		// any other is collected.
		boolean isCollect = DBManager.getInstance().isFavor(this,
				mSelectArticleId);
		String token = SharePrefUtil.getInstance(this).getToken();
		String appInfo = AppInfo.getInstance().AppInfoSearch(this);
		String collect;
		if (isCollect) {
			doCollect = false;
			collect = "cancelcollect";
		} else {
			doCollect = true;
			collect = "collect";
		}
		// Posts the toggle with this activity as the callback, which is expected to receive the
		// result through setFavorServiceResult.
		new MutualWithService().dataPost(this, mSelectArticleId, token,
				collect, null, null, appInfo, 19,
				"https://news.example/api/updateCollect", null, this);
	}

	/**
	 * 设置登陆验证服务解析返回Json
	 */
	public void setVerifyLoginResult(String response, String articleId) {
		if (response != null && !response.equals("")) {
			boolean isLoginSuccess = AnalysisVerifyLoginJson.getInstance(
					LabelArticleActivity.this)
					.analysisVerifyLoginJson(response);
			// The article id is stored even when verification fails; only success continues to
			// doCollectArticle.
			mSelectArticleId = articleId;
			if (isLoginSuccess) {
				Message ms = Message.obtain();
				ms.obj = "setVerifyLoginsuccess";
				handler.sendMessage(ms);
			}
		}
	}


	/**
	 * Listview滚动监听，快速滑动时停止加载图片
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Flinging marks the adapter busy and touch-scrolling or idle clears it; every state
			// change then redraws the rows.
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mAdapter.setFlagBusy(false);
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mAdapter.setFlagBusy(false);
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				mAdapter.setFlagBusy(true);
				break;
			}

			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	/**
	 * 夜间模式广播
	 */
	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Rereads the skin type; values other than 0 and 1 change only the title bar and
			// adapter.
			mSkinPref = mSkinManager.getSkinType();
			mTitleBarFragment.setUInightMode(mSkinPref);
			switch (mSkinPref) {
			case 0:
				mListView.setBackgroundResource(android.R.color.white);
				mLoadingView.setBackgroundResource(android.R.color.white);
				mNoWebView.setBackgroundResource(android.R.color.white);
				mNoNetText.setTextColor(getResources().getColor(
						R.color.no_net_text_color));
				mImgNoNet.setImageResource(R.drawable.internet);
				break;

			case 1:
				mListView.setBackgroundResource(R.color.listview_bg_ng);
				mLoadingView.setBackgroundResource(R.color.listview_bg_ng);
				mNoWebView.setBackgroundResource(R.color.listview_bg_ng);
				mNoNetText.setTextColor(getResources().getColor(
						R.color.no_net_text_color_ng));
				mImgNoNet.setImageResource(R.drawable.internet_ng);
				break;
			default:
				break;
			}

			// The adapter is null until the first data arrives, so the skin is only passed on once
			// it exists.
			if (mAdapter != null) {
				mAdapter.setSkinPref(mSkinPref);
				mAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * 阅读过滤数据广播
	 */
	private BroadcastReceiver mReadedReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rebinds the same id list so rows redraw with their updated read state; nothing
			// happens before any data is loaded.
			if (mAdapter != null && mArticleIdList != null
					&& mArticleIdList.size() > 0) {
				mAdapter.setArticleData(mArticleIdList);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
}
