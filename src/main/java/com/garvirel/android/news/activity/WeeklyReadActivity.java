/*
 * Shows the article list of one weekly reading issue, named by a tag made of the year and a
 * two-digit week, such as "201505". On start the latest issue is worked out from the calendar. Any
 * cached article ids for it are shown at once, and a fresh id list is then requested through
 * NewsHttpService. That service answers through the NewsCallbackActivity callbacks loadData4Home,
 * getArticleInfo and setNoWebUIVisible. A popup grid picks another year and week, which changes
 * mTag and triggers the same refresh. Vote, favorite and login-check results arrive as callbacks
 * and are turned into string messages for the handler, which updates views and the local favorites
 * database on the main thread.
 */
package com.garvirel.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.commons.CustomListview.LJListView;
import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.NewsAdapter;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.service.NewsHttpService;
import com.garvirel.android.news.tool.AnalysisVerifyLoginJson;
import com.garvirel.android.news.tool.CustomEventUtil;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WeeklyReadActivity extends NewsCallbackActivity implements LJListView.IXListViewListener, 
																		AdapterView.OnItemClickListener, View.OnClickListener{
	
	private SkinSettingManager mSkinManager;
	private RelativeLayout mTitleLayout;
	private ImageButton mBtnArrow;
	private LJListView mListView;
	private TextView mTitle, mYearTitle, favorView, mNoNetText;
	private PopupWindow mPopupWindow;
	private ImageButton mDecBtn, mIncBtn;
	private GridView mGridView;
	private WeeklyAdapter mWeeklyAdapter;
	/**
	 * Number of cells in the week picker grid, returned by WeeklyAdapter.getCount. It is 52 for
	 * every year except 2007, which gets 20.
	 */
	private int weeklyItems = 52;
	/**
	 * currenWeek and currenYear hold the newest issue that may be opened. year is the year
	 * currently shown in the popup, and it moves with the popup's arrow buttons.
	 */
	private int currenWeek, currenYear, year;
	
	private View mNoWebView;
	private View mLoadingView;
	private ArrayList<String> mArticleIdList;
	private NewsAdapter mAdapter;
	/**
	 * Issue tag that serves as the title text, the cache key and the request parameter; year 2015
	 * with week 5 becomes "201505".
	 */
	private String mTag;
	private boolean mIsRefresh;
	private TextView zan;
	/**
	 * Routes string events posted by the result callbacks. zan, doCollect and mSelectArticleId
	 * must already be set by the sending method, because each branch reads them.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			String event = (String) msg.obj;
			if(event.equals("zansuccess")){
				String votes = zan.getText().toString();
				// The vote TextView must hold a plain integer, or Integer.valueOf throws; for
				// example "12" becomes "13".
				int counts=Integer.valueOf(votes).intValue()+1;
				zan.setText(counts+"");
			}else if(event.equals("favorSuccess")){
				// doCollect records whether the request was a collect or a cancel, so the toast
				// and the table written match the direction of the request.
				if(doCollect){
					ToastUtils.showToast(WeeklyReadActivity.this,"收藏成功");
					DBManager.getInstance().insert2FarvorFroum(WeeklyReadActivity.this, mSelectArticleId);
					favorNotify();
				}else{
					ToastUtils.showToast(WeeklyReadActivity.this,"取消收藏");
					DBManager.getInstance().deleFromFavorFroum(WeeklyReadActivity.this, mSelectArticleId);
					favorNotify();
				}
			}else if(event.equals("favorerror")){
				// On a server error the article is recorded in the collect-failure or
				// cancel-failure table instead of the favorites table itself.
				if(doCollect){
					ToastUtils.showToast(WeeklyReadActivity.this,"收藏成功");
					DBManager.getInstance().insert2FarvorFailFroum(WeeklyReadActivity.this, mSelectArticleId);
					favorNotify();
				}else{
					ToastUtils.showToast(WeeklyReadActivity.this,"取消收藏");
					DBManager.getInstance().insert2CancelFarvorFailFroum(WeeklyReadActivity.this, mSelectArticleId);	
					favorNotify();
			}
		} else if(event.equals("setVerifyLoginsuccess")){
				// A successful login check continues the favorite action for the article saved in
				// setVerifyLoginResult.
				doCollectArticle();
			}

		}
	};
	// 用于判断当前滑动状态
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {

		// Only a fling marks the adapter busy; idle and touch scrolling clear the flag. Every
		// state change then redraws the list so the adapter acts on the new flag.
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {

			switch (scrollState) {

			case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:

				mAdapter.setFlagBusy(false);
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_FLING:

				mAdapter.setFlagBusy(true);
				break;

			case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:

				mAdapter.setFlagBusy(false);
				break;

			default:
				break;
			}
			mAdapter.notifyDataSetChanged();

		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};
	
	private int mSkinPref;
	private ImageView mImgNoNet;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		// Skin types 0 and 1 are the only values the views in this activity style themselves for.
		mSkinPref = mSkinManager.getSkinType(); // get local skin preferences
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_weekly_read);
		PushAgent.getInstance(this).onAppStart();
		
		// initUI must run first because initData writes to mTitle and mLoadingView.
		// initPopupWindow comes last because it shows the year that initCalendar sets.
		initUI();
		initData();
		initPopupWindow();
	}
	
	private void initData(){
		
		initCalendar();
		mTitle.setText("第" + mTag + "期");
		
		CustomEventUtil.setCustomEvent(this, "Weekly", "id", mTag);
		// 显示加载等待框
		mLoadingView.setVisibility(View.VISIBLE);
		
		// The cached ids for this issue are shown right away, while onRefresh still asks the
		// server for the current list. The cache must return a list, not null, for size() to work.
		mArticleIdList  = NewsCacheSharePref.getInstance(this).getArticleIdList(""+mTag);
		if(mArticleIdList.size() != 0){
			 mIsRefresh= true;
			 loadData4Home(mArticleIdList, mIsRefresh);
		}
		onRefresh();
	}
	
	private void initCalendar(){
		// Derives the newest issue. A Sunday counts as the end of the previous week, so the week
		// number drops by one. If January 1 is a Sunday in week 1, that gives week 0, which
		// becomes week 52 of the year before. When late-December days fall into Calendar's week 1
		// of the next year, the week is taken as 52. Weeks above 52 are also capped at 52. Week 7
		// of 2015 gives the tag "201507", and week 23 gives "201523".
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date());
		currenYear = cal.get(Calendar.YEAR); // 获取年份
		if(currenYear==2007){
			weeklyItems = 20;
		}
		year = currenYear;
		
		int day = cal.get(Calendar.DAY_OF_WEEK);
		int month = cal.get(Calendar.MONTH); //获取月份
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		
		currenWeek = cal.get(Calendar.WEEK_OF_YEAR);
		
		if(day == 1) {  // day为1表示周日
			currenWeek-=1;
		}
		
		if(month == 0  && currenWeek < 1){  //一月份第一周时，周数取上一年尾
			currenWeek = 52;
			currenYear-=1;
			year = currenYear;
		} else if(month == 11 && week == 1) { // 十二月份,week为1时说明这年已经没有了
			
			currenWeek = 52;
		}
		if(currenWeek > 52) {
			currenWeek = 52;
		}
		
		if(currenWeek<10){
			mTag = "" + year + "0" +currenWeek;
		}else{
			mTag = "" + year + currenWeek;
		}
	}

	/**
	 * 初始化控件
	 */
	private void initUI() {
		mTitleLayout = (RelativeLayout) findViewById(R.id.comment_title);
		
		findViewById(R.id.btn_back).setOnClickListener(this);
		findViewById(R.id.btn_comment_time).setOnClickListener(this);
		mTitle = (TextView) findViewById(R.id.tv_time);
		mTitle.setOnClickListener(this);
		mBtnArrow = (ImageButton) findViewById(R.id.img_arrow_down);
		mBtnArrow.setOnClickListener(this);
		mListView = (LJListView) findViewById(R.id.list_weekly);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		mLoadingView = findViewById(R.id.loading_layout);
		mNoWebView = findViewById(R.id.nonet_layout);
		mNoNetText = (TextView) findViewById(R.id.sf);
		mImgNoNet = (ImageView) findViewById(R.id.imageView1);

		// 加载层禁用下拉刷新功能
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		
		mNoWebView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mLoadingView.setVisibility(View.VISIBLE);
				mNoWebView.setVisibility(View.GONE);
				// Retrying reloads the issue last chosen (mTag), not the current week.
				onRefresh();
			}
		});
		
		// Pull-to-refresh is on, but loading more is turned off, because onLoadMore does nothing.
		mListView.setPullRefreshEnable(true);
		// 隐藏上拉
		mListView.setPullLoadEnable(false,"");
		mListView.setIsAnimation(true);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(mScrollListener);
	}
	
	private void initPopupWindow(){
		
		View contentView = getLayoutInflater().inflate(R.layout.weekly_popup, null);
		// The background drawable together with focusable and outside-touchable lets a tap outside
		// the popup, or the back key, dismiss it.
		mPopupWindow = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, false);
		contentView.findViewById(R.id.emptyView).setOnClickListener(this);
		mDecBtn = (ImageButton) contentView.findViewById(R.id.img_dec_year);
		mIncBtn = (ImageButton) contentView.findViewById(R.id.img_inc_year);
		mYearTitle = (TextView) contentView.findViewById(R.id.textView1);
		mGridView = (GridView) contentView.findViewById(R.id.gridView1);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
        mPopupWindow.setTouchable(true);  
        mPopupWindow.setFocusable(true);  
        mPopupWindow.setOutsideTouchable(true);
		
		mYearTitle.setText("" + year);
		
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				
				boolean network = NetworkUtil.getInstance().isNetworkConnected(WeeklyReadActivity.this);
				if(!network){
					mPopupWindow.dismiss();
					ToastUtils.showToast(WeeklyReadActivity.this, getResources().getString(R.string.no_internet));
				}else{
					// Cells run from the newest week down: position 0 is week 52 and position 51
					// is week 1. With 20 cells the positions cover weeks 52 to 33. Weeks later
					// than the newest issue are refused with a toast.
					int week = 52-position;
					if(year > currenYear || (year == currenYear && week > currenWeek)){
						ToastUtils.showToast(WeeklyReadActivity.this,"抱歉，该期内容尚未发布，敬请期待");
					}else{
						if(week < 10){
							mTitle.setText("第" +  year + "0" + week + "期");
							mTag = "" + year +"0"+week;
						}else{
							mTitle.setText("第" +  year + week + "期");
							mTag = "" + year +week;
						}
						
						CustomEventUtil.setCustomEvent(WeeklyReadActivity.this, "Weekly", "id", mTag);
						mPopupWindow.dismiss();
						// 显示加载等待框
						mLoadingView.setVisibility(View.VISIBLE);
						mNoWebView.setVisibility(View.GONE);
						onRefresh();
					}
				}
					
			}
		});
		
		mDecBtn.setOnClickListener(this);
		mIncBtn.setOnClickListener(this);
		
		// The grid adapter is created only once; after that only a redraw is requested.
		if(mWeeklyAdapter == null) {
			
			mWeeklyAdapter = new WeeklyAdapter();
			mGridView.setAdapter(mWeeklyAdapter);
		} else {
			mWeeklyAdapter.notifyDataSetChanged();
		}
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The popup is closed when the activity leaves the foreground, so it isn't left showing
		// over another screen.
		if(mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			ToastUtils.cancelToast();
			break;

		case R.id.btn_comment_time:
		case R.id.tv_time:
		case R.id.img_arrow_down: {
			// The arrow image flips each time the popup is shown or hidden.
			if (mPopupWindow.isShowing()) {
				mBtnArrow.setImageResource(R.drawable.up_arrow);
				mPopupWindow.dismiss();
			} else {
				mBtnArrow.setImageResource(R.drawable.down_arrow);
				mPopupWindow.showAsDropDown(mTitleLayout);
			}
			break;
		}
		case R.id.emptyView: {
			mPopupWindow.dismiss();
			break;
		}
		case R.id.img_inc_year:
			// The upper limit is the calendar's current year, not currenYear. In early January,
			// when currenYear has been moved back a year, the picker can still reach the new year,
			// but the check in the grid click handler refuses every week of it.
			if(year != Calendar.getInstance().get(Calendar.YEAR)){
				year +=1;
				if(year == 2007){
					weeklyItems = 20;
				}else{
					weeklyItems = 52;
				}
				mYearTitle.setText("" + year);
				mWeeklyAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.img_dec_year:{
			// 2007 is the lowest year the picker allows, and it shows only 20 weeks.
			if(year != 2007){
				year -= 1;
				if(year==2007){
					weeklyItems = 20;
				}else{
					weeklyItems = 52;
				}
				mYearTitle.setText("" + year);
				mWeeklyAdapter.notifyDataSetChanged();
			}
			break;
		}
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is always consumed, and only closes the popup if it is showing. Back closes
		// an open popup first and reaches the default handling only when no popup is showing.
		boolean ret = true;
		
		if(keyCode == KeyEvent.KEYCODE_MENU) {
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			
		} else if(keyCode == KeyEvent.KEYCODE_BACK) {
			
			if(mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				
				ret = super.onKeyDown(keyCode, event);
			}
		} else {
			ret = super.onKeyDown(keyCode, event);
		}
		return ret;
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ToastUtils.cancelToast();
	}
	
	/**
	 * Labels each grid cell with the year shown in the popup plus week 52-position, and colors
	 * cells in alternating bands of four. For example, position 5 gives 5/4=1, which is odd, so it
	 * gets the second color.
	 */
	class WeeklyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return weeklyItems;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View layout = null;
			
			int bandSize = 4;
			// A new cell is inflated on each call, so convertView is not reused.
			layout = getLayoutInflater().inflate(R.layout.weekly_grid_item, null);
			TextView title = (TextView) layout.findViewById(R.id.journal_title);
			
			int week = 52-position;
			
			if(week < 10 ){
				title.setText(year + "0" + week);
			}else{
				title.setText(""+year+week);
			}
			
			if(position/bandSize%2 == 0) {
				if (mSkinPref == 0) {
					layout.setBackgroundResource(R.color.text_white_color);
				} else if (mSkinPref == 1) {
					layout.setBackgroundResource(R.color.horizontal_bar_bg_ng);
				}
			}else{
				 if (mSkinPref == 0) {
					layout.setBackgroundResource(R.color.comment_title_item_bg);
				} else if (mSkinPref == 1) {
					layout.setBackgroundResource(R.color.weekly_popup_item_bg_ng);
				}
				
			}
			
			return layout;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		CustomEventUtil.setCustomEvent(this, "ArticleSource", "from", "每周精读");
		// The list's first position is not an article, so position 1 maps to index 0 of
		// mArticleIdList.
		NewsInfo newsInfo = NewsCacheSharePref.getInstance(this).getArticleInfo(mArticleIdList.get(position-1));

		Intent intent = new Intent(this, ArticleDetailActivity.class);
		intent.putExtra("newsInfo", newsInfo);
		startActivity(intent);
	}
	
	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Each request runs in refresh mode, so loadData4Home replaces the list and its adapter
		// instead of appending.
		mIsRefresh= true;
		NewsHttpService httpService= new NewsHttpService(this, 0, mIsRefresh);
		httpService.getWeeklyReadIds(0, this, mTag ,false);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
	}

	/**
	 * 隐藏加载层，无数据时显示无网络提示
	 */
	@Override
	public void setNoWebUIVisible() {
		// After 100 ms the loading layer is hidden. The no-network view appears only if no adapter
		// has ever been set, so a failed refresh keeps a list that has already been loaded.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mLoadingView.setVisibility(View.GONE);
				if(mAdapter != null) {
					mNoWebView.setVisibility(View.GONE);
				} else {
					mNoWebView.setVisibility(View.VISIBLE);
				}
				
			}
		}, 100);
		
	}
	
	/**
	 * 回调
	 */
	@Override
	public void loadData4Home(ArrayList<String> articleIdList, boolean isRefresh) {
		// Refresh mode swaps in the new id list and a new NewsAdapter. The other mode appends the
		// non-empty batch and passes the batch size, not the total, to setCount. Either way onLoad
		// ends the loading state.
		if(isRefresh){
			mArticleIdList = articleIdList;
			if(mArticleIdList.size() > 0) {
				Log.e("weekly", "mArticleIdList.size() "+mArticleIdList.size());
				mNoWebView.setVisibility(View.GONE);
			}
			mAdapter = new NewsAdapter(mArticleIdList, this, this, mSkinPref);
			mAdapter.setParent(this);
			mListView.setAdapter(mAdapter);
		}else{
			if(articleIdList.size()!=0){
				mArticleIdList.addAll(articleIdList);
				mListView.setCount(articleIdList.size() + "");
				mAdapter.setArticleData(mArticleIdList);
				mAdapter.notifyDataSetChanged();
			}
		}
		onLoad();
	}
	
	/**
	 * 获取多个文章内容
	 * @return void
	 */
	@Override
	public void getArticleInfo(String newIdsArray, String articleIds, ArrayList<String> articleIdList, CallBackInterface callback){
		// Article details are requested for the current issue tag, using the same refresh mode as
		// the request that led here.
		NewsHttpService httpService = new NewsHttpService(this, 0, mIsRefresh);
		httpService. getLabelArticleInfo(newIdsArray, articleIds, articleIdList, callback, mTag);
	}
	
	/**
	 * Hides the loading layer, stops both pull states, and stamps the refresh time.
	 */
	private void onLoad() {

		mLoadingView.setVisibility(View.GONE);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Formats the time as month-day hour:minute, for example "03-18 09:05".
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}
	
	@Override
	public void setVotesResult(String feedback, TextView zan, String commentId,String articleId) {
		// A null feedback or "10402" counts as failure, "success" counts up the vote, and "10401"
		// shows the already-voted message. Any other value shows nothing.
		if (feedback == null || "10402".equals(feedback)) {
			ToastUtils.showToast(this, getResources().getString(R.string.vote_failure));
		} else if ("success".equals(feedback)) {
			CustomEventUtil.setCustomEvent(this, "Vote", "from", "每周精读");
			ToastUtils.showToast(this, getResources().getString(R.string.vote_success));
			// The TextView is stored before the message is sent, because the handler reads it.
			this.zan=zan;
			Message msg=new Message();
			msg.obj="zansuccess";
			handler.sendMessage(msg);
		} else if ("10401".equals(feedback)) {
			ToastUtils.showToast(this, getResources().getString(R.string.vote_before));
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onStart() {
		// Both receivers are registered here and unregistered in onDestroy.
		IntentFilter nightModeFilter = new IntentFilter("com.garvirel.android.news.night.mode.switch");
		registerReceiver(mNightModeReceiver, nightModeFilter);
		
		IntentFilter readedFilter = new IntentFilter("com.garvirel.android.news.readed");
		registerReceiver(this.mReadedReceiver, readedFilter);	//监听已阅读数据库
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mNightModeReceiver);
		unregisterReceiver(mReadedReceiver);
		super.onDestroy();
	}
	
	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the skin type and recolors the fixed views. The list is then redrawn with
			// the new skin, or an adapter is created if none exists yet.
			mSkinPref = mSkinManager.getSkinType();
			switch (mSkinPref) {
			case 0:
				mListView.setBackgroundResource(android.R.color.white);
				mLoadingView.setBackgroundResource(android.R.color.white);
				mNoWebView.setBackgroundResource(android.R.color.white);

				mNoNetText.setTextColor(getResources().getColor(R.color.no_net_text_color));
				mImgNoNet.setImageResource(R.drawable.internet);
				
				mTitleLayout.setBackgroundResource(R.color.title_bar_bg_color);
				
				break;
			case 1:
				mListView.setBackgroundResource(R.color.listview_bg_ng);
				mLoadingView.setBackgroundResource(R.color.listview_bg_ng);
				mNoWebView.setBackgroundResource(R.color.listview_bg_ng);

				mNoNetText.setTextColor(getResources().getColor(R.color.no_net_text_color_ng));
				mImgNoNet.setImageResource(R.drawable.internet_ng);
				
				mTitleLayout.setBackgroundResource(R.color.title_bar_bg_color_ng);
				
				break;
			}
			
			// 刷新列表
			if(mAdapter != null) {
				mAdapter.setSkinPref(mSkinPref);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new NewsAdapter(mArticleIdList, WeeklyReadActivity.this, WeeklyReadActivity.this, mSkinPref);
				mAdapter.setParent(WeeklyReadActivity.this);
				mListView.setAdapter(mAdapter);
			}
		}
	};
	
	private BroadcastReceiver mReadedReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// 刷新列表
			if(mAdapter != null && mArticleIdList != null && mArticleIdList.size() > 0) {
				mAdapter.setArticleData(mArticleIdList);
				mAdapter.notifyDataSetChanged();
			}
		}
	};
	
	
	public void setFavorView(TextView favor) {
		favorView = favor;
	}
   // 收藏的结果
	public void setFavorServiceResult(String response, String articleId, String isDoCollect) {
		// An isDoCollect of "0" means the article was already a favorite, so the result is a
		// cancel. Any other number means a collect. An empty value leaves doCollect as
		// doCollectArticle set it, and a non-numeric value makes parseInt throw.
		if (response != null && !response.equals("")) {
			
			if(!TextUtils.isEmpty(isDoCollect)) {
				if(Integer.parseInt(isDoCollect) == 0) { // 已收藏，则取消收藏
					doCollect = false;
				} else {
					doCollect = true;
				}
			}
			this.mSelectArticleId = articleId;
			analysisFavorServiceResultJson(response);
		}
	}
	private void analysisFavorServiceResultJson(String response) {
		try {
			// The response must be a JSON array. Each element sends its own message: a non-null
			// "success" key means success, and otherwise "errorno" is shown, taken as 0 when
			// absent. A parse failure only prints the stack trace, so no message is sent.
			JSONArray array = new JSONArray(response);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				boolean isResultSuccess;
				if (!jsonObject.isNull("success")) {
					isResultSuccess =true;
				} else {
					isResultSuccess =false;
				}
				Message ms=Message.obtain();
				if (isResultSuccess) {
					ms.obj="favorSuccess";
				}else{
					int error = jsonObject.optInt("errorno");
					Errors.ErrorsShow(this, error);
					ms.obj="favorerror";
				}
				handler.sendMessage(ms);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private String mSelectArticleId;
	public void favorNotify() {
		// Needs mAdapter to exist and favorView to have been passed in through setFavorView,
		// because both are used here.
		mAdapter.setFavor(favorView, mSelectArticleId);
	}
	
	private boolean doCollect; // 是否做收藏动作
	
	/**
	 * 执行收藏或者取消收藏
	 * @return void
	 */
	private void doCollectArticle(){
		// The local favorites table decides the direction: an article already stored is cancelled,
		// and any other is collected. doCollect is set to match, so the handler's later branch
		// agrees with the request.
		boolean isCollect = DBManager.getInstance().isFavor(this, mSelectArticleId);
		String token = SharePrefUtil.getInstance(this).getToken();
		String appInfo = AppInfo.getInstance().AppInfoSearch(this);
		String collect = "";
		if(isCollect){
			doCollect = false;
			collect = "cancelcollect";
		}else{
			doCollect = true;
			collect = "collect";
		}
		new MutualWithService().dataPost(this, mSelectArticleId, token, collect, null, null, appInfo, 19, "https://news.example/api/updateCollect", null, this);
	}
	
	// 检测验证登录结果
	public void setVerifyLoginResult(String response, String articleId) {
		if (response != null && !response.equals("")) {
			// The article id is saved even when the check fails. Only a successful check posts the
			// message that leads to doCollectArticle.
			boolean isLoginSuccess = AnalysisVerifyLoginJson.getInstance(this).analysisVerifyLoginJson(response);
			mSelectArticleId = articleId;
			if(isLoginSuccess){
				Message ms = Message.obtain();
				ms.obj = "setVerifyLoginsuccess";
				handler.sendMessage(ms);
			}
		}
	}
}
