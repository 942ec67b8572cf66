/*
 * Shows the privacy policy in a WebView styled for the current skin and passes the app's version
 * into that page. onCreate applies the skin, reports app start to the push agent and builds the
 * UI. initUI titles the bar fragment, enables JavaScript, picks the background by skin and loads
 * the page. When a page finishes, the client calls the page's setVersion function with the version
 * name and code read from PackageManager; any SSL error cancels the load.
 */
package com.garvirel.android.news.activity;

import android.annotation.SuppressLint;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garvirel.android.news.R;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

@SuppressLint("SetJavaScriptEnabled")
public class PrivacyActivity extends SwipeBackActivity {
	private WebSettings mWebSettings;
	private WebView mWebView;
	/**
	 * Stays 0, and versionName stays null, if the package lookup fails; the script call then
	 * receives 'null' and '0'.
	 */
	private int versionCode;// 版本号
	private String versionName;// 版本名称

	private SkinSettingManager mSkinManager;
	private int mSkinPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_about_us);
		PushAgent.getInstance(this).onAppStart();
		initUI();
	}

	private void initUI() {
		TitleBarFragment fragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.aboutus_fragment1);
		fragment.setTitle("隐私政策-资讯客户端");
		mWebView = (WebView) findViewById(R.id.about_webView);
		mWebSettings = mWebView.getSettings();
		mWebSettings.setJavaScriptEnabled(true);
		// Only skin values 0 and 1 are handled; any other value leaves the default background and
		// loads nothing.
		switch (mSkinPref) {
		case 0:
			mWebView.setBackgroundColor(getResources().getColor(R.color.favor_background));
			mWebView.loadUrl("http://www.newsapp.example/privacy");
			break;
		case 1:
			mWebView.setBackgroundColor(getResources().getColor(R.color.post_menu_bg_night));
			mWebView.loadUrl("http://www.newsapp.example/privacy");
			break;
		}

		try {
			PackageManager pm = getPackageManager();
			PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
			versionCode = info.versionCode;
			versionName = info.versionName;
		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
		}

		WebViewClient webViewClient = new WebViewClient() {
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Cancels the load on any certificate problem instead of proceeding.
				handler.cancel();
			}

			public void onPageFinished(WebView view, String url) {
				// Both values are quoted as string arguments, e.g. name 2.1 and code 30 give
				// setVersion('2.1','30'); this runs after every finished page load.
				mWebView.loadUrl("javascript:setVersion('" + versionName + "','" + versionCode + "')");
				super.onPageFinished(view, url);
			};
		};

		mWebView.setWebViewClient(webViewClient);

	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
