/*
 * Shows an about screen. It applies the stored skin, sets the layout and reports the app start to
 * the push service. It then titles the screen and loads a bundled HTML page, chosen by skin, into
 * a WebView with JavaScript enabled. Once the page finishes loading, it calls the page's
 * setVersion function with the version name and code read from the package manager. Pause and
 * resume are forwarded to the analytics agent.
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
public class AboutUsActivity extends SwipeBackActivity {

    private WebView mWebView;
    private WebSettings mWebSettings;
    
    private String versionName;
    private int versionCode = 0;
    
    private SkinSettingManager mSkinManager;
    private int mSkinPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mSkinManager = new SkinSettingManager(this);
        // The skin value is kept in mSkinPref because initUI later picks the page and background
        // from it.
        mSkinPref = mSkinManager.getSkinType();
        mSkinManager.setSkinType(mSkinPref,1);

        setContentView(R.layout.activity_about_us);
        
        PushAgent.getInstance(this).onAppStart();
        
        initUI();
    }

    private void initUI() {
        // titlebar
        TitleBarFragment titlebar = (TitleBarFragment) getSupportFragmentManager().findFragmentById(
                R.id.aboutus_fragment1);
        titlebar.setTitle("关于我们");
        
        // Webview
        mWebView = (WebView) findViewById(R.id.about_webView);
        mWebSettings = mWebView.getSettings();
        // JavaScript must be on for the setVersion call made in onPageFinished.
        mWebSettings.setJavaScriptEnabled(true);
        // Only values 0 and 1 load a page. Any other skin value loads no URL and leaves the
        // default background.
        switch (mSkinPref) {
            case 0:
                mWebView.setBackgroundColor(getResources().getColor(R.color.favor_background));
                mWebView.loadUrl("file:///android_asset/index.html");
                break;
            case 1:
                mWebView.setBackgroundColor(getResources().getColor(R.color.post_menu_bg_night));
                mWebView.loadUrl("file:///android_asset/about_night.html");
                break;
        }

        // 从AndroidManifest.xml 取得 版本号
        try {
            PackageManager pm = getPackageManager();
            PackageInfo info = pm.getPackageInfo(getPackageName(), 0);
            versionCode = info.versionCode;
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        WebViewClient client = new WebViewClient() {

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Both values go in as quoted strings. For example, name 1.2 and code 5 become
                // javascript:setVersion('1.2','5').
                mWebView.loadUrl("javascript:setVersion('" + versionName + "','" + versionCode + "')");
                super.onPageFinished(view, url);
            }
            
        };

        mWebView.setWebViewClient(client);

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume below, so the analytics session is closed when the
        // screen leaves the foreground.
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
