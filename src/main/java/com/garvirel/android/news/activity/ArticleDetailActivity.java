/*
 * Shows one article: a header built from the NewsInfo extra or from the cache, the HTML body in a
 * WebView, and then related reads and featured comments, which are fetched only after the page
 * finishes loading. Server replies arrive through the NewsCallbackActivity overrides and the
 * public setters. The setters turn each reply into a string-tagged Message for mHandler, so all UI
 * work runs on the main thread. Favor and comment actions first go through checkLogin; if the
 * token has expired, the refresh reply resumes whatever mPendingAction holds. Favor state is read
 * from and written to DBManager tables, and every change is broadcast and leaves result code 3.
 * The static articleDetailActivity lets other components reach the page that was created or
 * resumed most recently.
 */
package com.garvirel.android.news.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.ArticleCommentRecAdapter;
import com.garvirel.android.news.adapter.ArticleTopicAdapter;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.bean.ImgAlbum;
import com.garvirel.android.news.bean.NewsContentInfo;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.bean.NewsStatus;
import com.garvirel.android.news.bean.TopicsArticlesInfo;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.service.ImgAlbumCallbackInter;
import com.garvirel.android.news.service.ImgAlbumTask;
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
import com.garvirel.android.news.tool.TimeTransferUtil;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.WebViewClientTool;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文章详情：标题、来源和时间，正文(WebView，夜间模式、百科链接、点图看大图)，相关阅读，精彩评论，
 * 底部写评论、全部评论、点赞、收藏、分享。extras：newsInfo(NewsInfo) 或 id(文章id)。
 * 收藏状态变化时以结果码3返回。
 * 
 * 正文页面里的脚本可以调用 window.newsApp.openImage(图集JSON, 图片id, 是否图集) 打开看图，
 * 图集JSON为 [{"src":..,"title":..,"id":..}, ...]。
 */
