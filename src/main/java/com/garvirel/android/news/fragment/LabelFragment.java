/*
 * Shows a pull-to-refresh list of label-cloud entries for one time range, picked by the "key"
 * argument as an index into labelTitleList. Cached entries from NewsCacheSharePref are shown
 * first. Then a request is made through NewsHttpService with this fragment as callback, and
 * results arrive in loadData4LabelCloud, which replaces the list on refresh or appends on
 * load-more. onLoad closes the loading overlay and the list's refresh and load-more states after
 * each result or failure. The night-mode and outTime receivers are registered only between
 * onResume and onPause, and a tapped entry opens LabelArticleActivity.
 */
package com.garvirel.android.news.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.commons.CustomListview.LJListView;
import com.garvirel.android.news.R;
import com.garvirel.android.news.activity.LabelArticleActivity;
import com.garvirel.android.news.adapter.LabelCloudAdapter;
import com.garvirel.android.news.bean.LabelCloudInfo;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.service.NewsCallbackFragment;
import com.garvirel.android.news.service.NewsHttpService;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 标签云的Fragment界面
 */
public class LabelFragment extends NewsCallbackFragment
		implements LJListView.IXListViewListener, AdapterView.OnItemClickListener {
	//资源常量
	private int mTag;
	/**
	 * Indexed by mTag, so the "key" argument must be 0 to 5; for example key 2 reads the "week"
	 * cache.
	 */
	private String labelTitleList[] =
			{"day", "couple", "week", "month", "year", "all"};
	
	//View
	private View inflate;
	private LJListView mListView;
	private View mLoadingView;
	private View mNoWebView;
	private TextView mNoNetText;
	private LabelCloudAdapter mAdapter;
	
	//其他
	private boolean mIsRefresh;
	/**
	 * A new instance is made for every refresh or load-more, built with the mIsRefresh value of
	 * that request.
	 */
	private NewsHttpService mLabelHttpService;
	/**
	 * The full list now shown; item clicks index into it and load-more uses its size as the
	 * offset.
	 */
	private ArrayList<LabelCloudInfo> labelCloudInfos;
	private ImageView mImgNoent;
	
	//夜间模式
	private SkinSettingManager mSkinManager;
	/**
	 * Skin type from SkinSettingManager; the night-mode receiver treats 0 as day and 1 as night.
	 */
	private int mSkinPref;
	
	@Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//初始化夜间模式
		mSkinManager = new SkinSettingManager(getActivity());
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		
		// The inflated view is kept in a field, so when the view is created again it is detached
		// from its old parent and reused with its data. Android does not allow adding a view that
		// still has a parent.
		if (inflate != null) {
			
			ViewGroup parent = (ViewGroup) inflate.getParent();
			if (parent != null) {
				parent.removeView(inflate);
			}
			return inflate;
		}
		
		inflate = inflater.inflate(R.layout.fragment_news, null);
		// Must be read before initData, which uses labelTitleList[mTag].
		mTag = (Integer) getArguments().get("key");
		initUI();
		
		initData();
		return inflate;
	}
	
	/**
	 * 初始化UI
	 */
	private void initUI() {
		mListView = (LJListView) inflate.findViewById(R.id.list_news);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		
		mLoadingView = inflate.findViewById(R.id.loading_layout);
		mNoWebView = inflate.findViewById(R.id.nonet_layout);
		mNoNetText = (TextView) inflate.findViewById(R.id.sf);
		mImgNoent = (ImageView) inflate.findViewById(R.id.imageView1);
		// Returning true consumes every touch on the loading overlay, so the list underneath
		// cannot be scrolled or tapped while it loads.
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Tapping the no-network page retries the whole load, cache first and then network.
		mNoWebView.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				mLoadingView.setVisibility(View.VISIBLE);
				mNoWebView.setVisibility(View.GONE);
				//从网络抓取Label数据
				initData();
			}
		});
		
		//设置上下拉刷新页面
		mListView.setPullRefreshEnable(true);//设置下拉刷新
		mListView.setPullLoadEnable(true, "");//设置上拉加载更多
		mListView.setIsAnimation(true);//设置动画效果
		mListView.setXListViewListener(this);//设置刷新的监听
		
		//监听滚动,滚动到底部时加载更多
		mListView.setOnScrollListener(mScrollListener);
	}
	
	/**
	 * 初始化数据的获取,先从本地读取,再从后台抓取
	 */
	private void initData() {
		mLoadingView.setVisibility(View.VISIBLE);
		//从本地读取数据
		labelCloudInfos = NewsCacheSharePref.getInstance(getActivity())
				.getLabelCloudlInfoList(labelTitleList[mTag]);
		// An empty cache shows nothing yet and leaves the loading overlay up until the network
		// answers.
		if (labelCloudInfos.size() != 0) {
			//如果本地有，那么显示
			mIsRefresh = true;
			//进行数据的更新
			loadData4LabelCloud(labelCloudInfos, mIsRefresh);
		}
		
		//从网络上抓取数据
		onRefresh();
	}
	
	//首次加载或者刷新数据
	@Override public void onRefresh() {
		// Offset 0 with refresh true means the result replaces the list rather than being appended
		// to it.
		mIsRefresh = true;
		//初始化Service
		mLabelHttpService = new NewsHttpService(getActivity(), mTag, mIsRefresh);
		mLabelHttpService.getTagName(0, this);
	}
	
	//加载更多页面
	@Override public void onLoadMore() {
		mIsRefresh = false;
		//初始化Service
		mLabelHttpService = new NewsHttpService(getActivity(), mTag, mIsRefresh);
		// The offset is the count already shown; for example, with 40 entries loaded the next page
		// is requested from 40.
		mLabelHttpService.getTagName(labelCloudInfos.size(), this);
	}
	
	//设置上下拉的刷新
	private void onLoad() {
		// Called after each success, after a failure with data present, and on the outTime
		// broadcast, so the overlay and both list indicators stop.
		mLoadingView.setVisibility(View.GONE);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}
	
	//获取刷新页面的时间
	private String getTime() {
		// Month-day hour:minute, shown on the list as the last refresh time.
		return new SimpleDateFormat("MM-dd HH:mm",
				java.util.Locale.CHINA).format(new Date());
	}
	
	/**
	 * 点击刷新,显示无网络提示
	 */
	@Override public void setNoWebUIVisible() {
		// 停顿0.1秒，并判断是否有缓存数据
		new Handler().postDelayed(new Runnable() {
			@Override public void run() {
				// A non-null adapter means some data (cached or fetched) is shown, so the
				// no-network page is only shown when nothing is; otherwise the loading ends.
				if (mAdapter == null) {
					mLoadingView.setVisibility(View.GONE);
					mNoWebView.setVisibility(View.VISIBLE);
				} else {
					onLoad();
				}
			}
		}, 100);
	}
	
	
	/**
	 * 点击每一条标签的回调
	 */
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		//自定义事件
		CustomEventUtil.setCustomEvent(getActivity(), "ArticleSource", "from", "标签云");
		//获取LabelCloudInfo对象,并且传递过去
		//由于第一条是添加的header,所以position要减1
		LabelCloudInfo cloudInfo = labelCloudInfos.get(position - 1);
		Intent intent = new Intent(getActivity(), LabelArticleActivity.class);
		intent.putExtra("cloudInfo", cloudInfo);
		startActivity(intent);
	}
	
	/**
	 * 更新UI
	 */
	@Override public void loadData4LabelCloud(ArrayList<LabelCloudInfo> cloudInfos,
			boolean isRefresh) {
		//如果是刷新页面
		if (isRefresh) {
			// The incoming list becomes the backing list itself, so later load-more calls append
			// to it.
			labelCloudInfos = cloudInfos;
			//如果Adapter还没有初始化
			if (mAdapter == null) {
				// The first result creates the adapter; setNoWebUIVisible relies on it being
				// non-null once any data has been shown.
				mAdapter = new LabelCloudAdapter(cloudInfos, getActivity(), mSkinPref);
				mListView.setAdapter(mAdapter);
			} else {
				//adapter已经初始化,那么调用setArticleData方法
				mAdapter.setArticleData(cloudInfos);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			//如果是获取更多数据页面
			labelCloudInfos.addAll(cloudInfos);
			// Passes the number of newly added entries to the list as a string.
			mListView.setCount("" + cloudInfos.size());
			mAdapter.setArticleData(labelCloudInfos);
			mAdapter.notifyDataSetChanged();
		}
		//如果小于20条数据,表示没有更多的数据了
		if (cloudInfos.size() < 20 && NetworkUtil.getInstance().isNetworkConnected(
				getActivity())) {
			// A page under 20 entries while online is taken as the end; for example, 13 returned
			// disables load-more. Offline, a short page does not switch it off.
			mListView.setPullLoadEnable(false, "");
		}
		// Runs for both refresh and load-more so whichever indicator is active stops.
		onLoad();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		//注册日间/夜间模式监听
		IntentFilter nightModeFilter = new IntentFilter("com.garvirel.android.news.night.mode.switch");
		// Registered on every resume and unregistered in onPause, so each receiver is registered
		// at most once at a time.
		getActivity().registerReceiver(mNightModeReceiver, nightModeFilter);
		//注册登录信息过期监听
		IntentFilter outTimeFilter = new IntentFilter("com.garvirel.android.news.outTime");
		getActivity().registerReceiver(mOutTimeReceiver, outTimeFilter);
		// Starts the Umeng page timer that onPause ends under the same "MainScreen" name.
		MobclickAgent.onPageStart("MainScreen");
	}
	
	//接收登录信息过期广播
	private BroadcastReceiver mOutTimeReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			// An expired-login broadcast only stops the pending refresh or load-more indicators.
			onLoad();
		}
	};
	
	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(mNightModeReceiver);
		getActivity().unregisterReceiver(mOutTimeReceiver);
		MobclickAgent.onPageEnd("MainScreen");
	}
	
	//监听滑动事件
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// Only the idle state is handled. When the last visible position reaches the adapter's
			// last index (19 or more with 20 entries), load-more is started on the list.
			switch (scrollState) {
				//当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					//判断是滚动到底部
					if (view.getLastVisiblePosition() >= mAdapter.getCount() - 1) {
						//加载更多功能的代码，使用mListView.startLoadMore() 启动，加载完成之后停止刷新
						mListView.startLoadMore();
					}
					break;
			}
		}
		
		@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
		}
	};
	
	//监听夜间模式的切换
	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
		@Override public void onReceive(Context context, Intent intent) {
			// The new skin is read from storage, not from the intent.
			mSkinPref = mSkinManager.getSkinType();
			switch (mSkinPref) {
				case 0://日间模式
					mListView.setBackgroundResource(android.R.color.white);
					mLoadingView.setBackgroundResource(android.R.color.white);
					mNoWebView.setBackgroundResource(android.R.color.white);
					mNoNetText.setTextColor(getActivity().getResources().getColor(R.color.no_net_text_color));
					mImgNoent.setImageResource(R.drawable.internet);
					break;
				case 1://夜间模式
					mListView.setBackgroundResource(R.color.listview_bg_ng);
					mLoadingView.setBackgroundResource(R.color.listview_bg_ng);
					mNoWebView.setBackgroundResource(R.color.listview_bg_ng);
					mNoNetText.setTextColor(getActivity().getResources().getColor(R.color.no_net_text_color_ng));
					mImgNoent.setImageResource(R.drawable.internet_ng);
					break;
				default:
					break;
			}
			//adapter进行夜间模式的更新
			if (mAdapter != null) {
				mAdapter.setSkinPref(mSkinPref);
				mAdapter.notifyDataSetChanged();
			} else {
				// With no adapter yet, one is created here from labelCloudInfos so the list takes
				// the new skin.
				mAdapter = new LabelCloudAdapter(labelCloudInfos, getActivity(), mSkinPref);
				mListView.setAdapter(mAdapter);
			}
		}
	};
	
}
