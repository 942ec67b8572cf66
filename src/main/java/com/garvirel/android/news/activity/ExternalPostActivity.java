/*
 * Shows a web page in a WebView, taking its address from the launching intent's "url" extra, with
 * a title bar, a load progress bar, a scroll-to-top button and a bottom popup that can reload the
 * page, open it in another app, or close. initUI must run before initPopupWindow, because
 * initWebView (called from initUI) assigns mWebView and mSettings, which the popup setup then
 * configures. mTempUrl follows each address the activity asks the WebView to load, and it feeds
 * both the visited-address list and the open-in-browser action. A download request only opens a
 * dialog, and the shared uri field carries its address to the confirm listener.
 */
package com.garvirel.android.news.activity;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.DownloadListener;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.tool.CustomDialog;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.LinkedList;
import java.util.List;

@SuppressLint("SetJavaScriptEnabled")
public class ExternalPostActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private ImageButton mBtnBack;
	private TextView mTitle;
	private Button mAdsMore;
	private WebView mWebView;
	private ProgressBar mProgressBar;
	private ImageButton mBtnGotoTop;
	/**
	 * Address of the latest load request, set by initWebView, shouldOverrideUrlLoading and
	 * getNewIntent; the open-in-browser action may overwrite it with the rewritten wiki address,
	 * and later comparisons then see that form.
	 */
	private String mTempUrl;
	/**
	 * True when the launching intent had "notify" set to true; leaving by the back button or back
	 * key then also starts MainActivity.
	 */
	private boolean isNotify;
	private PopupWindow mPopupWindow;
	private View mMain;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;
	/**
	 * Settings object of mWebView, assigned in initWebView and written again in initPopupWindow,
	 * so it must be set before that method runs.
	 */
	private WebSettings mSettings;

	// 记录已加载的网址
	private List<String> htmlUrls = new LinkedList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_external_post);
		PushAgent.getInstance(this).onAppStart();
		// Order matters: initPopupWindow dereferences mWebView and mSettings, which are still null
		// until initUI has run initWebView.
		initUI();
		initPopupWindow();
	}

	@SuppressLint("NewApi")
	private void initPopupWindow() {
		View popView = this.getLayoutInflater().inflate(
				R.layout.external_post_popup, null);
		mPopupWindow = new PopupWindow(popView, LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, false);
		LinearLayout updateLayout = (LinearLayout) popView
				.findViewById(R.id.updateLayout);
		LinearLayout openLayout = (LinearLayout) popView
				.findViewById(R.id.openLayout);
		LinearLayout cancelLayout = (LinearLayout) popView
				.findViewById(R.id.cancelLayout);
		TextView tvUpdate = (TextView) popView.findViewById(R.id.tv_update);
		TextView tvOpen = (TextView) popView.findViewById(R.id.tv_open);
		TextView tvCancel = (TextView) popView.findViewById(R.id.tv_cancel);
		TextView tvEmptyView = (TextView) popView
				.findViewById(R.id.external_post_emptyView);
		// Both the rows and their labels, plus the empty area, route to onClick, so a tap anywhere
		// on a row triggers its action.
		updateLayout.setOnClickListener(this);
		openLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		tvUpdate.setOnClickListener(this);
		tvOpen.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		tvEmptyView.setOnClickListener(this);

		mSettings.setDomStorageEnabled(true);

		mWebView.setDownloadListener(new MyDownloadStart());
		mSettings.setSupportZoom(true);
		mSettings.setBuiltInZoomControls(true);
		// API 11及以上隐藏缩放按钮
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			mSettings.setDisplayZoomControls(false);
		}
		// Together with overview mode, the page is laid out at its own viewport width and then
		// zoomed out to fit the screen.
		mSettings.setUseWideViewPort(true);
		mSettings.setLoadWithOverviewMode(true);

		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		// A background drawable together with focusable and outside-touchable lets a tap outside
		// the popup, or the back key, dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
	}

	private void initUI() {
		mMain = this.findViewById(R.id.main);
		mTitle = (TextView) this.findViewById(R.id.external_post_title);
		mAdsMore = (Button) this.findViewById(R.id.external_post_open);
		mTitle.setText("");
		mTitle.setTextSize(18);
		mBtnBack = (ImageButton) this.findViewById(R.id.external_post_btn);
		mProgressBar = (ProgressBar) this.findViewById(R.id.progressBar);
		mBtnGotoTop = (ImageButton) findViewById(R.id.btn_gotop);
		mBtnBack.setOnClickListener(this);
		mAdsMore.setOnClickListener(this);
		mBtnGotoTop.setOnClickListener(this);
		initWebView();
	}

	/**
	 * Address of the most recent download request, written by MyDownloadStart and read by okLis on
	 * confirm, so a newer request replaces an unconfirmed earlier one.
	 */
	private Uri uri;

	private DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			dialog.dismiss();
		}
	};

	private DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(final DialogInterface dialog, int which) {
			dialog.dismiss();

		}
	};

	class MyDownloadStart implements DownloadListener {

		@Override
		public void onDownloadStart(String url, String userAgent,
				String contentDisposition, String mimetype, long contentLength) {
			uri = Uri.parse(url);
			String message = url.substring(url.lastIndexOf("/") + 1);
			showDownloadDialog(message);

		}

	}

	private void showDownloadDialog(String message) {
		CustomDialog dialog = new CustomDialog.Builder(this)
				.setTitle(R.string.downloadhints)
				.setMessage("名称：" + message)
				.setPositiveButton(R.string.history_dialog_sure, okLis)
				.setNegativeButton(R.string.history_dialog_ignore, cancelLis)
				.create();
		// Only the two buttons close the dialog; a tap outside it does nothing.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * 初始化WebView
	 */
	private void initWebView() {
		mWebView = (WebView) findViewById(R.id.external_webview);
		mSettings = mWebView.getSettings();
		mWebView.requestFocus();
		mSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		mSettings.setJavaScriptEnabled(true); // 支持JavaScript
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Any certificate error cancels the load, so such pages are not shown.
				handler.cancel(); // Android默认的处理方式
			}

			@Override
			public boolean shouldOverrideUrlLoading(final WebView view,
					final String url) {

				// Links are loaded in this same WebView instead of an external app, and the
				// address is recorded first so onPageFinished stores it; returning true marks the
				// navigation as handled here.
				mTempUrl = url;
				mWebView.loadUrl(url);

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				mProgressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				// Stores mTempUrl, not the url argument, so after a redirect the requested address
				// is the one recorded.
				addHtml(mTempUrl);
				super.onPageFinished(view, url);
			}

			/**
			 * 增加网络异常处理回调方法
			 */
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Hides the bar on an error, since progress may never reach the maximum that would
				// hide it otherwise.
				mProgressBar.setVisibility(View.GONE);
			}
		});

		mWebView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				mTitle.setText(title);
			}

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				mProgressBar.setProgress(newProgress);
				// The bar hides only when progress reaches getMax(); smaller values leave it
				// visible.
				if (mProgressBar.getProgress() == mProgressBar.getMax()) {
					mProgressBar.setVisibility(View.GONE);
				}
			}

		});
		// 获得网址
		Intent intent = this.getIntent();
		String url = intent.getStringExtra("url");
		// Defaults to false when the extra is absent.
		isNotify = intent.getBooleanExtra("notify", false);
		mTempUrl = url;
		mWebView.loadUrl(url);
	}

	@Override
	protected void onDestroy() {
		exitHtml();
		// destroy之前先把从webview移除。
		mWebView.removeAllViews();
		mWebView.destroy();
		super.onDestroy();
	}

	/**
	 * 显示PopupWindow方法
	 * 
	 * @param v
	 */
	public void showPop(View v) {
		// Always anchored to the bottom of mMain; the v argument does not affect placement.
		mPopupWindow.showAtLocation(mMain, Gravity.BOTTOM, 0, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.external_post_btn:
			// A launch from a notification also opens MainActivity before this activity finishes.
			if (isNotify) {
				Intent intent = new Intent(this, MainActivity.class);
				startActivity(intent);
			}

			finish();
			break;
		case R.id.external_post_open:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			} else {
				showPop(v);
			}
			break;
		case R.id.btn_gotop:
			mWebView.scrollTo(0, 0);
			break;
		case R.id.updateLayout:
		case R.id.tv_update:
			Log.e("", "tv_update");
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			// Reload runs initWebView again, which loads the url from the current intent rather
			// than mTempUrl and installs fresh clients.
			initWebView();
			break;
		case R.id.openLayout:
		case R.id.tv_open:
			Log.e("", "tv_open");
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			// Addresses containing "garvirel-wiki2" are rewritten to the wiki path using everything
			// after the first "key="; without "key=" the address is opened unchanged.
			if (mTempUrl.contains("garvirel-wiki2")) {
				String[] parts = mTempUrl.split("key=");
				if (parts.length > 1) {
					mTempUrl = "http://wiki.newsapp.example/wiki/" + parts[1];
				}
			}
			Uri contentUrl = Uri.parse(mTempUrl);
			intent.setData(contentUrl);
			startActivity(intent);
			break;
		case R.id.cancelLayout:
		case R.id.tv_cancel:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		case R.id.external_post_emptyView:
			if (mPopupWindow.isShowing()) {
				mPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 添加HTML *
	 */
	private void addHtml(String url) {
		// Null is skipped and a repeated address is kept once, so the list holds distinct
		// addresses in first-visit order.
		if (url != null && !htmlUrls.contains(url)) {
			htmlUrls.add(url);
		}
	}

	/**
	 * 删除HTML *
	 */
	private void delHtml(String url) {
		if (htmlUrls.contains(url)) {
			htmlUrls.remove(url);
			System.out.println("Delete!");
		}
	}

	private void exitHtml() {
		htmlUrls.clear();
	}

	@Override
	public void onBackPressed() {
		// super finishes the activity first; MainActivity is started afterwards when launched from
		// a notification.
		super.onBackPressed();
		if (isNotify) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		Log.e("onNewIntent", "onNewIntent");
		// setIntent must come first, so that getNewIntent reads the new extras through getIntent.
		setIntent(intent);
		getNewIntent();
		super.onNewIntent(intent);
	}

	private void getNewIntent() {
		Intent intent = this.getIntent();
		String url = intent.getStringExtra("url");
		// Loads only when the new intent has a url that differs from mTempUrl; repeating the
		// current address leaves the page as it is.
		if (url != null && !mTempUrl.equals(url)) {
			mTempUrl = url;
			mWebView.loadUrl(url);
		}
	}

}
