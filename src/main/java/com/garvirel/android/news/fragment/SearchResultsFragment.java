/*
 * Shows paged search results for the title and sort value passed in the fragment arguments.
 * onCreateView reads them, initUI wires the list and overlays, and initData records the search,
 * builds a URL prefix and asks for the first page. Every page request goes through getSearchIds,
 * which starts a SearchResultsIdsTask with this fragment as callback or, offline, falls back to
 * the no-network view or just stops loading. The overridden callbacks getSearchResultsInfo and
 * setDataLoadMore take a returned page, replace info, create or refresh the adapter and hide the
 * loading indicators. A night-mode broadcast recolors the views and pushes the skin value into the
 * adapter.
 */
package com.garvirel.android.news.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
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
import com.garvirel.android.news.activity.ArticleDetailActivity;
import com.garvirel.android.news.adapter.SearchResultsAdapter;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.NewsCallbackFragment;
import com.garvirel.android.news.service.SearchResultsIdsTask;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SkinSettingManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * SearchResultsFragment
 */
public class SearchResultsFragment extends NewsCallbackFragment implements
		LJListView.IXListViewListener, AdapterView.OnItemClickListener {
	private View mLayout;
	private String mTitle;
	private LJListView mListView;
	/**
	 * Sort value from the arguments, sent as the sort parameter of every request.
	 */
	private String date;
	/**
	 * Rows shown so far; getSearchResultsInfo replaces the whole reference, and its size is the
	 * offset for the next page.
	 */
	private ArrayList<NewsInfo> info = new ArrayList<NewsInfo>();
	private SearchResultsAdapter mAdapter;
	private View mLoadingView;
	private View mNoWebView;
	/**
	 * Request URL up to and including start=, so getSearchIds only appends the offset and the page
	 * size.
	 */
	private String mUrl;
	private ImageView mNoInternetImg;
	private TextView mNoInternetTV;

	private SkinSettingManager mSkinManager;
	private int mSkinPref;

	/**
	 * Skin value 0 and 1 each select a set of image and background resources; any other value
	 * changes no background but is still passed to the adapter.
	 */
	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			mSkinPref = mSkinManager.getSkinType();

			switch (mSkinPref) {
			case 0:
				mNoInternetImg.setImageResource(R.drawable.internet);
				mListView.setBackgroundResource(android.R.color.white);
				mNoWebView.setBackgroundResource(android.R.color.white);
				mLoadingView.setBackgroundResource(android.R.color.white);
				break;

			case 1:
				mNoInternetImg.setImageResource(R.drawable.internet_ng);
				mListView.setBackgroundResource(R.color.listview_bg_ng);
				mNoWebView.setBackgroundResource(R.color.listview_bg_ng);
				mLoadingView.setBackgroundResource(R.color.listview_bg_ng);
				break;

			}

			// With no adapter yet, one is built over the current info so the skin applies to rows
			// that arrive later; later results then take the update path in getSearchResultsInfo.
			if (mAdapter == null) {
				mAdapter = new SearchResultsAdapter(info, getActivity(),
						mSkinPref);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setSkinPref(mSkinPref);
				mAdapter.notifyDataSetChanged();
			}

		}
	};

	@Override
	public void onStart() {
		IntentFilter nightModeFilter = new IntentFilter(
				"com.garvirel.android.news.night.mode.switch");
		getActivity().registerReceiver(mNightModeReceiver, nightModeFilter);
		super.onStart();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(mNightModeReceiver);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mSkinManager = new SkinSettingManager(getActivity());
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);

		mLayout = inflater.inflate(R.layout.activity_search_results, null);
		Bundle bundle = getArguments();
		// Both searchTitle and date are read from the arguments; with no arguments bundle
		// getArguments returns null and this call throws.
		mTitle = (String) bundle.get("searchTitle");
		date = (String) bundle.get("date");
		initUI();
		initData();
		return mLayout;
	}

	/**
	 * 初始化视图
	 */
	private void initUI() {
		mListView = (LJListView) mLayout.findViewById(R.id.search_results_list);
		mNoInternetImg = (ImageView) mLayout.findViewById(R.id.imageView1);
		mNoInternetTV = (TextView) mLayout.findViewById(R.id.sf);
		mListView.setOnItemClickListener(this);
		mListView.setDividerHeight(0);

		mLoadingView = mLayout
				.findViewById(R.id.search_results_loading_layout);
		mNoWebView = mLayout
				.findViewById(R.id.search_results_nonet_layout);
		// Returning true consumes every touch on the loading overlay, so taps do not reach the
		// list beneath it while a request runs.
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Tapping the no-network view retries: it restores the loading overlay and runs initData
		// again, which also writes the search into history again.
		mNoWebView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingView.setVisibility(View.VISIBLE);
				mNoWebView.setVisibility(View.GONE);
				initData();
			}
		});

		// Only the footer load-more is used; pulling down to refresh is off.
		mListView.setPullRefreshEnable(false);
		mListView.setPullLoadEnable(true, "");
		mListView.setIsAnimation(true);
		mListView.setXListViewListener(this);

		mListView.setOnScrollListener(mScrollListener);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		mLoadingView.setVisibility(View.VISIBLE);

		DBManager.getInstance().insert2SearchHistory(getActivity(), mTitle);

		String encodeString = null;
		// UTF-8 is a charset every Java platform must support, so the catch is not expected to
		// run; if it did, encodeString would stay null and appear as the text null in the URL.
		try {
			encodeString = URLEncoder.encode(mTitle, "utf-8");

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		mUrl = "http://news.example/api/listArticleSearch?search=" + encodeString
				+ "&sort=" + date + "&start=";

		onRefresh();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions count one leading row before the data, so position 1 opens info index 0.
		NewsInfo newsInfo = info.get(position - 1);
		Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
		intent.putExtra("id", newsInfo.id);
		startActivity(intent);
	}

	@Override
	public void onRefresh() {
		// A refresh always asks for the first page, at offset 0.
		getSearchIds(0, this);
	}

	private void getSearchIds(int skip, CallBackInterface callBack) {
		if (NetworkUtil.getInstance().isNetworkConnected(getActivity())) {
			SearchResultsIdsTask task = new SearchResultsIdsTask(getActivity(),
					callBack);
			task.setIdList(info);
			// Appends the offset and page size; for example skip 20 requests ...&start=20&num=10.
			task.execute(mUrl + skip + "&num=10");
		} else {
			// Offline with rows already shown, the existing list stays visible and loading stops.
			if (info.size() == 0) {
				setNoWebUIVisible();
			} else {
				onLoad();
			}
		}
	}

	@Override
	public void onLoadMore() {
		// The offset is the number of rows already held, so with 30 rows the next request starts
		// at 30.
		getSearchIds(info.size(), this);
	}

	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// No adapter exists until the first results arrive.
			if (mAdapter == null) {
				return;
			}
			switch (scrollState) {
			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
				mAdapter.setFlagBusy(false);
				// Reaching the last row while idle starts the next page load.
				if (view.getLastVisiblePosition() >= mAdapter.getCount() - 1) {
					mListView.startLoadMore();
				}
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mAdapter.setFlagBusy(false);
				break;
			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
				// Flinging marks the adapter busy, idle and touch scrolling clear the flag, and
				// the notify call below redraws rows so they see the new value.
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
	 * 提示网络未连接
	 */
	@Override
	public void setNoWebUIVisible() {
		// The Handler binds to the calling thread's Looper, and the overlays change 100 ms later.
		// Online with no rows and no adapter it shows the empty-result image and text; offline it
		// shows the network-failure image and message; online with data it only swaps the
		// overlays.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				mLoadingView.setVisibility(View.GONE);
				mNoWebView.setVisibility(View.VISIBLE);

				Log.e("SearchResultsActivity", "info  " + info);
				Log.e("SearchResultsActivity", "mAdapter  " + mAdapter);

				if (NetworkUtil.getInstance().isNetworkConnected(
						getActivity())) {

					if (info.size() == 0 && mAdapter == null) {

						if (mSkinPref == 0) {
							mNoInternetImg.setImageResource(R.drawable.no_article);
						} else if (mSkinPref == 1) {
							mNoInternetImg
									.setImageResource(R.drawable.no_article_ng);
						}

						mNoInternetTV.setText("没有内容");
					}
				} else {

					if (mSkinPref == 0) {
						mNoInternetImg.setImageResource(R.drawable.internet);
					} else if (mSkinPref == 1) {
						mNoInternetImg.setImageResource(R.drawable.internet_ng);
					}

					mNoInternetTV.setText(getResources().getString(
							R.string.download_fail));
				}

			}
		}, 100);
	}

	/**
	 * 加载完成
	 */
	private void onLoad() {
		mLoadingView.setVisibility(View.GONE);
		mListView.stopLoadMore();
	}

	@Override
	public void getSearchResultsInfo(ArrayList<NewsInfo> info) {
		// The returned list replaces info, so later offsets and item clicks index into it.
		this.info = info;
		Log.e("SearchResultsActivity", "info  " + info);
		Log.e("SearchResultsActivity", "mAdapter  " + mAdapter);

		// A reply with no rows before any adapter exists shows the empty state: image and text are
		// set now, and the delayed setNoWebUIVisible swaps the overlays 100 ms later.
		if (info.size() == 0 && mAdapter == null) {
			setNoWebUIVisible();
			mNoInternetImg.setImageResource(R.drawable.no_article);
			mNoInternetTV.setText("没有内容");
			mListView.setVisibility(View.GONE);
			return;
		}

		// The first page creates and attaches the adapter; later pages hand it the new list and
		// update the footer count.
		if (mAdapter == null) {
			mAdapter = new SearchResultsAdapter(info, getActivity(), mSkinPref);
			mAdapter.setArticleTitle(mTitle);
			mListView.setAdapter(mAdapter);
		} else {
			mAdapter.setArticleInfoData(info);
			mAdapter.setArticleTitle(mTitle);
			mAdapter.notifyDataSetChanged();
			mListView.setCount("" + info.size());
		}

		// A page shorter than the size of 10 marks the end of results, so load-more is switched
		// off. info holds every page so far, each earlier one full, so a short page leaves a
		// total that is no multiple of 10. This is skipped while offline.
		if (info.size() % 10 != 0
				&& NetworkUtil.getInstance().isNetworkConnected(getActivity())) {
			mListView.setPullLoadEnable(false, "");
		}
		onLoad();
	}

	/**
	 * With no rows and no adapter this shows the empty state; otherwise it resets the footer count
	 * to 0 and stops the load-more indicator.
	 */
	@Override
	public void setDataLoadMore(boolean isHasData) {
		if (info.size() == 0 && mAdapter == null) {
			setNoWebUIVisible();
			mNoInternetImg.setImageResource(R.drawable.no_article);
			mNoInternetTV.setText("没有内容");
			return;
		} else {
			mListView.setCount("0");
			onLoad();
		}
	}

}
