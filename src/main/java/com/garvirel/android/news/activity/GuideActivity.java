/*
 * Entry screen that picks between the guide and MainActivity using two preference flags:
 * first-opened and isFromGuide. The guide is shown on the first launch, or while isFromGuide is
 * still set. isFromGuide is set before LoginActivity opens and cleared when leaving through
 * enterMain or back. When onResume sees the flag with a logged-in user, it forwards to the main
 * screen.
 */
package com.garvirel.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.WFUserBean;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.umeng.analytics.MobclickAgent;
import com.wolf.http.util.WFHttpEnvironment;

/**
 * 新手引导页(应用入口)：第一次启动时显示，可以去登录或直接进入首页；以后启动直接进入首页。
 * 从引导页去登录时设置isFromGuide，注册、绑定、设置密码等账号界面完成后会回到这里。
 */
public class GuideActivity extends Activity implements View.OnClickListener {

	private SharePrefUtil mSharePrefUtil;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 登录流程可能在MainActivity之前运行，账号服务需要的环境先在这里设置
		WFHttpEnvironment.setContext(getApplicationContext());
		// 图形验证码(短信登录、手机注册、找回密码)用Universal Image Loader显示，先初始化
		if (!ImageLoader.getInstance().isInited()) {
			// The guard keeps a second launch in the same process from initializing the shared
			// loader again.
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
		mSharePrefUtil = SharePrefUtil.getInstance(this);
		// 不是第一次启动，也不是从引导页出发的账号流程回来，直接进入首页
		if (!mSharePrefUtil.isFirstOpened() && !mSharePrefUtil.getIsFromGuide()) {
			startActivity(new Intent(this, MainActivity.class));
			finish();
			return;
		}
		SkinSettingManager skinManager = new SkinSettingManager(this);
		skinManager.setSkinType(skinManager.getSkinType(), 1);
		setContentView(R.layout.activity_guide);
		// The first-opened flag is cleared only once the guide is really shown, so the next cold
		// launch skips it unless isFromGuide is still set.
		mSharePrefUtil.setFirstOpened(false);

		findViewById(R.id.btn_guide_login).setOnClickListener(this);
		findViewById(R.id.btn_guide_enter).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_guide_login:
			// 引导页保留在下面，登录界面返回时回到引导页
			mSharePrefUtil.setIsFromGuide(true);
			startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.btn_guide_enter:
			enterMain();
			break;
		default:
			break;
		}
	}

	/**
	 * 进入首页，并清掉引导页及其上的账号界面
	 */
	private void enterMain() {
		// The flag is cleared first, so a later launch opens MainActivity directly instead of
		// holding at the guide.
		mSharePrefUtil.setIsFromGuide(false);
		Intent intent = new Intent(this, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// Leaving by back also clears the flag, so the next launch does not stop at the guide
		// again.
		mSharePrefUtil.setIsFromGuide(false);
		super.onBackPressed();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// 从引导页去登录、注册完成回到这里时，已登录就直接进入首页
		if (mSharePrefUtil.getIsFromGuide() && WFUserBean.isLogin()) {
			enterMain();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
