/*
 * Shows the signed-in user's own comments in a pull-to-refresh list, filled first from up to 10
 * cached rows in DBManager and then from server page 0 through NewsHttpService. Lists handed to
 * loadData4CommentCollect replace the shown list on refresh or are appended on load-more, while
 * `page` counts the pages merged so far. When offline, load-more widens the cache query instead.
 * Choosing a row's delete prompt stores its comment id and row index, the dialog's confirm posts a
 * delete, and setResult then parses the reply so mHandler can drop that row on the main thread.
 * Broadcast receivers restyle the screen for night mode and record a time-out flag used by the
 * empty-state logic.
 */
package com.garvirel.android.news.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.commons.CustomListview.LJListView;
import com.garvirel.android.commons.CustomListview.LJListView.IXListViewListener;
import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.CommentCollectAdapter;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.bean.IsTokenVerify;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.service.NewsHttpService;
import com.garvirel.android.news.tool.AnalysisVerifyLoginJson;
import com.garvirel.android.news.tool.DialogUtils;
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
 * Lint default-locale checks are silenced for the whole class; the only explicit locale in the
 * class is the one getTime passes to SimpleDateFormat.
 */
@SuppressLint("DefaultLocale")
public class MyCommentsActivity extends NewsCallbackActivity implements IXListViewListener, OnItemClickListener, OnClickListener{
	private TitleBarFragment mTitleBarFragment;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;
	private LJListView mListView;
	private View mLoadingView;
	private View mNoWebView;
	private ArrayList<CommentRecInfo> mCommentRecInfos;
	private CommentCollectAdapter mAdapter;
	/**
	 * Index of the last server page merged in; onLoadMore asks for page+1, and it is reset to 0 on
	 * a non-empty refresh.
	 */
	private int page;
	private boolean mIsRefresh;//判断是否是刷新
	private TextView mNoWebText;
	private ImageView mNoWebImage;
	/**
	 * Set only by mOutTimeReceiver and never cleared, so once true, an empty online result no
	 * longer shows the "no comment" placeholder.
	 */
	private boolean isOutTime;
	/**
	 * Tag handed to every NewsHttpService, MutualWithService and adapter this screen creates, and
	 * to IsTokenVerify.
	 */
	private static int mTag = 14;
	private String mUserName;//用户名
	private EditText mETReply;
	private String mSelectUserName;
	private String mSelectArticleId;
	/**
	 * Row index held as a String; mHandler parses it with Integer.valueOf before removing that
	 * entry, so it must be a valid index into mCommentRecInfos.
	 */
	private String mSelectPosition;
	private static boolean isSubmitting;
	/**
	 * Filled by setResult and used as the key when the removed comment is also deleted from the
	 * local cache.
	 */
	private String mDeleCommentId;
	private String mCommentsId;
	private String mAppInfo;
	
