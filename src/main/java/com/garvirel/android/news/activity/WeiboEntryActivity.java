/*
 * Sends a news item, or the app itself, to Sina Weibo through the Weibo share SDK and reports the
 * outcome. onCreate builds the share API and, when recreated, first handles any response already
 * in the intent. Otherwise it calls initSinaShare, which picks app or article content from the
 * intent extras and starts the share through SystemShareFuntion. Results return either as a new
 * intent, handled in onNewIntent, or through onActivityResult. onResponse logs an analytics event
 * and shows a toast for the result code, and it finishes the activity in every case.
 */
package com.garvirel.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SystemShareFuntion;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

public class WeiboEntryActivity extends Activity implements IWeiboHandler.Response{
	
	private IWeiboShareAPI mWeiboShareAPI;
    private SharePrefUtil mSharePrefUtil;
    private NewsInfo mNewsInfo;
    private SystemShareFuntion mShareUtil;
    /**
     * Analytics label for the shared content; initSinaShare sets it and onResponse reads it, so it
     * is still null if a response is handled before any share starts.
     */
    private String eventType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.entry);

        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

        // When recreated, the pending response arrives in the original intent, so it is handled
        // first; a handled response finishes the activity, and the share is not started again.
        if (savedInstanceState != null) {
        	mWeiboShareAPI.handleWeiboResponse(getIntent(), this);
        }
        
        if (!isFinishing()) {
        	initSinaShare();
        }
    }

    
	private void initSinaShare() {
		Intent intent = getIntent();
		// With isAppRec true, the app's own page is shared using the summary from saved config;
		// otherwise the "newsInfo" extra must be present, because its fields are read with no null
		// check.
		boolean isAppRec = intent.getBooleanExtra("isAppRec", false);
		if (isAppRec) {
			mSharePrefUtil = SharePrefUtil.getInstance(this);
			String summary = mSharePrefUtil.getAppConfigContent();
			mShareUtil = new SystemShareFuntion(this,"示例资讯客户端", "http://www.newsportal.example/apps/news/",
					"http://static.newsportal.example/news/images/logo-ph2.png",
					summary,false);
			eventType = "应用";
			mShareUtil.setEventType("应用");
		} else {
			String imgUrl = intent.getStringExtra("imgUrl");
			mNewsInfo = (NewsInfo) intent.getSerializableExtra("newsInfo");
			mShareUtil = new SystemShareFuntion(this,mNewsInfo.getTitle()
					+ getResources().getString(R.string.share_email_title_suffix),
					"http://news.newsportal.example/story/" + mNewsInfo.id, imgUrl,
					mNewsInfo.summary,true);
			eventType = "条目";
			mShareUtil.setEventType("条目");
		}
		// 调用第三方的微博分享
		mShareUtil.shareToSina(mWeiboShareAPI,this);
		mShareUtil.setChannel("新浪微博");
	}

	 @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		mWeiboShareAPI.handleWeiboResponse(intent, this);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// mShareUtil is null when this instance never started a share; in that case the result is
		// ignored.
		if (mShareUtil != null) {
			mShareUtil.backSina(requestCode, resultCode, data);
		}
	}

    /**
     * 接收客户端回调，处理应用程序对微博客户端的请求结果。
     * 
     * @see {@link IWeiboHandler.Response}
     * @param baseResp 微博请求响应包
     */
	@Override
	public void onResponse(BaseResponse baseResp) {
		// Code 0 logs success, code 1 logs failure with the canceled toast, and code 2 logs
		// failure and appends the SDK's errMsg; any other code logs nothing but still finishes
		// below.
		switch (baseResp.errCode) {
            case 0:
            	CustomEventUtil.setCustomEvent(this, "Share", "type", eventType, "channel", "新浪微博", "result", "成功");
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_success, Toast.LENGTH_LONG).show();
                break;
            case 1:
            	CustomEventUtil.setCustomEvent(this, "Share", "type", eventType, "channel", "新浪微博", "result", "失败");
                Toast.makeText(this, R.string.weibosdk_demo_toast_share_canceled, Toast.LENGTH_LONG).show();
                break;
            case 2:
                CustomEventUtil.setCustomEvent(this, "Share", "type", eventType, "channel", "新浪微博", "result", "失败");
            	Toast.makeText(this, 
                        getString(R.string.weibosdk_demo_toast_share_failed) + "Error Message: " + baseResp.errMsg,
                        Toast.LENGTH_LONG).show();
                break;
        }
		finish();
	}

	@Override
	public void onBackPressed() {
		// Back simply finishes the screen, with no result recorded for the share.
		finish();
	}
}