@SuppressLint("SetJavaScriptEnabled")
public class ArticleDetailActivity extends NewsCallbackActivity implements View.OnClickListener,
		ImgAlbumCallbackInter {

	/**
	 * Returned by getAct. It is set in onCreate and onResume and cleared in onDestroy only if it
	 * still points here, so it follows the most recently shown article page.
	 */
	private static ArticleDetailActivity articleDetailActivity;
	/** 提交评论中，防止重复提交；返回或失败时清除 */
	private static boolean isSubmitting;

	private TitleBarFragment mTitleBarFragment;
	private View mMain;
	private TextView mTvTitle;
	private TextView mTvInfo;
	private WebView mWebView;
	private TextView mTvTopicsTitle;
	private LinearLayout mTopicsLayout;
	private TextView mTvCommentsTitle;
	private LinearLayout mCommentsLayout;
	private TextView mTvAllComments;
	private TextView mTvComments;
	private TextView mTvZan;
	private TextView mTvFavor;
	private View mLoadingView;
	private View mNoWebView;
	private ReplyCommentPopupUtils mReplyPopup;
	private SharePopup mSharePopup;

	private String mArticleId;
	private NewsInfo mNewsInfo;
	private NewsContentInfo mContentInfo;
	/** 本次正文已加载完，相关阅读和评论只取一次 */
	private boolean mPageLoaded;
	/**
	 * Kept so that the night-mode receiver can rebuild the related-reads rows without a new
	 * request; it may be null.
	 */
	private ArrayList<TopicsArticlesInfo> mTopicsInfos;
	/**
	 * Starts empty so the adapter built in initUI, and a night-mode rebuild, have a non-null list
	 * before any comments arrive.
	 */
	private ArrayList<CommentRecInfo> mCommentRecInfos = new ArrayList<CommentRecInfo>();
	private ArticleCommentRecAdapter mCommentAdapter;
	/** 回复的用户，null为直接评论文章 */
	private String mSelectUserName;
	/** 换token后要继续的操作：收藏或写评论 */
	private String mPendingAction;
	/** 本次收藏请求是收藏(true)还是取消收藏 */
	private boolean doCollect;
	/** 看图时点的图片 */
	private String mOpenImgId;
	/**
	 * Set together with mOpenImgId on the main thread before ImgAlbumTask runs, then passed on to
	 * ImagePagerActivity.
	 */
	private boolean mIsImgAlbum;
	/** 在看图界面看过的图片id */
	private ArrayList<String> mOpenedAlbum = new ArrayList<String>();

	/**
	 * Passed as a parameter to every dataPost request made by this page.
	 */
	private String mAppInfo;
	private SharePrefUtil mSharePrefUtil;
	private NewsDetailHttpService mDetailService;
	private SkinSettingManager mSkinManager;
	/**
	 * The value 1 selects night colors; setSkin and the row coloring treat any other value as day.
	 */
	private int mSkinPref;

	/** 服务返回多在工作线程，界面处理放到主线程 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is always a string tag; only the "error" tag also uses arg1, which holds the
			// server errorno.
			String event = (String) msg.obj;
			if ("commentSuccess".equals(event)) {
				CustomEventUtil.setCustomEvent(ArticleDetailActivity.this, "Comment", "from", "文章页");
				ToastUtils.showToast(ArticleDetailActivity.this, "评论成功");
				// After a successful post, the popup closes and the featured comments are fetched
				// again so the list reflects the new comment.
				mReplyPopup.dismiss();
				mDetailService.getNewsWonderfulComment(mArticleId, ArticleDetailActivity.this);
			} else if ("error".equals(event)) {
				Errors.ErrorsShow(ArticleDetailActivity.this, msg.arg1);
			} else if ("showReply".equals(event)) {
				mReplyPopup.show(mMain, mSelectUserName);
			} else if ("favor".equals(event)) {
				doCollectArticle();
			} else if ("loginSuccess".equals(event)) {
				// 登录时已下载了服务器上的收藏，还没收藏时完成这次收藏
				if (DBManager.getInstance().isFavorNoCancelFavorFail(ArticleDetailActivity.this, mArticleId)) {
					updateFavorView();
				} else {
					doCollectArticle();
				}
			} else if ("favorSuccess".equals(event) || "favorError".equals(event)) {
				// Both tags go to favorResult; the boolean tells it whether the server accepted
				// the request.
				favorResult("favorSuccess".equals(event));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		// mSkinPref is read once here and drives every color choice, the WebView client and the
		// popups until a night-mode broadcast changes it.
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_article_detail);
		PushAgent.getInstance(this).onAppStart();
		articleDetailActivity = this;
		mSharePrefUtil = SharePrefUtil.getInstance(this);
		mAppInfo = AppInfo.getInstance().AppInfoSearch(this);
		mDetailService = new NewsDetailHttpService(this);

		Intent intent = getIntent();
		mNewsInfo = (NewsInfo) intent.getSerializableExtra("newsInfo");
		// A passed NewsInfo supplies the id. With only an "id" extra, the header comes from
		// NewsCacheSharePref and may stay null until loadData4Home refills it.
		mArticleId = mNewsInfo != null ? mNewsInfo.id : intent.getStringExtra("id");
		if (mNewsInfo == null) {
			mNewsInfo = NewsCacheSharePref.getInstance(this).getArticleInfo(mArticleId);
		}
		initUI();
		showArticleInfo();
		updateFavorView();
		// Runs after updateFavorView, and needs a non-null mArticleId to do anything.
		markRead();
		// 更新文章信息和点赞、评论数，结果回到loadData4Home
		mDetailService.getTopicsArticleInfo(mArticleId, this);
		// Shows the loading overlay; the body comes back in loadData4DetailContent.
		loadContent();

		// Both receivers stay registered for the life of the page and are unregistered in
		// onDestroy.
		registerReceiver(mNightModeReceiver, new IntentFilter("com.garvirel.android.news.night.mode.switch"));
		registerReceiver(mReloadReceiver, new IntentFilter("com.garvirel.android.news.webview.reload"));
	}

	private void initUI() {
		mTitleBarFragment = (TitleBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.article_detail_title_fragment);
		mTitleBarFragment.setTitle("资讯");
		mMain = findViewById(R.id.article_detail_main);
		mTvTitle = (TextView) findViewById(R.id.tv_article_title);
		mTvInfo = (TextView) findViewById(R.id.tv_article_info);
		mWebView = (WebView) findViewById(R.id.article_webview);
		mTvTopicsTitle = (TextView) findViewById(R.id.tv_article_topics_title);
		mTopicsLayout = (LinearLayout) findViewById(R.id.ll_article_topics);
		mTvCommentsTitle = (TextView) findViewById(R.id.tv_article_comments_title);
		mCommentsLayout = (LinearLayout) findViewById(R.id.ll_article_comments);
		mTvAllComments = (TextView) findViewById(R.id.tv_article_all_comments);
		mTvComments = (TextView) findViewById(R.id.tv_article_comments);
		mTvZan = (TextView) findViewById(R.id.tv_article_zan);
		mTvFavor = (TextView) findViewById(R.id.tv_article_favor);
		mLoadingView = findViewById(R.id.loading_layout);
		mNoWebView = findViewById(R.id.nonet_layout);
		// Returning true swallows every touch, so nothing under the loading overlay can be tapped
		// while the body loads.
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		mNoWebView.setOnClickListener(this);
		mTvAllComments.setOnClickListener(this);
		mTvComments.setOnClickListener(this);
		mTvFavor.setOnClickListener(this);
		findViewById(R.id.tv_article_write_comment).setOnClickListener(this);
		findViewById(R.id.ll_article_zan).setOnClickListener(this);
		findViewById(R.id.tv_article_share).setOnClickListener(this);

		WebSettings settings = mWebView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDefaultFontSize(mSharePrefUtil.getFontSize(mSharePrefUtil.getDefaultFontSize()));
		mWebView.addJavascriptInterface(new ArticleJsInterface(), "newsApp");
		// The client is built with the current mSkinPref, so the night-mode receiver builds it
		// again. Its page-finished hook leads to setDataLoadMore.
		mWebView.setWebViewClient(WebViewClientTool.getInstance(this).getWebViewClient(Build.VERSION.SDK_INT,
				mLoadingView, mSkinPref, this, this));

		// Built once over the shared list; loadData4DetailCommentRec swaps its data rather than
		// building a new adapter.
		mCommentAdapter = new ArticleCommentRecAdapter(mCommentRecInfos, this, this, 0, mSkinPref);
		mReplyPopup = new ReplyCommentPopupUtils(this, mSkinPref, new ReplyCommentPopupUtils.OnSendListener() {
			@Override
			public void onSend(String content) {
				// Text typed in the popup goes straight to submitComment, which drops the send if
				// a submission is already pending.
				submitComment(content);
			}
		});
		setSkin();
	}

	private void setSkin() {
		// Both the night and the day branch set every view touched here, so calling this again
		// after a mode switch fully repaints it.
		boolean night = mSkinPref == 1;
		int bg = night ? R.color.listview_bg_ng : android.R.color.white;
		findViewById(R.id.article_detail_scroll).setBackgroundResource(bg);
		mLoadingView.setBackgroundResource(bg);
		mNoWebView.setBackgroundResource(bg);
		mWebView.setBackgroundColor(getResources().getColor(night ? R.color.listview_bg_ng : android.R.color.white));
		mTvTitle.setTextColor(getResources().getColor(night ? R.color.home_list_title_color_ng
				: R.color.home_list_title_color));
		findViewById(R.id.article_detail_bottom).setBackgroundResource(night ? R.color.comment_article_bg_color_ng
				: R.color.comment_article_bg_color);
		int sectionText = getResources().getColor(night ? R.color.comment_user_text_color_ng
				: R.color.comment_user_text_color);
		// The related-reads and featured-comments headers share one divider background and one
		// text color.
		for (TextView section : new TextView[] { mTvTopicsTitle, mTvCommentsTitle }) {
			section.setBackgroundResource(night ? R.color.divider_bg_color_ng : R.color.divider_bg_color);
			section.setTextColor(sectionText);
		}
	}

	/**
	 * 标题、来源、作者、时间和点赞、评论数
	 */
	private void showArticleInfo() {
		// The title and info line change only when NewsInfo is known, while the counts come from
		// the cached NewsStatus either way.
		if (mNewsInfo != null) {
			mTvTitle.setText(mNewsInfo.getTitle());
			// Empty parts are skipped along with their two-space separator. For example, source
			// "S", no author, and a publish time give "S  " followed by the formatted time.
			StringBuilder info = new StringBuilder();
			if (!TextUtils.isEmpty(mNewsInfo.getSource())) {
				info.append(mNewsInfo.getSource()).append("  ");
			}
			if (mNewsInfo.getAuthor() != null && !TextUtils.isEmpty(mNewsInfo.getAuthor().getAuthor_name())) {
				info.append(mNewsInfo.getAuthor().getAuthor_name()).append("  ");
			}
			if (!TextUtils.isEmpty(mNewsInfo.getPublishtime())) {
				info.append(TimeTransferUtil.getInstance().getTime(mNewsInfo.getPublishtime()));
			}
			mTvInfo.setText(info.toString());
		}
		// When no status is cached, the vote and comment views keep whatever text they already
		// had.
		NewsStatus status = NewsCacheSharePref.getInstance(this).getArticleStatus(mArticleId);
		if (status != null) {
			mTvZan.setText("" + status.votes);
			mTvComments.setText("评论 " + status.comments);
		}
	}

	/**
	 * 记为已读，通知各列表
	 */
	private void markRead() {
		if (mArticleId == null) {
			return;
		}
		// Works on a copy and writes back only when the id is new, so the "readed" broadcast fires
		// at most once per article.
		Set<String> readSet = new HashSet<String>(mSharePrefUtil.getReadSet());
		if (readSet.add(mArticleId)) {
			mSharePrefUtil.setReadSet(readSet);
			sendBroadcast(new Intent("com.garvirel.android.news.readed"));
		}
	}

	/**
	 * 只有文章id时取回的文章信息已在缓存中
	 */
	@Override
	public void loadData4Home(ArrayList<String> articleIdList, boolean isRefresh) {
		// A cache miss keeps the current NewsInfo; the header is redrawn in both cases so the
		// refreshed counts show.
		NewsInfo info = NewsCacheSharePref.getInstance(this).getArticleInfo(mArticleId);
		if (info != null) {
			mNewsInfo = info;
		}
		showArticleInfo();
	}

	private void loadContent() {
		// Also reached from a tap on the no-network view, so the error view is hidden before the
		// overlay appears.
		mNoWebView.setVisibility(View.GONE);
		mLoadingView.setVisibility(View.VISIBLE);
		mDetailService.getNewsContent(mArticleId, this);
	}

	@Override
	public void loadData4DetailContent(ArrayList<NewsContentInfo> newsContentInfos) {
		// Only the first element is used. A null list, an empty list or empty content all lead to
		// the retry view.
		NewsContentInfo info = (newsContentInfos != null && newsContentInfos.size() > 0) ? newsContentInfos.get(0)
				: null;
		if (info == null || TextUtils.isEmpty(info.getContent())) {
			setNoWebUIVisible();
			return;
		}
		mContentInfo = info;
		showContent();
	}

	private void showContent() {
		// Reset on every body load, including one triggered by the reload receiver, so that load's
		// finish fetches related reads and comments again.
		mPageLoaded = false;
		mNoWebView.setVisibility(View.GONE);
		String baseUrl = mContentInfo.getContentUrl();
		if (TextUtils.isEmpty(baseUrl)) {
			// When the server gives no content URL, a base URL built from the article id is used
			// instead; it is what relative links in the HTML resolve against.
			baseUrl = "http://news.newsapp.example/story/" + mArticleId;
		}
		mWebView.loadDataWithBaseURL(baseUrl, mContentInfo.getContent(), "text/html", "utf-8", null);
	}

	/**
	 * 正文页面加载完(WebViewClientTool的onPageFinished)，再取相关阅读和精彩评论
	 */
	@Override
	public void setDataLoadMore(boolean isLoadMore) {
		mLoadingView.setVisibility(View.GONE);
		// Only the first call after each showContent fetches; later calls only hide the overlay.
		if (!mPageLoaded) {
			mPageLoaded = true;
			mDetailService.getNewsTopicsRec(mArticleId, this);
			mDetailService.getNewsWonderfulComment(mArticleId, this);
		}
	}

	@Override
	public void setNoWebUIVisible() {
		mLoadingView.setVisibility(View.GONE);
		mNoWebView.setVisibility(View.VISIBLE);
	}

	@Override
	public void setTimeOutUIVisible() {
		// Clearing the flag lets the user send the comment again; hiding the dialog is posted
		// through mHandler so it runs on the main thread.
		isSubmitting = false;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				DialogUtils.hideDialog();
			}
		});
	}

	/**
	 * 相关阅读，点击打开该文章
	 */
	@Override
	public void loadData4DetailTopics(ArrayList<TopicsArticlesInfo> topicsInfos) {
		mTopicsInfos = topicsInfos;
		// Old rows are removed first because this also runs on night-mode switches with the same
		// data; a null or empty list hides the section header.
		mTopicsLayout.removeAllViews();
		if (topicsInfos == null || topicsInfos.size() == 0) {
			mTvTopicsTitle.setVisibility(View.GONE);
			return;
		}
		mTvTopicsTitle.setVisibility(View.VISIBLE);
		ArticleTopicAdapter adapter = new ArticleTopicAdapter(topicsInfos, this);
		// The adapter is used only to inflate rows into a plain LinearLayout, and each row's title
		// and divider colors are set from mSkinPref.
		for (int i = 0; i < adapter.getCount(); i++) {
			final TopicsArticlesInfo topic = topicsInfos.get(i);
			View row = adapter.getView(i, null, mTopicsLayout);
			((TextView) row.findViewById(R.id.topic_title)).setTextColor(getResources().getColor(
					mSkinPref == 1 ? R.color.home_list_title_color_ng : R.color.home_list_title_color));
			row.findViewById(R.id.textView2).setBackgroundResource(
					mSkinPref == 1 ? R.color.divider_bg_color_ng : R.color.divider_bg_color);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					CustomEventUtil.setCustomEvent(ArticleDetailActivity.this, "ArticleSource", "from", "相关阅读");
					// Opens a new instance of this page with only an id, so its header comes from
					// the cache.
					Intent intent = new Intent(ArticleDetailActivity.this, ArticleDetailActivity.class);
					intent.putExtra("id", topic.id);
					startActivity(intent);
				}
			});
			mTopicsLayout.addView(row);
		}
	}

	/**
	 * 精彩评论
	 */
	@Override
	public void loadData4DetailCommentRec(ArrayList<CommentRecInfo> commentRecInfos) {
		mCommentsLayout.removeAllViews();
		// A null reply counts as no comments. The link to all comments is made visible even when
		// the featured list is empty.
		mCommentRecInfos = commentRecInfos == null ? new ArrayList<CommentRecInfo>() : commentRecInfos;
		mCommentAdapter.setCommentsData(mCommentRecInfos);
		boolean hasComments = mCommentRecInfos.size() > 0;
		mTvCommentsTitle.setVisibility(hasComments ? View.VISIBLE : View.GONE);
		mTvAllComments.setVisibility(View.VISIBLE);
		for (int i = 0; i < mCommentAdapter.getCount(); i++) {
			mCommentsLayout.addView(mCommentAdapter.getView(i, null, mCommentsLayout));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.nonet_layout:
			loadContent();
			break;
		case R.id.tv_article_write_comment:
			// Recorded before the login check, so that if the token must be refreshed,
			// setVerifyLoginResult reopens the comment box.
			mPendingAction = "comment";
			if (checkLogin(false)) {
				showReplyCommentPopup(mArticleId, null, true);
			}
			break;
		case R.id.tv_article_comments:
		case R.id.tv_article_all_comments:
			Intent intent = new Intent(this, ArticleCommentActivity.class);
			intent.putExtra("id", mArticleId);
			intent.putExtra("title", mNewsInfo != null ? mNewsInfo.getTitle() : "");
			startActivity(intent);
			break;
		case R.id.ll_article_zan:
			// The reply comes back through the four-argument setVotesResult along with mTvZan,
			// which gets the increment.
			mDetailService.voteArticle(mArticleId, this, mTvZan, 1);
			break;
		case R.id.tv_article_favor:
			favorAction();
			break;
		case R.id.tv_article_share:
			String imageUrl = null;
			String summary = null;
			// Sharing needs NewsInfo; the thumbnail URL falls back to the original image URL. The
			// popup's extra listener runs the same favor action as the favor button.
			if (mNewsInfo != null) {
				imageUrl = mNewsInfo.getImagethumbUrl();
				if (TextUtils.isEmpty(imageUrl)) {
					imageUrl = mNewsInfo.getImageOriginalUrl();
				}
				summary = mNewsInfo.getSummary();
			} else {
				ToastUtils.showToast(this, "文章信息尚未加载");
				break;
			}
			mSharePopup = new SharePopup(this, mSkinPref, mNewsInfo, imageUrl, summary, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					favorAction();
				}
			});
			mSharePopup.show(mMain);
			break;
		default:
			break;
		}
	}

	/**
	 * 登录检查：未登录提示登录；token过期先换token(type 6/email "2")，换好后继续mPendingAction
	 * 
	 * @param favorLogin 收藏时未登录直接去登录页，登录完成后由isLoginSuccess继续收藏
	 * @return token有效时返回true
	 */
	private boolean checkLogin(boolean favorLogin) {
		// tokenTime is compared in seconds. A zero time or a null token counts as logged out, so
		// the method returns false without any request.
		long tokenTime = mSharePrefUtil.getTokenTime();
		if (tokenTime == 0 || mSharePrefUtil.getToken() == null) {
			if (favorLogin) {
				Intent intent = new Intent(this, LoginActivity.class);
				intent.putExtra("favor_unlogin", true);
				startActivity(intent);
			} else {
				DialogUtils.showLoginTipDialog(this);
			}
			return false;
		}
		// For example, a tokenTime of 1000 and a current time of 1001 s post a token refresh of
		// type 6 and return false. The reply reaches setVerifyLoginResult, which resumes
		// mPendingAction.
		if (System.currentTimeMillis() / 1000 > tokenTime) {
			new MutualWithService().dataPost(this, mSharePrefUtil.getUserName(), mSharePrefUtil.getLoginToken(),
					mArticleId, "2", null, mAppInfo, 6, "https://passport.newsportal.example/api2/accessToken",
					null, this);
			return false;
		}
		return true;
	}

	/**
	 * 收藏/取消收藏。离线时记入本地失败表，联网后由UpdateFailDaToService补发
	 */
	private void favorAction() {
		// When online, the request goes to the server. When offline but logged in, the toggle is
		// written straight to the fail tables and the UI updates at once.
		if (NetworkUtil.getInstance().isNetworkConnected(this)) {
			mPendingAction = "favor";
			if (checkLogin(true)) {
				doCollectArticle();
			}
		} else if (mSharePrefUtil.getToken() == null) {
			ToastUtils.showToast(this, "请先登录！");
		} else {
			// If the article counts as favored it queues a cancel, otherwise it queues a collect;
			// favorChanged then re-reads the same check for the button.
			if (DBManager.getInstance().isFavorNoCancelFavorFail(this, mArticleId)) {
				DBManager.getInstance().insert2CancelFarvorFailFroum(this, mArticleId);
				ToastUtils.showToast(this, "取消收藏");
			} else {
				DBManager.getInstance().insert2FarvorFailFroum(this, mArticleId);
				ToastUtils.showToast(this, "收藏成功");
			}
			favorChanged();
		}
	}

	/**
	 * 向服务器提交收藏(type 14)，结果回到setFavorServiceResult
	 */
	private void doCollectArticle() {
		// Recomputed for every request because favorResult reads it later to decide what the reply
		// means; favored articles send "cancelcollect".
		doCollect = !DBManager.getInstance().isFavorNoCancelFavorFail(this, mArticleId);
		if (doCollect) {
			CustomEventUtil.setCustomEvent(this, "Favorite", "from", "文章页");
		}
		new MutualWithService().dataPost(this, mArticleId, mSharePrefUtil.getToken(),
				doCollect ? "collect" : "cancelcollect", null, null, mAppInfo, 14,
				"https://news.newsportal.example/api/updateCollect", null, this);
	}

	private void favorResult(boolean served) {
		// The toast shows whether or not the server accepted. A rejected change goes into the
		// matching fail table instead, so the local state still flips.
		if (doCollect) {
			ToastUtils.showToast(this, "收藏成功");
			if (served) {
				DBManager.getInstance().insert2FarvorFroum(this, mArticleId);
			} else {
				DBManager.getInstance().insert2FarvorFailFroum(this, mArticleId);
			}
		} else {
			ToastUtils.showToast(this, "取消收藏");
			if (served) {
				DBManager.getInstance().deleFromFavorFroum(this, mArticleId);
			} else {
				DBManager.getInstance().insert2CancelFarvorFailFroum(this, mArticleId);
			}
		}
		favorChanged();
	}

	/**
	 * 收藏状态变了：更新按钮，通知我的收藏，并以结果码3返回
	 */
	private void favorChanged() {
		updateFavorView();
		sendBroadcast(new Intent("com.garvirel.android.news.favor_local_change"));
		// Stays set for the rest of the page's life, so the caller sees code 3 once any favor
		// change happened.
		setResult(3);
	}

	private void updateFavorView() {
		boolean favor = DBManager.getInstance().isFavorNoCancelFavorFail(this, mArticleId);
		mTvFavor.setText(favor ? "已收藏" : "收藏");
	}

	/**
	 * 收藏的服务返回(工作线程)
	 */
	public void setFavorServiceResult(String response) {
		// An empty or unparseable reply returns without posting, so neither favorResult nor any
		// toast follows.
		if (TextUtils.isEmpty(response)) {
			return;
		}
		JSONObject jsonObject = parseFirstObject(response);
		if (jsonObject == null) {
			return;
		}
		Message ms = Message.obtain();
		if (!jsonObject.isNull("success")) {
			ms.obj = "favorSuccess";
		} else {
			// The error is shown here directly; "favorError" then records the change in the fail
			// table through favorResult.
			Errors.ErrorsShow(this, jsonObject.optInt("errorno"));
			ms.obj = "favorError";
		}
		mHandler.sendMessage(ms);
	}

	/**
	 * 登录后(从收藏进入的登录)由WFLoginUI调用
	 */
	public void isLoginSuccess() {
		Message ms = Message.obtain();
		ms.obj = "loginSuccess";
		mHandler.sendMessage(ms);
	}

	/**
	 * 换token的返回(工作线程)。userName不为空是回复精彩评论(ArticleCommentRecAdapter)，
	 * 否则继续本页的收藏或写评论。
	 */
	public void setVerifyLoginResult(String response, String articleId, String userName) {
		if (TextUtils.isEmpty(response)
				|| !AnalysisVerifyLoginJson.getInstance(this).analysisVerifyLoginJson(response)) {
			return;
		}
		Message ms = Message.obtain();
		// A reply target, or any pending action other than "favor" (including null), opens the
		// comment box; only "favor" resumes the collect request.
		if (userName != null || !"favor".equals(mPendingAction)) {
			mSelectUserName = userName;
			ms.obj = "showReply";
		} else {
			ms.obj = "favor";
		}
		mHandler.sendMessage(ms);
	}

	/**
	 * 打开评论框；userName不为空时是回复该用户
	 */
	@Override
	public void showReplyCommentPopup(String id, String userName, boolean isArticleComment) {
		mSelectUserName = userName;
		mReplyPopup.show(mMain, userName);
	}

	/**
	 * 提交评论(type 10)，结果回到setResult(String)
	 */
	private void submitComment(String content) {
		// The flag is set before posting and cleared by setResult or setTimeOutUIVisible, so taps
		// in between are ignored.
		if (!isSubmitting) {
			isSubmitting = true;
			new MutualWithService().dataPost(this, mArticleId, content, mSharePrefUtil.getToken(), null, null,
					mAppInfo, 10, "https://news.portal.example/api/submitComment", null, this);
		}
	}

	/**
	 * 提交评论的服务返回(工作线程)
	 */
	public void setResult(String response) {
		if (TextUtils.isEmpty(response)) {
			return;
		}
		// Cleared before parsing, so even an unparseable reply allows the next submission.
		isSubmitting = false;
		JSONObject jsonObject = parseFirstObject(response);
		if (jsonObject == null) {
			return;
		}
		Message ms = Message.obtain();
		if (!jsonObject.isNull("success")) {
			ms.obj = "commentSuccess";
		} else {
			ms.obj = "error";
			ms.arg1 = jsonObject.optInt("errorno");
		}
		mHandler.sendMessage(ms);
	}

	/**
	 * 服务返回可能是对象或对象数组，取第一个对象
	 */
	private JSONObject parseFirstObject(String result) {
		try {
			// A leading "[" means an array and its first element is taken, e.g. [{"success":1}]
			// gives {"success":1}. An empty array or bad JSON throws, and the method returns null.
			if (result.trim().startsWith("[")) {
				return new JSONArray(result).getJSONObject(0);
			}
			return new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 文章点赞结果；失败的记入本地，以后重发
	 */
	@Override
	public void setVotesResult(String feedback, TextView zan, String commentId, String articleId) {
		// A non-null code other than "10402" is a server answer: "success" adds one, "10401" means
		// already voted, and any other code does nothing. Null or "10402" records the vote locally
		// once and still adds one.
		if (feedback != null && !"10402".equals(feedback)) {
			if ("success".equals(feedback)) {
				CustomEventUtil.setCustomEvent(this, "Vote", "from", "文章页");
				ToastUtils.showToast(this, getResources().getString(R.string.vote_success));
				addZan(zan);
			} else if ("10401".equals(feedback)) {
				ToastUtils.showToast(this, getResources().getString(R.string.vote_before));
			}
		} else if (DBManager.getInstance().isExitArticleVoteFail(this, articleId)) {
			ToastUtils.showToast(this, getResources().getString(R.string.vote_before));
		} else {
			ToastUtils.showToast(this, getResources().getString(R.string.vote_success));
			DBManager.getInstance().insert2VoteFailFroum(this, null, articleId);
			addZan(zan);
		}
	}

	private void addZan(TextView zan) {
		try {
			// For example, "12" becomes "13"; text that does not parse, such as an empty label,
			// becomes "1".
			zan.setText("" + (Integer.parseInt(zan.getText().toString().trim()) + 1));
		} catch (NumberFormatException e) {
			zan.setText("1");
		}
	}

	/**
	 * 评论点赞结果
	 */
	@Override
	public void setVotesResult(String feedback, String commentId, String articleId) {
		// Same code handling as the article vote, but no counter is updated because no view is
		// passed in.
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

	/**
	 * 正文页面脚本调用，在后台线程
	 */
	class ArticleJsInterface {
		@JavascriptInterface
		public void openImage(final String albumJson, final String imgId, final boolean isImgAlbum) {
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mOpenImgId = imgId;
					mIsImgAlbum = isImgAlbum;
					new ImgAlbumTask(ArticleDetailActivity.this).execute(albumJson);
				}
			});
		}
	}

	/**
	 * 图集解析完，打开看图界面
	 */
	@Override
	public void setImgAlbums(ArrayList<ImgAlbum> imgAlbums) {
		if (imgAlbums == null || imgAlbums.size() == 0) {
			return;
		}
		Intent intent = new Intent(this, ImagePagerActivity.class);
		intent.putExtra("imgAlbum", imgAlbums);
		// If the page passed no image id, the viewer opens at the first image in the album.
		intent.putExtra("key", mOpenImgId != null ? mOpenImgId : imgAlbums.get(0).getId());
		intent.putExtra("isImgAlbum", mIsImgAlbum);
		startActivity(intent);
	}

	/**
	 * 看图界面关闭时传回看过的图片id
	 */
	public void setOpenedAlbum(ArrayList<String> openedAlbum) {
		if (openedAlbum != null) {
			// Merges ids in order and skips any already recorded, so repeated viewer sessions add
			// no duplicates.
			for (String id : openedAlbum) {
				if (!mOpenedAlbum.contains(id)) {
					mOpenedAlbum.add(id);
				}
			}
		}
	}

	/**
	 * Returns null once the last registered page has been destroyed.
	 */
	public static ArticleDetailActivity getAct() {
		return articleDetailActivity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results are passed to the share popup only if a share has been opened on this page.
		if (mSharePopup != null) {
			mSharePopup.onActivityResult(requestCode, resultCode, data);
		}
	}

	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the skin, repaints every part and rebuilds both sections from the kept
			// data. The page script's setNightMode function is then called with true or false.
			mSkinPref = mSkinManager.getSkinType();
			mTitleBarFragment.setUInightMode(mSkinPref);
			setSkin();
			mReplyPopup.setSkinPref(mSkinPref);
			mCommentAdapter.setSkinPref(mSkinPref);
			loadData4DetailTopics(mTopicsInfos);
			loadData4DetailCommentRec(mCommentRecInfos);
			mWebView.setWebViewClient(WebViewClientTool.getInstance(ArticleDetailActivity.this).getWebViewClient(
					Build.VERSION.SDK_INT, mLoadingView, mSkinPref, ArticleDetailActivity.this,
					ArticleDetailActivity.this));
			mWebView.loadUrl("javascript:setNightMode(" + (mSkinPref == 1) + ")");
		}
	};

	/**
	 * 资源更新完，重新显示正文
	 */
	private BroadcastReceiver mReloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Does nothing before the body has loaded; otherwise showContent resets mPageLoaded,
			// so related reads and comments are fetched again.
			if (mContentInfo != null) {
				showContent();
			}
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
		// 从相关阅读打开的文章页关闭后，服务返回重新交给当前这一页
		articleDetailActivity = this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Popups are closed and receivers unregistered before the WebView is destroyed.
		mReplyPopup.dismiss();
		if (mSharePopup != null) {
			mSharePopup.dismiss();
		}
		unregisterReceiver(mNightModeReceiver);
		unregisterReceiver(mReloadReceiver);
		// Another article page that has since taken the static reference keeps it.
		if (articleDetailActivity == this) {
			articleDetailActivity = null;
		}
		mWebView.destroy();
		super.onDestroy();
	}
}
