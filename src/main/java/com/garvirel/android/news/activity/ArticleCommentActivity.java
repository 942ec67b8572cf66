/*
 * Shows an article's comments in an LJListView and lets the user write comments, reply to comments
 * and vote on them. onRefresh and onLoadMore ask NewsDetailHttpService for comments from offset 0
 * or from the current count; loadData4DetailCommentRec uses mIsRefresh to replace or append, then
 * sets the footer and empty view. Writing checks the stored token time: none means a login prompt,
 * expired means a token exchange whose answer reaches setVerifyLoginResult, and valid opens the
 * reply popup, whose send goes to submitComment. Answers to setVerifyLoginResult, setResult and
 * setTimeOutUIVisible may come off the main thread, so they post string messages to mHandler,
 * which updates the UI.
 */
package com.garvirel.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.commons.CustomListview.LJListView;
import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.ArticleCommentRecAdapter;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.service.NewsDetailHttpService;
import com.garvirel.android.news.tool.AnalysisVerifyLoginJson;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.Errors;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.ReplyCommentPopupUtils;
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
 * 一篇文章的全部评论：下拉刷新、上拉加载更多，可以点赞、回复评论和直接评论文章。
 * extras：id 文章id，title 文章标题
 */
public class ArticleCommentActivity extends NewsCallbackActivity implements LJListView.IXListViewListener,
		View.OnClickListener {

	/**
	 * Set in onCreate and onResume, and cleared in onDestroy only if it still points at this
	 * instance, so getAct returns the current screen or null.
	 */
	private static ArticleCommentActivity articleCommentActivity;
	/** 提交中，防止重复提交；返回或失败时清除 */
	private static boolean isSubmitting;

	private TitleBarFragment mTitleBarFragment;
	private View mMain;
	private LJListView mListView;
	private View mLoadingView;
	private View mNoWebView;
	private TextView mNoWebText;
	private ImageView mNoWebImage;
	private ArticleCommentRecAdapter mAdapter;
	private ArrayList<CommentRecInfo> mCommentRecInfos = new ArrayList<CommentRecInfo>();
	/**
	 * Set just before each request and read when the comments arrive, so it follows the most
	 * recent request.
	 */
	private boolean mIsRefresh;
	/**
	 * Set by the timeout broadcast and cleared on retry; while set, the empty view shows the
	 * download-failed message even when the network is up.
	 */
	private boolean isOutTime;
	private ReplyCommentPopupUtils mReplyPopup;

	private String mArticleId;
	private String mTitle;
	/** 回复的用户，null为直接评论文章 */
	private String mSelectUserName;
	/** 最近处理过的换token结果，type 6/email "4"会用同一结果连调两次 */
	private String mLastVerifyResult;
	private String mAppInfo;
	private NewsDetailHttpService mDetailService;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;

	/**
	 * Runs on the main looper. Each branch is keyed by the string in msg.obj that the callbacks
	 * set before posting.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			String event = (String) msg.obj;
			if ("success".equals(event)) {
				CustomEventUtil.setCustomEvent(ArticleCommentActivity.this, "Comment", "from", "文章评论");
				ToastUtils.showToast(ArticleCommentActivity.this, "评论成功");
				mReplyPopup.dismiss();
				// Reloads from the first page so the new comment appears in the list.
				onRefresh();
			} else if ("error".equals(event)) {
				Errors.ErrorsShow(ArticleCommentActivity.this, msg.arg1);
			} else if ("setVerifyLoginsuccess".equals(event)) {
				// The token exchange succeeded, so the popup now opens for the user chosen before
				// the exchange.
				mReplyPopup.show(mMain, mSelectUserName);
			} else if ("outtime".equals(event)) {
				DialogUtils.hideDialog();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_article_comment);
		PushAgent.getInstance(this).onAppStart();
		articleCommentActivity = this;
		mAppInfo = AppInfo.getInstance().AppInfoSearch(this);
		mArticleId = getIntent().getStringExtra("id");
		mTitle = getIntent().getStringExtra("title");
		mDetailService = new NewsDetailHttpService(this);
		initUI();
		// The overlay covers the list until the first result or failure reaches onLoad.
		mLoadingView.setVisibility(View.VISIBLE);
		onRefresh();
		// Both receivers are unregistered in onDestroy.
		registerReceiver(mNightModeReceiver, new IntentFilter("com.garvirel.android.news.night.mode.switch"));
		registerReceiver(mOutTimeReceiver, new IntentFilter("com.garvirel.android.news.outTime"));
	}

	private void initUI() {
		mTitleBarFragment = (TitleBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.article_comment_title_fragment);
		mTitleBarFragment.setTitle(mTitle);
		mMain = findViewById(R.id.article_comment_main);
		mListView = (LJListView) findViewById(R.id.article_comment_list);
		mListView.setDividerHeight(0);
		mLoadingView = findViewById(R.id.loading_layout);
		mNoWebView = findViewById(R.id.nonet_layout);
		mNoWebText = (TextView) findViewById(R.id.sf);
		mNoWebImage = (ImageView) findViewById(R.id.imageView1);
		// Consumes every touch, so the list beneath cannot be used while loading.
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mNoWebView.setOnClickListener(this);
		findViewById(R.id.tv_article_comment_write).setOnClickListener(this);

		mListView.setPullRefreshEnable(true);
		// The empty hint means that whenever loading more is turned off, the footer is hidden
		// instead of showing text.
		mListView.setPullLoadEnable(true, "");
		mListView.setIsAnimation(true);
		mListView.setXListViewListener(this);
		mListView.setOnScrollListener(mScrollListener);

		mAdapter = new ArticleCommentRecAdapter(mCommentRecInfos, this, this, 2, mSkinPref);
		mListView.setAdapter(mAdapter);
		mReplyPopup = new ReplyCommentPopupUtils(this, mSkinPref, new ReplyCommentPopupUtils.OnSendListener() {
			@Override
			public void onSend(String content) {
				submitComment(content);
			}
		});
		setSkin();
	}

	private void setSkin() {
		int bg = mSkinPref == 1 ? R.color.listview_bg_ng : android.R.color.white;
		mListView.setBackgroundResource(bg);
		mLoadingView.setBackgroundResource(bg);
		mNoWebView.setBackgroundResource(bg);
	}

	@Override
	public void onRefresh() {
		mIsRefresh = true;
		// Offset 0 asks for the first page again.
		mDetailService.getArticleComments(mArticleId, this, 0);
	}

	@Override
	public void onLoadMore() {
		mIsRefresh = false;
		// The offset is the number of comments already held, e.g. with 20 loaded the next page
		// starts at 20.
		mDetailService.getArticleComments(mArticleId, this, mCommentRecInfos.size());
	}

	/**
	 * 评论列表返回，每次最多10条
	 */
	@Override
	public void loadData4DetailCommentRec(ArrayList<CommentRecInfo> commentRecInfos) {
		if (mIsRefresh) {
			// Replaces the list object; setCommentsData hands the new list to the adapter below.
			mCommentRecInfos = commentRecInfos;
			if (commentRecInfos.size() == 0) {
				// An empty first page shows the empty view and returns before the adapter update;
				// setNoWebUIVisible calls onLoad itself, so the header and loading view still
				// close.
				setNoWebUIVisible();
				return;
			}
			mNoWebView.setVisibility(View.GONE);
		} else {
			mCommentRecInfos.addAll(commentRecInfos);
			// The page size is handed to the list before stopLoadMore runs in onLoad.
			mListView.setCount("" + commentRecInfos.size());
		}
		mAdapter.setCommentsData(mCommentRecInfos);
		mAdapter.notifyDataSetChanged();
		// A full page of 10 or more means more may follow; fewer turns loading off and hides the
		// footer. E.g. 7 comments arriving: no footer.
		mListView.setPullLoadEnable(commentRecInfos.size() >= 10, "");
		onLoad();
	}

	private void onLoad() {
		mLoadingView.setVisibility(View.GONE);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		// The header shows the month, day, hour and minute of this load.
		mListView.setRefreshTime(new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date()));
	}

	/**
	 * 没有评论或加载失败
	 */
	@Override
	public void setNoWebUIVisible() {
		onLoad();
		mNoWebView.setVisibility(View.VISIBLE);
		// Connected and not timed out means the article really has no comments; otherwise the
		// failure image and text are shown.
		if (NetworkUtil.getInstance().isNetworkConnected(this) && !isOutTime) {
			mNoWebImage.setImageResource(mSkinPref == 1 ? R.drawable.no_comment_ng : R.drawable.no_comment);
			mNoWebText.setText("暂无评论，快来抢沙发吧");
		} else {
			mNoWebImage.setImageResource(mSkinPref == 1 ? R.drawable.internet_ng : R.drawable.internet);
			mNoWebText.setText(getResources().getString(R.string.download_fail));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nonet_layout:
			// A retry tap clears the timeout flag, so a later empty result can show the
			// no-comments message again.
			isOutTime = false;
			mNoWebView.setVisibility(View.GONE);
			mLoadingView.setVisibility(View.VISIBLE);
			onRefresh();
			break;
		case R.id.tv_article_comment_write:
			writeComment();
			break;
		default:
			break;
		}
	}

	/**
	 * 直接评论文章：未登录先登录，token过期先换token(type 6/email "5")
	 */
	private void writeComment() {
		long tokenTime = SharePrefUtil.getInstance(this).getTokenTime();
		// 0 means no login is stored, so the user is asked to log in first.
		if (tokenTime == 0) {
			DialogUtils.showLoginTipDialog(this);
		} else if (System.currentTimeMillis() / 1000 > tokenTime) {
			String userName = SharePrefUtil.getInstance(this).getUserName();
			String loginToken = SharePrefUtil.getInstance(this).getLoginToken();
			new MutualWithService().dataPost(this, userName, loginToken, mArticleId, "5", null, mAppInfo, 6,
					"https://passport.newsportal.example/api2/accessToken", null, this);
		} else {
			showReplyCommentPopup(mArticleId, null, true);
		}
	}

	/**
	 * 打开评论框；userName不为空时是回复该用户
	 */
	@Override
	public void showReplyCommentPopup(String id, String userName, boolean isArticleComment) {
		// Kept so the handler can reopen the popup addressed to the same user after a token
		// exchange.
		mSelectUserName = userName;
		mReplyPopup.show(mMain, userName);
	}

	/**
	 * 提交评论(type 12)，结果回到setResult(String)
	 */
	private void submitComment(String content) {
		// Drops sends while one is pending; setResult or setTimeOutUIVisible releases the lock.
		if (!isSubmitting) {
			isSubmitting = true;
			String token = SharePrefUtil.getInstance(this).getToken();
			new MutualWithService().dataPost(this, mArticleId, content, token, null, null, mAppInfo, 12,
					"https://news.portal.example/api/submitComment", null, this);
		}
	}

	public static ArticleCommentActivity getAct() {
		return articleCommentActivity;
	}

	/**
	 * 换token的返回(工作线程)。回复评论(email "4")时会先以(userName, false)、再以(null, true)
	 * 用同一个结果各调一次，第二次不再处理，回复框保持“@用户”。
	 */
	public void setVerifyLoginResult(String response, String articleId, String userName, boolean isArticleComment) {
		// The == test matches only the same String object, which is what the second call with a
		// single result passes.
		if (TextUtils.isEmpty(response) || response == mLastVerifyResult) {
			return;
		}
		mLastVerifyResult = response;
		if (AnalysisVerifyLoginJson.getInstance(this).analysisVerifyLoginJson(response)) {
			// Written before posting, so the handler opens the popup for this user.
			mSelectUserName = userName;
			Message ms = Message.obtain();
			ms.obj = "setVerifyLoginsuccess";
			mHandler.sendMessage(ms);
		}
	}

	/**
	 * 提交评论的返回(工作线程)
	 */
	public void setResult(String response) {
		if (TextUtils.isEmpty(response)) {
			return;
		}
		isSubmitting = false;
		try {
			// The answer may be a JSON array whose first object holds the result, or a plain
			// object.
			JSONObject jsonObject = response.trim().startsWith("[") ? new JSONArray(response).getJSONObject(0)
					: new JSONObject(response);
			Message ms = Message.obtain();
			// A non-null success key means success. Otherwise errorno goes into arg1 for
			// Errors.ErrorsShow, and optInt gives 0 when it is missing.
			if (!jsonObject.isNull("success")) {
				ms.obj = "success";
			} else {
				ms.obj = "error";
				ms.arg1 = jsonObject.optInt("errorno");
			}
			mHandler.sendMessage(ms);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setTimeOutUIVisible() {
		// A timeout releases the submit lock, and the progress dialog is hidden on the main
		// thread.
		isSubmitting = false;
		Message ms = Message.obtain();
		ms.obj = "outtime";
		mHandler.sendMessage(ms);
	}

	/**
	 * 评论点赞结果；失败的记入本地，以后重发
	 */
	@Override
	public void setVotesResult(String feedback, String commentId, String articleId) {
		// null or "10402" is stored locally for a later resend unless that comment is already
		// stored. E.g. a first null for a comment inserts it and shows the vote-success text; a
		// repeat shows the already-voted text.
		if (feedback == null || "10402".equals(feedback)) {
			if (!DBManager.getInstance().isExitCommentVoteFail(this, commentId)) {
				DBManager.getInstance().insert2VoteFailFroum(this, commentId, articleId);
				ToastUtils.showToast(this, getResources().getString(R.string.vote_success));
			} else {
				ToastUtils.showToast(this, getResources().getString(R.string.vote_before));
			}
		} else if ("success".equals(feedback)) {
			ToastUtils.showToast(this, getResources().getString(R.string.vote_success));
		} else if ("10401".equals(feedback)) {
			ToastUtils.showToast(this, getResources().getString(R.string.vote_before));
		}
	}

	private AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				mAdapter.setFlagBusy(false);
				// Stopping with the last adapter row in view calls startLoadMore, which ignores it
				// while loading is off or already running.
				if (view.getLastVisiblePosition() >= mAdapter.getCount() - 1) {
					mListView.startLoadMore();
				}
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				mAdapter.setFlagBusy(false);
				break;
			case SCROLL_STATE_FLING:
				// Only a fling marks the adapter busy; idle and touch scrolling clear the flag.
				mAdapter.setFlagBusy(true);
				break;
			}
			// Rebinds the rows after every state change, so the busy flag takes effect at once.
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		}
	};

	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Rereads the stored skin and passes it to the title bar, backgrounds, popup and
			// adapter.
			mSkinPref = mSkinManager.getSkinType();
			mTitleBarFragment.setUInightMode(mSkinPref);
			setSkin();
			mReplyPopup.setSkinPref(mSkinPref);
			mAdapter.setSkinPref(mSkinPref);
			mAdapter.notifyDataSetChanged();
		}
	};

	private BroadcastReceiver mOutTimeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only sets the flag; it is read the next time the empty view is shown.
			isOutTime = true;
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
		// Takes the static reference back when this screen returns to the front.
		articleCommentActivity = this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		mReplyPopup.dismiss();
		unregisterReceiver(mNightModeReceiver);
		unregisterReceiver(mOutTimeReceiver);
		// Another instance may hold the static reference by now, so it is cleared only if it still
		// points here.
		if (articleCommentActivity == this) {
			articleCommentActivity = null;
		}
		super.onDestroy();
	}
}
