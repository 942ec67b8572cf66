/*
 * Lists the user's articles as ids in a pull-to-refresh, load-more LJListView. Any cached id list
 * under key "120" is shown first, and then onRefresh requests fresh ids from offset 0. The
 * activity passes itself to each NewsHttpService it creates. It overrides loadData4Home, which
 * replaces or merges mArticleIdList, and setNoWebUIVisible, which chooses what the empty/error
 * view shows. mArticleIdList is shared by the adapter, item clicks and the load-more offset. Two
 * receivers, registered in onStart and unregistered in onDestroy, switch night-mode colours and
 * mark a timeout. setVotesResult bumps the tapped vote count through a Handler.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.commons.CustomListview.LJListView;
import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.MyArticleAdapter;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.service.NewsHttpService;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

public class MyArticleActivity extends NewsCallbackActivity implements
		AdapterView.OnItemClickListener, LJListView.IXListViewListener {
	private LJListView mListView;
	private View mLoadingView;
	private MyArticleAdapter mAdapter;
	/**
	 * Set to true only by mOutTimeReceiver; nothing in this class sets it back to false. Once it
	 * is set, setNoWebUIVisible shows the download-failure view if no adapter exists yet.
	 */
	private boolean isOutTime;
	/**
	 * Used both as the cache key (the string "120") and as the tag for every NewsHttpService
	 * created here; being static, it is shared by all instances.
	 */
	private static int mTag = 120;
	/**
	 * True for a full reload from offset 0 and false for load-more; getArticleInfo also passes it
	 * on.
	 */
	private boolean mIsRefresh;
	private ArrayList<String> mArticleIdList;

	private TitleBarFragment mTitleBarFragment;
	// 没网页面
	private View mNoWebView;
	private TextView mNoWebText;
	private ImageView mNoWebImage;

	private TextView zan;
	private SkinSettingManager mSkinManager;
	// 夜间模式开关，0为日间，1为夜间,默认为日间模式
	private int mSkinPref;
	/**
	 * Adds one to the integer shown in zan, for example "10" becomes "11". setVotesResult sets zan
	 * before sending, and the text must parse as an int.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			String votes = zan.getText().toString();
			int counts = Integer.valueOf(votes);
			counts += 1;
			zan.setText(counts + "");
			super.handleMessage(msg);
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_article);

		// 统计应用启动数据
		PushAgent.getInstance(this).onAppStart();

		// 获取相关夜间模式的配置信息
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		// 设置夜间模式的背景颜色
		mSkinManager.setSkinType(mSkinPref, 1);

		// initUI must run first because initData shows mLoadingView.
		initUI();
		initData();
	}

	private void initData() {
		mLoadingView.setVisibility(View.VISIBLE);
		mArticleIdList = NewsCacheSharePref.getInstance(this).getArticleIdList(
				mTag + "");
		// A non-empty cached list is displayed at once as a refresh, and onRefresh then always
		// asks the server for ids from offset 0.
		if (mArticleIdList.size() != 0) {
			mIsRefresh = true;
			loadData4Home(mArticleIdList, mIsRefresh);
		}
		onRefresh();

	}

	private void initUI() {
		mTitleBarFragment = (TitleBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.my_article_fragment1);
		mTitleBarFragment.setTitle("我的文章");

		mListView = (LJListView) findViewById(R.id.my_article_list);
		mNoWebView = findViewById(R.id.nonet_layout);
		mNoWebText = (TextView) findViewById(R.id.sf);
		mNoWebImage = (ImageView) findViewById(R.id.imageView1);
		mLoadingView = findViewById(R.id.loading_layout);
		// ListView的分隔线高度为0
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		// 设置loadingView的点击无法穿透
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning true consumes every touch, so the list behind the loading overlay
				// cannot be tapped.
				return true;
			}
		});
		// 点击无网页面加载数据
		mNoWebView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 显示加载画面，隐藏错误提示界面
				mLoadingView.setVisibility(View.VISIBLE);
				mNoWebView.setVisibility(View.GONE);
				// Tapping the no-network view retries the whole start sequence: cached list, then
				// a fresh request.
				initData();
			}
		});
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true, "");
		mListView.setIsAnimation(true);
		mListView.setXListViewListener(this);
		// 设置LJListView的OnScrollListener.
		mListView.setOnScrollListener(mScrollListener);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CustomEventUtil.setCustomEvent(this, "ArticleSource", "from", "我的文章");
		NewsInfo newsInfo = NewsCacheSharePref.getInstance(this)
				.getArticleInfo(mArticleIdList.get(position - 1));
		Intent intent = new Intent(this, ArticleDetailActivity.class);
		intent.putExtra("newsInfo", newsInfo);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		mIsRefresh = true;
		NewsHttpService mHttpService = new NewsHttpService(this, mTag,mIsRefresh);
		mHttpService.getArticleIds(0, this, false);
	}

	@Override
	public void onLoadMore() {
		mIsRefresh = false;
		NewsHttpService mHttpService = new NewsHttpService(this, mTag,mIsRefresh);
		// Load-more asks for ids starting at the current list size; after 10 ids, for example, the
		// offset is 10.
		mHttpService.getArticleIds(mArticleIdList.size(), this, false);
	}

	@Override
	public void setNoWebUIVisible() {
		// Runs after 100 ms on the calling thread's looper, then hides the loading view and always
		// ends the list animations through onLoad.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mLoadingView.setVisibility(View.GONE);
				mNoWebView.setVisibility(View.VISIBLE);
				// Timeout with no adapter shows the failure image and text, and timeout with an
				// adapter hides the view. Otherwise an empty list shows "no content" when
				// connected and the failure view when offline.
				if (isOutTime) {
					if (mAdapter == null) {
						if (mSkinPref == 0) {
							mNoWebImage.setImageResource(R.drawable.internet);
						} else if (mSkinPref == 1) {
							mNoWebImage.setImageResource(R.drawable.internet_ng);
						}
						mNoWebText.setText(getResources().getString(
								R.string.download_fail));
					} else {
						mNoWebView.setVisibility(View.GONE);
					}
				} else if (mArticleIdList.size() == 0) {
					if (NetworkUtil.getInstance().isNetworkConnected(
							MyArticleActivity.this)) {
						if (mSkinPref == 0) {
							mNoWebImage.setImageResource(R.drawable.no_article);
						} else if (mSkinPref == 1) {
							mNoWebImage
									.setImageResource(R.drawable.no_article_ng);
						}
						mNoWebText.setText("暂时没有内容");
					} else {
						if (mSkinPref == 0) {
							mNoWebImage.setImageResource(R.drawable.internet);
						} else if (mSkinPref == 1) {
							mNoWebImage.setImageResource(R.drawable.internet_ng);
						}
						mNoWebText.setText(getResources().getString(
								R.string.download_fail));
					}
				}
				onLoad();
			}
		}, 100);

	}

	@Override
	public void loadData4Home(ArrayList<String> articleIdList, boolean isRefresh) {
		// A refresh replaces the whole list. An empty result shows the empty view and returns
		// before the load-more check.
		if (isRefresh) {
			this.mArticleIdList = articleIdList;
			if (mArticleIdList.size() == 0) {
				this.onLoad();
				setNoWebUIVisible();
				return;
			}
			if (mAdapter == null) {
				mAdapter = new MyArticleAdapter(mTag, mArticleIdList, this,
						this, mSkinPref, false);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setArticleData(mArticleIdList);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			if (articleIdList.size() != 0) {
				// Load-more merges old and new ids through a TreeSet, which drops duplicates and
				// sorts in ascending string order, and the reverse makes it descending. For
				// example, [105, 103] plus [101, 104] becomes 105, 104, 103, 101. mAdapter must
				// already exist here.
				TreeSet<String> treeSet = new TreeSet<String>(mArticleIdList);
				treeSet.addAll(articleIdList);
				mArticleIdList = new ArrayList<String>(treeSet);
				Collections.reverse(mArticleIdList);
				mAdapter.setArticleData(mArticleIdList);
				mAdapter.notifyDataSetChanged();
			}
			// Passes the size of this batch to the list, not the merged total.
			mListView.setCount(articleIdList.size() + "");
		}
		// 返回不足10条且网络正常时，关闭加载更多
		if (articleIdList.size() < 10
				&& NetworkUtil.getInstance().isNetworkConnected(this)) {
			// A batch of fewer than 10 ids is taken as the end of the list. While offline,
			// load-more stays enabled so the user can try again.
			mListView.setPullLoadEnable(false, "");
		}
		onLoad();
	}

	@Override
	public void getArticleInfo(String newIdsArray, String articleIds,
			ArrayList<String> articleIdList, CallBackInterface callBack) {
		NewsHttpService mHttpService = new NewsHttpService(this, mTag,
				mIsRefresh);
		mHttpService.getArticleInfo(newIdsArray, articleIds, articleIdList, callBack);
	}

	/**
	 * Called on every outcome, success, empty or failure, so the overlay and both list animations
	 * never stay on.
	 */
	private void onLoad() {
		mLoadingView.setVisibility(View.GONE);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		// Month-day and 24-hour time, shown as the last refresh time.
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA)
				.format(new Date());
	}

	private BroadcastReceiver mOutTimeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			isOutTime = true;
		}
	};

	// 设置投票点赞数据
	@Override
	public void setVotesResult(String feedback, TextView votesView, String comment_id,
			String articleId) {
		// Null or "10402" shows a failure toast, "success" bumps the count, and "10401" reports an
		// earlier vote; any other feedback shows nothing.
		if (feedback == null || "10402".equals(feedback)) {
			ToastUtils.showToast(this, "投票失败");
		} else if ("success".equals(feedback)) {
			ToastUtils.showToast(this, "投票成功！");

			// The tapped view is kept so that the Handler, which runs later, knows which count to
			// update.
			zan = votesView;
			Message msg = new Message();
			handler.sendMessage(msg);

		} else if ("10401".equals(feedback)) {
			ToastUtils.showToast(this, "您已投过票了");
		}
	}

	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the skin type. Values other than 0 or 1 leave the backgrounds unchanged.
			// The adapter is created if none exists yet, so the list appears in the new skin.
			mSkinPref = mSkinManager.getSkinType();
			// 切换顶部TitleBar
			mTitleBarFragment.setUInightMode(mSkinPref);
			// 切换界面背景色
			switch (mSkinPref) {
			case 0:
				mListView.setBackgroundResource(android.R.color.white);
				mLoadingView.setBackgroundResource(android.R.color.white);
				break;
			case 1:
				mListView.setBackgroundResource(R.color.listview_bg_ng);
				mLoadingView.setBackgroundResource(R.color.listview_bg_ng);
				break;
			}
			// 重新刷新界面
			if (mAdapter != null) {
				mAdapter.setSkinPref(mSkinPref);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new MyArticleAdapter(mTag, mArticleIdList, MyArticleActivity.this,
						MyArticleActivity.this, mSkinPref, false);
				mListView.setAdapter(mAdapter);
			}
		}
	};

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				// The busy flag is true only during a fling; touch-scrolling and idle both clear
				// it, and every state change redraws the list.
				mAdapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mAdapter.setFlagBusy(false);
				// Stopping at or past the last adapter row starts load-more without a pull
				// gesture.
				if (view.getLastVisiblePosition() >= mAdapter.getCount() - 1) {
					mListView.startLoadMore();
				}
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

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		// 注册广播<夜间模式>
		IntentFilter nightModeFilter = new IntentFilter(
				"com.garvirel.android.news.night.mode.switch");
		registerReceiver(mNightModeReceiver, nightModeFilter);

		// 注册广播<超时机制>
		IntentFilter outTimeFilter = new IntentFilter("com.garvirel.android.news.outTime");
		// The timeout broadcast only sets isOutTime; it takes effect the next time
		// setNoWebUIVisible runs.
		registerReceiver(mOutTimeReceiver, outTimeFilter);
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// 注销广播
		unregisterReceiver(mNightModeReceiver);
		unregisterReceiver(mOutTimeReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
