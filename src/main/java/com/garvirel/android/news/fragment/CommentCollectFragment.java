/*
 * Shows one of two comment feeds in a pull-to-refresh list and lets the user reply to a comment
 * from a popup at the bottom of the screen. The "key" argument picks the feed: 0 for latest, 1 for
 * highlighted. Cached rows are shown first so the screen is not empty, then a network request is
 * started with this fragment as its callback. loadData4CommentCollect replaces the list on a
 * refresh and appends to it on load-more, and it tracks the page number. A reply goes out through
 * submitReplyComment, its result comes back through setResult and analysisJson, and mHandler
 * carries it to the UI. A broadcast receiver recolours the list and the popup between day and
 * night skins.
 */
package com.garvirel.android.news.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.commons.CustomListview.LJListView;
import com.garvirel.android.news.R;
import com.garvirel.android.news.activity.ArticleCommentActivity;
import com.garvirel.android.news.adapter.CommentCollectAdapter;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.service.NewsCallbackFragment;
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

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 评论汇的列表，由服务端获取，另外加入回复评论功能
 * 
 */
public class CommentCollectFragment extends NewsCallbackFragment implements
		LJListView.IXListViewListener, AdapterView.OnItemClickListener, View.OnClickListener {
	private LJListView mListView;
	/**
	 * Index of the last server page loaded. A refresh that brings data resets it to 0, and each
	 * non-empty load-more batch adds one, so the next request asks for page + 1.
	 */
	private int page;// 当前页
	/**
	 * True for a refresh and false for load-more. It is set before each request is built and
	 * handed to NewsHttpService along with it.
	 */
	private boolean mIsRefresh;
	private CommentCollectAdapter mAdapter;// 文章评论列表的适配器
	private RelativeLayout mMain;

	private View mNoWebView;
	private View mLoadingView;

	/**
	 * Feed selector read from the "key" argument. 0 picks the latest-comment cache and analytics
	 * label, and 1 picks the highlighted ones. It is also sent with replies and passed to the
	 * adapter.
	 */
	private int mTag;
	/**
	 * List the adapter shows. A refresh or a cache re-query replaces it, and load-more extends it
	 * in place. Item clicks read it at one less than the list position.
	 */
	private ArrayList<CommentRecInfo> mCommentRecInfos;

	// 评论界面的popupwindow
	private PopupWindow mReplyPopupWindow;
	private InputMethodManager mImm;
	private EditText mETReply;
	private View mReplyConvertView;
	private RelativeLayout mCommentRela;

	/**
	 * Root view kept across onCreateView calls, so the views, the popup and the receiver are built
	 * only once per instance.
	 */
	private View inflate;
	private Handler mHandler;

	// 用户选中的文章id
	private String mSelectArticleId;

	/**
	 * Together with mSelectArticleId, this holds the comment being replied to, so the popup can be
	 * reopened with the same target after a login result.
	 */
	private String mSelectUserName;

	private int mSkinPref;
	private SkinSettingManager mSkinManager;
	
	

	/**
	 * Reads the skin type again on each broadcast and recolours the list, the loading and
	 * no-network views and the reply popup. Skin types other than 0 and 1 leave the colours alone
	 * but still reach the adapter step below.
	 */
	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mSkinPref = mSkinManager.getSkinType();
			switch (mSkinPref) {
			case 0:// day
				mListView.setBackgroundResource(android.R.color.white);
				mLoadingView.setBackgroundResource(android.R.color.white);
				mNoWebView.setBackgroundResource(android.R.color.white);

				mCommentRela.setBackgroundResource(R.color.comment_article_bg_color);
				mETReply.setBackgroundResource(R.drawable.reply_comment_edittext_rectangle);
				mETReply.setTextColor(getResources().getColor(
						android.R.color.black));

				break;

			case 1:// night
				// 夜间模式
				mListView.setBackgroundResource(R.color.listview_bg_ng);
				mLoadingView.setBackgroundResource(R.color.listview_bg_ng);
				mNoWebView.setBackgroundResource(R.color.listview_bg_ng);

				mCommentRela.setBackgroundResource(R.color.comment_article_bg_color_ng);
				mETReply.setBackgroundResource(R.drawable.reply_comment_edittext_rectangle_ng);
				mETReply.setTextColor(getResources().getColor(
						android.R.color.white));
				break;
			default:
				break;
			}
			// 切换显示模式（日间or夜间），主要是设置adapter，内部的item模式不同
			if (mAdapter != null) {
				mAdapter.setSkinPref(mSkinPref);
				mAdapter.notifyDataSetChanged();
			} else {
				// When no data has created an adapter yet, one is made here over the current list
				// so that it starts with the new skin.
				mAdapter = new CommentCollectAdapter(mCommentRecInfos,
						getActivity(), mSkinPref, CommentCollectFragment.this,
						mTag);
				mListView.setAdapter(mAdapter);
			}
		}
	};

	/**
	 * Self reference, set in onCreateView and returned by getAct.
	 */
	private CommentCollectFragment commentCollectFragment;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the stored skin type and writes it back with 1 as the second argument, before any
		// view is built.
		mSkinManager = new SkinSettingManager(getActivity());
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);

		commentCollectFragment = this;
		mImm = (InputMethodManager) getActivity().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Handles results that arrive through setResult and setVerifyLoginResult. "success" logs a
		// reply event labelled by feed, shows a toast, closes the popup and refreshes the list.
		// "setVerifyLoginsuccess" reopens the popup for the saved target. Other strings are
		// ignored.
		mHandler = new Handler() {
			private String from;

			@Override
			public void handleMessage(Message msg) {
				String result = (String) msg.obj;
				if (result.equals("success")) {
					if (mTag == 0) {
						from = "最新评论_回复";
					} else {
						from = "精彩评论_回复";
					}
					CustomEventUtil.setCustomEvent(getActivity(), "Comment",
							"from", from);

					ToastUtils.showToast(getActivity(), "评论成功");
					if (mReplyPopupWindow.isShowing()) {
						mReplyPopupWindow.dismiss();
					}
					// 发表成功后，评论汇刷新处理
					onRefresh();
				} else if (result.equals("setVerifyLoginsuccess")) { // 登陆成功后
					showReplyCommentPopup(mSelectArticleId, mSelectUserName,
							false);
				}
			}
		};
		// On a repeat call the kept view is removed from its old parent so it can be attached
		// again, and all setup is skipped.
		if (inflate != null) {
			ViewGroup parent = (ViewGroup) inflate.getParent();
			if (parent != null) {
				parent.removeView(inflate);
			}
		} else {
			inflate = inflater.inflate(R.layout.fragment_news, null);
			// The "key" argument must be present and an Integer, because it is unboxed straight
			// into mTag.
			mTag = (Integer) getArguments().get("key");
			// initUI must come first because initData shows the loading view found there. The
			// popup is built next, and the receiver is registered last because it touches views
			// from both.
			initUI();
			initData();
			initReplyCommentPopup();
			// Registered once per instance here and unregistered in onDestroy.
			IntentFilter nightModeFilter = new IntentFilter("com.garvirel.android.news.night.mode.switch");
			getActivity().registerReceiver(mNightModeReceiver, nightModeFilter);
		}

		return inflate;
	}

	/**
	 * 初始化回复界面
	 */
	private void initReplyCommentPopup() {
		// 加载回复界面
		mReplyConvertView = getActivity().getLayoutInflater().inflate(
				R.layout.reply_comment_popup, null);
		// The back button, the back area and the empty area all close the popup through onClick,
		// and the send button submits the reply.
		RelativeLayout mBackRela = (RelativeLayout) mReplyConvertView
				.findViewById(R.id.reply_comment_back_layout);
		mCommentRela = (RelativeLayout) mReplyConvertView
				.findViewById(R.id.reply_comment_layout);
		ImageButton mBackBtn = (ImageButton) mReplyConvertView
				.findViewById(R.id.reply_comment_btn_back);
		TextView mEmpty = (TextView) mReplyConvertView
				.findViewById(R.id.reply_comment_emptyView);

		mETReply = (EditText) mReplyConvertView
				.findViewById(R.id.et_reply_comment);// 编辑框
		Button mBtnSent = (Button) mReplyConvertView
				.findViewById(R.id.btn_reply_comment);
		mBackBtn.setOnClickListener(this);
		mBackRela.setOnClickListener(this);
		mBtnSent.setOnClickListener(this);
		mEmpty.setOnClickListener(this);
		// The popup fills the width and wraps its height. ADJUST_RESIZE lets it resize when the
		// soft keyboard opens.
		mReplyPopupWindow = new PopupWindow(mReplyConvertView,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		mReplyPopupWindow.setTouchable(true);
		mReplyPopupWindow.setFocusable(true); // 获取焦点
		// 设置点击控件外可以关闭窗口
		mReplyPopupWindow.setOutsideTouchable(true);
		mReplyPopupWindow.setAnimationStyle(R.style.AnimBottom);
		// 设置背景后，点击空白处和返回键可以使popupwindow消失
		mReplyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mReplyPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// The menu key closes the popup. Returning false lets the key still reach other handlers.
		mETReply.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_MENU) { // 菜单键
					if (mReplyPopupWindow.isShowing()) {
						mReplyPopupWindow.dismiss();
					}
				}
				return false;
			}
		});
	}

	/**
	 * 虚拟键盘自动弹出
	 * 
	 * @param handler
	 * @param delayMillis
	 */
	private void openKeyboard(Handler handler, int delayMillis) {
		// toggleSoftInput flips the keyboard's current state, so it opens the keyboard only when
		// the keyboard is hidden at the moment the delayed task runs.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				mImm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, delayMillis);
	}

	/**
	 * Find View ,SetListener
	 */
	private void initUI() {
		mMain = (RelativeLayout) inflate.findViewById(R.id.news_fragment);
		mListView = (LJListView) inflate.findViewById(R.id.list_news);
		mListView.setDividerHeight(0);
		mListView.setOnItemClickListener(this);
		mLoadingView = inflate.findViewById(R.id.loading_layout);
		mNoWebView = inflate.findViewById(R.id.nonet_layout);
		// 加载中拦截所有触摸事件
		mLoadingView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consuming every touch keeps taps from reaching the list underneath while loading
				// is shown.
				return true;
			}
		});

		mNoWebView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the no-network view retries: it shows the loading view again and reruns
				// initData, which re-reads the cache and refreshes.
				mLoadingView.setVisibility(View.VISIBLE);
				mNoWebView.setVisibility(View.GONE);
				initData();
			}
		});

		// Pull-down goes to onRefresh and pull-up goes to onLoadMore. The scroll listener can also
		// start a load-more when the list stops at its end.
		mListView.setPullRefreshEnable(true);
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

		// 为了防止切换到本界面时显示“暂无网络”，先从数据库中查询数据，在最后一个请求网络刷新读取最新的数据
		switch (mTag) {
		case 0:// 最新评论
			mCommentRecInfos = DBManager.getInstance()
					.queryFromNewCommentCache(getActivity(), 10);
			break;
		case 1:// 精彩评论

			mCommentRecInfos = DBManager.getInstance()
					.queryFromWonderfulCommentCache(getActivity(), 10);
			break;
		}

		// Cached rows are shown at once as a refresh, which also creates the adapter. An empty
		// cache leaves the loading view up until the network answers.
		if (mCommentRecInfos.size() != 0) {
			mIsRefresh = true;
			loadData4CommentCollect(mCommentRecInfos, mIsRefresh);
		}

		onRefresh(); // 默认从网络上读取评论数据
	}

	/**
	 * 菜单、返回键响应
	 */
	public void onKeyDown(int keyCode, KeyEvent event) {
		// Hides the keyboard if the input manager is active, then closes the popup. It does not
		// check which key was pressed.
		Log.e("onKeyDown", "keyCode " + KeyEvent.KEYCODE_BACK);
		if (mImm.isActive()) {
			mImm.hideSoftInputFromWindow(mETReply.getApplicationWindowToken(),
					0);
		}
		if (mReplyPopupWindow.isShowing()) {
			mReplyPopupWindow.dismiss();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onRefresh() {
		// Always asks for page 0 and passes this fragment to receive the result.
		mIsRefresh = true;
		new NewsHttpService(getActivity(), mTag, mIsRefresh)
				.getCommentCollectInfo(0, this, null);
	}

	/**
	 * 滑动到底部
	 */
	@Override
	public void onLoadMore() {
		// Online, it requests page + 1, and page itself only advances once the batch arrives.
		// Offline, it re-reads the cache with a limit ten larger than the current count, e.g. 20
		// rows shown asks for 30, and swaps in the whole list.
		mIsRefresh = false;
		if (NetworkUtil.getInstance().isNetworkConnected(getActivity())) {
			Log.e("onLoadMore", "currenPage===" + page);

			NewsHttpService mHttpService = new NewsHttpService(getActivity(),
					mTag, mIsRefresh);
			mHttpService.getCommentCollectInfo(page + 1, this, null);
		} else {//本地分页
			switch (mTag) {
			case 0:// 最新评论
				mCommentRecInfos = DBManager.getInstance()
						.queryFromNewCommentCache(getActivity(),
								mCommentRecInfos.size() + 10);
				break;
			case 1:// 精彩评论
				mCommentRecInfos = DBManager.getInstance()
						.queryFromWonderfulCommentCache(getActivity(),
								mCommentRecInfos.size() + 10);
				break;
			}

			// An empty result keeps the current rows, and onLoad still stops the footer animation.
			if (mCommentRecInfos.size() > 0) {
				mAdapter.setCommentCollectInfos(mCommentRecInfos);
				mAdapter.notifyDataSetChanged();
			}
			onLoad();
		}
	}

	/**
	 * 刷新处理
	 */
	private void onLoad() {
		// Ends every loading indicator: it hides the loading view, stops the refresh and load-more
		// animations and stamps the refresh time.
		mLoadingView.setVisibility(View.GONE);
		mListView.stopRefresh();
		mListView.stopLoadMore();
		mListView.setRefreshTime(getTime());
	}

	private String getTime() {
		// Two-digit month and day followed by 24-hour time, shown as the list's last refresh time.
		SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
				Locale.CHINA);
		return format.format(new Date());
	}

	/**
	 * 暂无网络UI显示
	 */
	@Override
	public void setNoWebUIVisible() {
		// After 100 ms, swaps the loading view for the no-network view, posted on a new Handler
		// tied to the calling thread's looper.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				mLoadingView.setVisibility(View.GONE);
				mNoWebView.setVisibility(View.VISIBLE);
			}
		}, 100);
	}

	/**
	 * 文章评论列表的单击监听
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		CustomEventUtil.setCustomEvent(getActivity(), "ArticleSource", "from",
				"评论汇");
		// Subtracting one maps the list position to an index in mCommentRecInfos. The tapped
		// comment's article id and title open that article's comment screen.
		CommentRecInfo commentRecInfo = mCommentRecInfos.get(position - 1);
		Intent intent = new Intent(getActivity(), ArticleCommentActivity.class);
		intent.putExtra("id", commentRecInfo.articleId);
		intent.putExtra("title", commentRecInfo.article);
		startActivity(intent);
	}

	/**
	 * 给列表添加数据并刷新UI
	 * 
	 * @param commentRecInfos
	 * @param isRefresh
	 */
	@Override
	public void loadData4CommentCollect(ArrayList<CommentRecInfo> commentRecInfos,
			boolean isRefresh) {
		if (isRefresh) {
			// 暂无数据判断; an empty refresh keeps the comments already shown.
			if (commentRecInfos.size() != 0) {
				// A refresh with rows replaces the list outright instead of merging it.
				mCommentRecInfos = commentRecInfos;
				page = 0;// 记录当前页面
			} else if (mCommentRecInfos.size() == 0) {
				// No new rows and nothing already shown means the no-network view appears. The
				// early return skips both the pull-load toggle and onLoad.
				setNoWebUIVisible();
				return;
			}

			if (mAdapter == null) {
				mAdapter = new CommentCollectAdapter(mCommentRecInfos,
						getActivity(), mSkinPref, this, mTag);
				mListView.setAdapter(mAdapter);
			} else {
				mAdapter.setCommentCollectInfos(mCommentRecInfos);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			if (commentRecInfos.size() != 0) {
				// For example, page 0 becomes 1 when the first load-more batch arrives, so the
				// next onLoadMore asks for page 2. The batch size is also passed to the list
				// through setCount.
				page++;
				mCommentRecInfos.addAll(commentRecInfos);
				mAdapter.setCommentCollectInfos(mCommentRecInfos);
				mListView.setCount("" + commentRecInfos.size());
				mAdapter.notifyDataSetChanged();
			}
		}
		// A batch of fewer than 10 means the server has no more pages, so pull-to-load is turned
		// off, but only when online; offline, paging comes from the local cache and stays enabled.
		// A full batch turns it on again.
		if (commentRecInfos.size() < 10) {
			if (NetworkUtil.getInstance().isNetworkConnected(getActivity())) {
				mListView.setPullLoadEnable(false, "");
			}
		} else {
			mListView.setPullLoadEnable(true, "");
		}
		onLoad();
	}

	/**
	 * 评论汇中的回复按钮监听
	 * 
	 * @param articleId
	 * @param username
	 */
	@Override
	public void showReplyCommentPopup(String articleId, String username,
			boolean isArticleComment) {
		// Saves the reply target and toggles the popup, so calling this while the popup is open
		// closes it instead.
		this.mSelectArticleId = articleId;
		mSelectUserName = username;

		getPopupWindowInstance();
	}

	/**
	 * 显示或关闭回复弹窗
	 */
	private void getPopupWindowInstance() {
		if (mReplyPopupWindow.isShowing()) {
			mReplyPopupWindow.dismiss();
		} else {
			// Anchored at the bottom of the fragment's root. The keyboard toggle is posted 10 ms
			// later.
			mReplyPopupWindow.showAtLocation(mMain, Gravity.BOTTOM,
					0, 0);
			openKeyboard(new Handler(), 10);

			// Prefills "@name " and moves the cursor to the end, so what the user types follows
			// the mention.
			mETReply.setText("@" + mSelectUserName + " ");
			Editable text = mETReply.getText(); // 获取Edittext中的内容
			if (text instanceof Spannable) {
				Spannable spanText = (Spannable) text;
				Selection.setSelection(spanText, text.length()); // 设置的光标的位置在它的末尾
			}
		}
	}

	/**
	 * 评论汇回复界面的单击监听
	 */
	@Override
	public void onClick(View v) {
		// Handles clicks from the popup's four views. A blank or whitespace-only reply only shows
		// a prompt.
		switch (v.getId()) {
		case R.id.reply_comment_back_layout:
		case R.id.reply_comment_btn_back: // 回退
			if (mReplyPopupWindow.isShowing()) {
				mReplyPopupWindow.dismiss();
			}
			break;
		case R.id.btn_reply_comment: // 回复评论
			if (mETReply.getText().toString().trim().length() > 0) {
				submitReplyComment();
			} else {
				ToastUtils.showToast(getActivity(), "请输入评论内容");
			}
			break;

		case R.id.reply_comment_emptyView: // popupwindow空白部分点击处理
			if (mReplyPopupWindow.isShowing()) {
				mReplyPopupWindow.dismiss();
			}
			break;
		}
	}

	/**
	 * 评论登录
	 * 
	 * @param mBackResult
	 */
	public void setVerifyLoginResult(String mBackResult,
			String mSelectArticleId, String mSelectUserName) {
		// A null or empty login reply returns before the target is stored. On success, the target
		// is saved and mHandler reopens the popup.
		if (mBackResult == null || mBackResult.equals("")) {
			return;
		}
		boolean isLoginSuccess = AnalysisVerifyLoginJson.getInstance(
				getActivity()).analysisVerifyLoginJson(mBackResult);

		this.mSelectArticleId = mSelectArticleId;
		this.mSelectUserName = mSelectUserName;
		if (isLoginSuccess) {
			Message msg = Message.obtain();
			msg.obj = "setVerifyLoginsuccess";
			mHandler.sendMessage(msg);
		}
	}


	/**
	 * Static, so it is shared by every instance. It blocks a second submit until setResult clears
	 * it; if setResult is never called, every later submit is ignored.
	 */
	private static boolean isSubmitting;

	/**
	 * 提交评论、回复
	 */
	private void submitReplyComment() {
		if (!isSubmitting) {
			// The post carries the article id, the trimmed text, the stored token, the feed tag as
			// a string, the app info and the fixed code 7. This fragment is passed to receive the
			// answer through setResult.
			String mAppInfo = AppInfo.getInstance().AppInfoSearch(getActivity());
			String token = SharePrefUtil.getInstance(getActivity()).getToken();
			String replyContent = mETReply.getText().toString().trim();
			isSubmitting = true;
			new MutualWithService().dataPost(getActivity(), mSelectArticleId,
					replyContent, token, mTag + "", null, mAppInfo,
					7, "https://news.portal.example/api/submitComment", null, this);
		}

	}

	/**
	 * Returns the self reference, which is null until the first onCreateView.
	 */
	public CommentCollectFragment getAct() {
		if (commentCollectFragment != null) {
			return commentCollectFragment;
		}
		return null;
	}

	/**
	 * 评论结果
	 */
	public void setResult(String mBackResult) {
		// The guard is cleared before the reply is checked and parsed, so another reply can be sent
		// even when this one failed or came back empty.
		isSubmitting = false;
		if (mBackResult == null || mBackResult.equals("")) {
			return;
		}
		// Only a non-empty reply reaches the parser.
		analysisJson(mBackResult);

	}

	/**
	 * Expects a JSON array. Each object with a non-null "success" key posts "success" to mHandler,
	 * so [{"success":1}] triggers one toast and refresh. Any other object has its "errorno" passed
	 * to Errors.ErrorsShow. A missing errorno or non-array input throws JSONException, which ends
	 * the loop and is only printed.
	 */
	private void analysisJson(String mBackResult) {
		try {
			JSONArray array = new JSONArray(mBackResult);

			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);

				boolean isResultSuccess = false;
				if (!jsonObject.isNull("success")) {// 成功
					isResultSuccess = true;
				}
				Log.e("CommentCollectFragment", "isResultSuccess "
						+ isResultSuccess);
				if (isResultSuccess) {
					Message msg = Message.obtain();
					msg.obj = "success";
					mHandler.sendMessage(msg);
				} else {
					int error = jsonObject.getInt("errorno");
					Errors.ErrorsShow(getActivity(), error);
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 评论投票
	 */
	@Override
	public void setVotesResult(String feedback, String commentId,
			String articleId) {
		// A null feedback or code 10402 is recorded locally. The first time for a comment it is
		// stored in the vote-fail table and shown as a success, and later times show "voted
		// before". "success" shows success, 10401 shows "voted before", and any other value shows
		// nothing.
		if (feedback == null || "10402".equals(feedback)) {
			boolean exitCommentVoteFail = DBManager.getInstance()
					.isExitCommentVoteFail(getActivity(), commentId);
			if (!exitCommentVoteFail) {
				DBManager.getInstance().insert2VoteFailFroum(getActivity(),
						commentId, articleId);

				ToastUtils.showToast(getActivity(),
						getResources().getString(R.string.vote_success));
			} else {
				ToastUtils.showToast(getActivity(),
						getResources().getString(R.string.vote_before));
			}
		} else if ("success".equals(feedback)) {
			ToastUtils.showToast(getActivity(),
					getActivity().getResources().getString(R.string.vote_success));
		} else if ("10401".equals(feedback)) {// 已投票
			ToastUtils.showToast(getActivity(),
					getResources().getString(R.string.vote_before));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onDestroy() {
		// Matches the single registration made on the first onCreateView, while the activity is
		// still attached.
		getActivity().unregisterReceiver(mNightModeReceiver);
		super.onDestroy();
	}

	/**
	 * Sets the adapter's busy flag only during a fling, clears it in the other states and redraws.
	 * When scrolling stops with the last row visible, load-more starts: with 20 rows, a last
	 * visible position of 19 or more triggers it. mAdapter must exist before any scroll event.
	 */
	AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
		// 滑动状态变化的监听
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// 快速滚动时标记为忙碌，其余状态下恢复
			switch (scrollState) {
			case SCROLL_STATE_IDLE:
				// 滚动停止
				mAdapter.setFlagBusy(false);
				if (view.getLastVisiblePosition() >= mAdapter.getCount() - 1) {
					mListView.startLoadMore();
				}
				break;
			case SCROLL_STATE_TOUCH_SCROLL:
				// 用户手指在屏幕上拖动滚动
				mAdapter.setFlagBusy(false);
				break;

			case SCROLL_STATE_FLING:
				// 用户手指离开屏幕,继续快速滚动
				mAdapter.setFlagBusy(true);
				break;
			}
			mAdapter.notifyDataSetChanged();
		}

		// 滑动状态下的监听，这里的参数没有使用。
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
		}
	};

	@Override
	public void onResume() {
		// The page-start event here is paired with the page-end in onPause under the same page
		// name.
		super.onResume();
		// 友盟首页
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause() {
		super.onPause();
		// 发送PageEnd数据
		MobclickAgent.onPageEnd("MainScreen");
	}
}