	/**
	 * Created while the activity is built, so messages from setResult or setVerifyLoginResult run
	 * on the main thread, where views and the adapter may be touched.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			if (obj.equals("success")) {
				ToastUtils.showToast(MyCommentsActivity.this, "评论删除成功");
				// The row is removed from the in-memory list before the cache delete; if the list
				// becomes empty the placeholder view is shown instead of a blank list.
				int position = Integer.valueOf(mSelectPosition);
				mCommentRecInfos.remove(position);
				mAdapter.setCommentCollectInfos(mCommentRecInfos);
				mAdapter.notifyDataSetChanged();
				if (mCommentRecInfos.size()==0) {
					setNoWebUIVisible();
				}
				DBManager.getInstance().deleFromMyCommentFroum(MyCommentsActivity.this, mDeleCommentId);
			}else if (obj.equals("setVerifyLoginsuccess")) {
				showReplyCommentPopup(mSelectArticleId, mSelectUserName, false);
			}
		};
	};
	/**
	 * Static handle set in onCreate and read through getAct; it refers to whichever instance was
	 * created most recently.
	 */
	private static MyCommentsActivity myCommentsActivity;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		// The stored skin type is applied before setContentView so the inflated layout picks up
		// the current theme.
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_my_comments);
		PushAgent.getInstance(this).onAppStart();
		myCommentsActivity = this;
		mAppInfo = AppInfo.getInstance().AppInfoSearch(this);//获取当前手机具体的一些参数
		initUI();
		initData();
	}
	
	@Override
	protected void onStart() {
		IntentFilter nightModeFilter = new IntentFilter("com.garvirel.android.news.night.mode.switch");
		registerReceiver(mNightModeReceiver, nightModeFilter);
		IntentFilter outTimeFilter = new IntentFilter("com.garvirel.android.news.outTime");
		registerReceiver(mOutTimeReceiver, outTimeFilter);
		super.onStart();
	}
	
	@Override
	protected void onDestroy() {
		unregisterReceiver(mNightModeReceiver);
		unregisterReceiver(mOutTimeReceiver);
		super.onDestroy();
	}
	
	private void initUI() {
		mTitleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.my_comments_fragment1);
		mTitleBarFragment.setTitle("我的评论");
		mListView = ((LJListView) findViewById(R.id.my_comments_list));
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		mLoadingView = findViewById(R.id.loading_layout);
		mNoWebView = findViewById(R.id.nonet_layout);
		mNoWebImage = (ImageView) findViewById(R.id.imageView1);
		mNoWebText = (TextView) findViewById(R.id.sf);
		// Returning true consumes every touch on the loading view, so touches are not passed on
		// while it is showing.
		mLoadingView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// Tapping the placeholder is a retry: it shows the loading view again and reruns initData,
		// cache read included.
		mNoWebView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mLoadingView.setVisibility(View.VISIBLE);
				mNoWebView.setVisibility(View.GONE);
				initData();
			}
		});
		mListView.setPullRefreshEnable(true);
		mListView.setPullLoadEnable(true, "");
		mListView.setIsAnimation(true);//有下滑刷新动画时打开
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(mScrollListener);
	}
	
	private void initData() {
		mLoadingView.setVisibility(View.VISIBLE);
		mUserName = SharePrefUtil.getInstance(this).getUserName();
		// Cached rows are shown right away so the list is not empty while the network request
		// runs; an empty cache skips this and waits for the server.
		mCommentRecInfos = DBManager.getInstance().queryFromMyCommentCache(this, mUserName, 10);
		if (mCommentRecInfos.size() != 0) {
			mIsRefresh = true;
			loadData4CommentCollect(mCommentRecInfos, mIsRefresh);
		}
		// The server refresh always follows, whether or not the cache supplied rows.
		onRefresh();
	}
	
	@Override
	public void onRefresh() {
		// A refresh always asks for page 0; the flag passed into NewsHttpService tells the reply
		// to replace the list rather than append.
		mIsRefresh = true;
		NewsHttpService mHttpService = new NewsHttpService(this, mTag, mIsRefresh);
		mHttpService.getCommentCollectInfo(0, this, mUserName);
	}
	
	@Override
	public void onLoadMore() {
		mIsRefresh = false;
		// Online, the next server page is page+1, for example page 2 after two successful
		// load-mores.
		if (NetworkUtil.getInstance().isNetworkConnected(MyCommentsActivity.this)) {
			NewsHttpService mHttpService = new NewsHttpService(this, mTag, mIsRefresh);
			mHttpService.getCommentCollectInfo(page+1, this, mUserName);
		}else {
			// Offline paging re-reads the cache with a larger limit, for example 20 rows shown
			// gives a limit of 30; if the cache returns nothing the current list is kept.
			ArrayList<CommentRecInfo> mMyCommentCache = DBManager.getInstance().queryFromMyCommentCache(MyCommentsActivity.this, mUserName, mCommentRecInfos.size()+10);
			if (mMyCommentCache.size()>0) {
				mCommentRecInfos = mMyCommentCache;
				mAdapter.setCommentCollectInfos(mCommentRecInfos);
				mAdapter.notifyDataSetChanged();
			}
			onLoad();
		}
	}
	
	/**
	 * Ends every load path: hides the loading overlay, stops both list indicators and stamps the
	 * refresh time.
	 */
	private void onLoad() {
		mLoadingView.setVisibility(View.GONE);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}
	
	@SuppressLint("SimpleDateFormat")
	private String getTime() {
		// Month-day and 24-hour hour:minute, with no year.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA);
		return format.format(new Date());
	}
	
	/**
	 * Left empty; this screen does not use article lookups from the callback base class.
	 */
	@Override
	public void getArticleInfo(String newIdsArray, String articleIds,
			ArrayList<String> articleIdList, CallBackInterface callBack) {
		
	}
	
	@Override
	public void setNoWebUIVisible() {
		// The 100 ms delay runs the state check after the current UI work; the block always ends
		// in onLoad so the indicators stop.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				mLoadingView.setVisibility(View.GONE);
				mNoWebView.setVisibility(View.VISIBLE);
				// Offline with an adapter already set, the placeholder is hidden again so the
				// cached list stays visible; only an empty screen shows the download-failure
				// image.
				if (!NetworkUtil.getInstance().isNetworkConnected(MyCommentsActivity.this)) {
					if (mAdapter==null) {
						if (mSkinPref == 0) {
							mNoWebImage.setImageResource(R.drawable.internet);
						}else if (mSkinPref == 1){
							mNoWebImage.setImageResource(R.drawable.internet_ng);
						}
						mNoWebText.setText(getResources().getString(R.string.download_fail));
					}else {
						mNoWebView.setVisibility(View.GONE);
					}
				}else {
					// Online, an empty list shows the "no comment" state unless a time-out was
					// broadcast; otherwise the failure image appears only when no adapter exists.
					if (mCommentRecInfos.size()==0 && !isOutTime) {
						if (mSkinPref == 0) {
							mNoWebImage.setImageResource(R.drawable.no_comment);
						}else if (mSkinPref == 1){
							mNoWebImage.setImageResource(R.drawable.no_comment_ng);
						}
						mNoWebText.setText("没有评论");
					}else {
						if (mAdapter==null) {
							if (mSkinPref == 0) {
								mNoWebImage.setImageResource(R.drawable.internet);
							}else if (mSkinPref == 1){
								mNoWebImage.setImageResource(R.drawable.internet_ng);
							}
							mNoWebText.setText(getResources().getString(R.string.download_fail));
						}
					}
				}
				onLoad();
			}
		}, 100);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Positions are shifted by one, so position 0 is treated as a non-comment row and position
		// 1 opens the first entry.
		CommentRecInfo commentRecInfo = mCommentRecInfos.get(position-1);
		Intent intent = new Intent(this, ArticleCommentActivity.class);
		intent.putExtra("id", commentRecInfo.articleId);
		intent.putExtra("title", commentRecInfo.article);
		startActivity(intent);
	}
	
	@Override
	public void loadData4CommentCollect(ArrayList<CommentRecInfo> commentRecInfos, boolean isRefresh) {
		// On refresh an empty reply falls back to the first 10 cached rows; if those are also
		// empty the placeholder is shown and the method returns before the load-more setting below
		// is touched.
		if (isRefresh) {
			mCommentRecInfos = commentRecInfos;
			if (commentRecInfos.size()!=0) {
				page = 0;
			}else {
				mCommentRecInfos = DBManager.getInstance().queryFromMyCommentCache(this, mUserName, 10);
				Log.e("MyCommentsActivity", "mCommentRecInfos "+mCommentRecInfos);
				if (mCommentRecInfos.size()==0) {
					setNoWebUIVisible();
					onLoad();
					return;
				}
			}
			// The adapter is built once and afterwards only given new data, so the scroll position
			// and listeners survive refreshes.
			if (mAdapter==null) {
				mAdapter = new CommentCollectAdapter(mCommentRecInfos, this, mSkinPref, this, mTag);
				mListView.setAdapter(mAdapter);
			}else {
				mAdapter.setCommentCollectInfos(mCommentRecInfos);
				mAdapter.notifyDataSetChanged();
			}
		}else {
			// An empty load-more leaves `page` unchanged so the same page is requested next time.
			if (commentRecInfos.size()!=0) {
				page++;
				mCommentRecInfos.addAll(commentRecInfos);
				mAdapter.setCommentCollectInfos(mCommentRecInfos);
				mAdapter.notifyDataSetChanged();
			}
			mListView.setCount(""+commentRecInfos.size());
		}
		// Fewer than 10 rows while online means the last page was reached, for example 7 rows
		// turns load-more off; offline it stays on so cache paging can continue. A cache fallback
		// on refresh passes an empty list here, so online it also turns load-more off.
		if (commentRecInfos.size()<10 && NetworkUtil.getInstance().isNetworkConnected(this)) {
			mListView.setPullLoadEnable(false, "");
		}else {
			mListView.setPullLoadEnable(true, "");
		}
		onLoad();
	}
	
	@Override
	public void showReplyCommentPopup(String commentId,String rowPosition, boolean isArticleComment) {
		mCommentsId = commentId;
		mSelectPosition = rowPosition;
		showDeleCommentsDialog();
	}
	
	private DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
				// The delete is posted only when IsTokenVerify returns true; otherwise confirming
				// does nothing here.
				boolean getNewTokenTime = IsTokenVerify.getInstance().isGetNewTokenTime(MyCommentsActivity.this, mTag, MyCommentsActivity.this);
				if (getNewTokenTime) {
					String token = SharePrefUtil.getInstance(MyCommentsActivity.this).getToken();
					new MutualWithService().dataPost(MyCommentsActivity.this, mCommentsId, token, null, null,
							null, mAppInfo, 17, "https://news.app.example/api/deleteComment", null, MyCommentsActivity.this);
				}
		}
	};
	private DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	private void showDeleCommentsDialog() {
		DialogUtils.showCustomSubscribeDialog(this,okLis, cancelLis,getResources().getString(R.string.dele_comments_contents),
				R.string.hints,false, R.string.exit_account_dialog_sure);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reply_comment:
			// The reply must be longer than the user name plus one character; for user name "amy"
			// the prefix is 4, so the trimmed text needs at least 5 characters.
			int mETPrefixLength = mSelectUserName.length()+1;
			if (mETReply.getText().toString().trim().length()-mETPrefixLength>0) {
				// isSubmitting is static and blocks a second submit until setResult clears it, even
				// across instances of this activity.
				if (!isSubmitting) {
					String token = SharePrefUtil.getInstance(this).getToken();
					String replyContent = mETReply.getText().toString().trim();
					isSubmitting = true;
					new MutualWithService().dataPost(this, mSelectArticleId, replyContent, token,
							mTag+"", null, mAppInfo, 7, "https://news.app.example/api/submitComment", null, this);
				}
			}else {
				ToastUtils.showToast(this, "请输入评论内容");
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Empty or null responses are ignored; on a successful login check the stored article id and
	 * user name are used by mHandler to reopen the popup on the main thread.
	 */
	public void setVerifyLoginResult(String mBackResult, String mSelectArticleId,String mSelectUserName) {
		if (mBackResult!=null && !mBackResult.equals("")) {
			boolean isLoginSuccess = AnalysisVerifyLoginJson.getInstance(this).analysisVerifyLoginJson(mBackResult);
			this.mSelectArticleId = mSelectArticleId;
			this.mSelectUserName = mSelectUserName;
			if (isLoginSuccess) {
				Message ms = Message.obtain();
				ms.obj = "setVerifyLoginsuccess";
				mHandler.sendMessage(ms);
			}
		}
	}
	
	/**
	 * Returns the last instance created by onCreate, or null before any has been.
	 */
	public static MyCommentsActivity getAct(){
		return myCommentsActivity;
	}
	
	public void setResult(String mBackResult,String selectArticleId) {
		if (mBackResult!=null && !mBackResult.equals("")) {
			// The id passed in is kept for the cache delete, and the submit lock is released
			// before the reply is parsed.
			mDeleCommentId = selectArticleId;
			isSubmitting = false;
			analysisJson(mBackResult);
		}
	}
	
	private void analysisJson(String mBackResult) {
		try {
			// The reply is a JSON array; each object with a non-null "success" posts one success
			// message to mHandler.
			JSONArray array = new JSONArray(mBackResult);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				boolean isResultSuccess;
				if (!jsonObject.isNull("success")){
					isResultSuccess = true;
				}else {
					isResultSuccess = false;
				}
				Log.e("CommentCollectFragment", "isResultSuccess "+isResultSuccess);
				if (isResultSuccess) {
					Message ms = Message.obtain();
					ms.obj = "success";
					mHandler.sendMessage(ms);
				}else {
					// An object without "success" must carry "errorno"; if it has neither, getInt
					// throws and the remaining objects are skipped.
					int error = jsonObject.getInt("errorno");
					Errors.ErrorsShow(this, error);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void setVotesResult(String backResult,String commentId,String articleId) {
		// A null result or the literal "10402" is handled locally; "success" and "10401" each show
		// a toast, and any other value shows nothing.
		if (backResult!=null && !"10402".equals(backResult)) {
			if ("success".equals(backResult)) {
				ToastUtils.showToast(this, getResources().getString(R.string.vote_success));	
			}else if("10401".equals(backResult)){
				ToastUtils.showToast(this, "已经点过赞");
			}
		}else {
			// Locally a comment id already stored is reported as already voted; otherwise success
			// is shown and the id is recorded so a second tap reports the duplicate.
			boolean exitCommentVoteFail = DBManager.getInstance().isExitCommentVoteFail(this, commentId);
			if (exitCommentVoteFail) {
				ToastUtils.showToast(this, "已经点过赞");
			}else {
				ToastUtils.showToast(this, getResources().getString(R.string.vote_success));
				DBManager.getInstance().insert2VoteFailFroum(this, commentId, articleId);
			}
		}
	}

	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The skin type is re-read from the manager, since the broadcast carries nothing this
			// code reads; value 1 selects the "_ng" night colours.
			mSkinPref = mSkinManager.getSkinType();
			mTitleBarFragment.setUInightMode(mSkinPref);
			switch (mSkinPref) {
			case 0:
				mListView.setBackgroundResource(android.R.color.white);
				mLoadingView.setBackgroundResource(android.R.color.white);
				mNoWebView.setBackgroundResource(android.R.color.white);
				break;
			case 1:
				mListView.setBackgroundResource(R.color.listview_bg_ng);
				mLoadingView.setBackgroundResource(R.color.listview_bg_ng);
				mNoWebView.setBackgroundResource(R.color.listview_bg_ng);
				break;
			}
			// If no adapter exists yet, one is built here from the current list so the list shows
			// in the new skin.
			if (mAdapter != null) {
				mAdapter.setSkinPref(mSkinPref);
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter = new CommentCollectAdapter(
						mCommentRecInfos, MyCommentsActivity.this, mSkinPref, MyCommentsActivity.this,mTag);
				mListView.setAdapter(mAdapter);
			}
		}
	};
	
	private BroadcastReceiver mOutTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only sets the flag; no view changes until setNoWebUIVisible runs again.
			isOutTime = true;
		}
	};

	/**
	 * 上拉刷新数据时的滚动监听器，分别给Listview加载器监听器
	 */
	OnScrollListener mScrollListener = new OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			
			switch(scrollState){
			// Once scrolling stops with the last adapter row visible, load-more starts without a
			// pull.
			case OnScrollListener.SCROLL_STATE_IDLE:
				mAdapter.setFlagBusy(false);
				if (view.getLastVisiblePosition() >= mAdapter.getCount()-1) {
					// 如果滚动到最后一行
					mListView.startLoadMore();
				}
				break;
			case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
				mAdapter.setFlagBusy(false);
				break;
			case OnScrollListener.SCROLL_STATE_FLING:
				// The busy flag is raised only during a fling and cleared when touch scrolling or
				// idle.
				mAdapter.setFlagBusy(true);
				break;
			}
			// Every state change redraws the rows so the adapter sees the new busy flag.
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
		// Analytics pause and resume are paired with the activity's own lifecycle calls.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
