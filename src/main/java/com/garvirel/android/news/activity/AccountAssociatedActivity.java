/*
 * Lets a signed-in user bind a QQ, WeChat or Sina Weibo account. A tap checks the network and, for
 * QQ and WeChat, that the app is installed. It then records the platform name in mFrom, shows a
 * progress dialog and asks ThirdLoginSupport for the account data; thirdCallback stores the
 * returned bean and calls bind("0"). bind posts the bean's fields plus a force flag to the
 * third-bind endpoint and routes the outcome to bindHandler. bindHandler logs an analytics event
 * and, for the conflict error, lets the user repeat the call with force "1".
 */
package com.garvirel.android.news.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.bean.WFBackSuccessBean;
import com.garvirel.android.news.bean.base.WFBaseBean;
import com.garvirel.android.news.helper.WFServiceHelper;
import com.garvirel.android.news.helper.WFURLHelper;
import com.garvirel.android.news.service.base.WFBaseService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.IsInstallApp;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ThirdLoginCallback;
import com.garvirel.android.news.tool.ThirdLoginSupport;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.garvirel.android.news.tool.WFFastJSON;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.wolf.http.WFHttpCachePolicy;
import com.wolf.http.WFHttpResponseHandler;

import java.util.Map;

import org.json.JSONObject;

/**
 * 账号关联：把QQ、微信、新浪微博账号关联到当前登录的账号。
 * 先经第三方授权取得openid/token(ThirdLoginSupport)，再提交到thirdBind。
 */
public class AccountAssociatedActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Umeng social controller under the login descriptor; it is handed to ThirdLoginSupport, which
	 * performs the QQ and WeChat authorizations.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	private ThirdLoginSupport mThirdLoginSupport;
	private SsoHandler mSinaSsoHandler;
	/** 正在关联的第三方账号信息，选择强制关联时再次提交 */
	private WFBaseBean mThirdBean;
	/**
	 * Platform label for analytics, set before each authorization and read by both bindHandler
	 * outcomes.
	 */
	private String mFrom;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_account_associated);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("账号关联");
		findViewById(R.id.rela_associated_qq).setOnClickListener(this);
		findViewById(R.id.rela_associated_weixin).setOnClickListener(this);
		findViewById(R.id.rela_associated_sina).setOnClickListener(this);

		// QQ and WeChat handlers are registered with the social SDK here, before any tap can start
		// an authorization.
		new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY").addToSocialSDK();
		new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET").addToSocialSDK();
		// Redirect address and permission scope for the Weibo authorization; the SsoHandler built
		// from it is the one onActivityResult forwards to.
		WeiboAuth weiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY", "http://www.sina.com",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		mSinaSsoHandler = new SsoHandler(this, weiboAuth);
		mThirdLoginSupport = new ThirdLoginSupport(mController, this);
	}

	@Override
	public void onClick(View v) {
		// Checked before any platform, so no dialog or authorization starts while offline.
		if (!NetworkUtil.getInstance().isNetworkConnected(this)) {
			ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
			return;
		}
		switch (v.getId()) {
		case R.id.rela_associated_qq:
			if (!Utils.isInstallQQ(this)) {
				ToastUtils.showToast(this, "您未安装qq");
				return;
			}
			// Set before the request so analytics name the right platform even if a previous bind
			// used another one.
			mFrom = "QQ";
			DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.loading_toast), false);
			mThirdLoginSupport.getQQInfo(thirdCallback);
			break;
		case R.id.rela_associated_weixin:
			if (!new IsInstallApp().isWXAppInstalled(this)) {
				ToastUtils.showToast(this, getResources().getString(R.string.share_weixin_unstall));
				return;
			}
			mFrom = "微信";
			DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.loading_toast), true);
			mThirdLoginSupport.getWXInfo(thirdCallback);
			break;
		case R.id.rela_associated_sina:
			mFrom = "新浪";
			DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.loading_toast), false);
			// Sina passes its own SsoHandler; its result comes back through onActivityResult
			// before thirdCallback is reached.
			mThirdLoginSupport.getSinaInfo(mSinaSsoHandler, thirdCallback);
			break;
		default:
			break;
		}
	}

	/** 第三方授权完成，得到QQInfoBean/WXInfoBean/SinaInfoBean */
	private ThirdLoginCallback thirdCallback = new ThirdLoginCallback() {
		@Override
		public void DataComplete(WFBaseBean bean) {
			// Kept so that a forced retry resubmits the same account data without authorizing
			// again.
			mThirdBean = bean;
			bind("0");
		}

		@Override
		public void deleteResult(boolean result) {
		}
	};

	/**
	 * 提交关联，参数为第三方信息的各字段
	 * 
	 * @param force "1"表示该第三方账号已关联其他账号时仍然关联
	 */
	private void bind(String force) {
		DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.submit_tip), false);
		// The bean's fields become the request parameters. A retry rebuilds them from mThirdBean
		// with force "1".
		Map<String, String> params = WFFastJSON.convertObjToMap(mThirdBean);
		params.put("force", force);
		WFBaseService.WF_Base_POST_SecurityToken(WFURLHelper.User_getApiThirdBind(), params,
				WFHttpCachePolicy.WFAsyncCachePolicyType_Default, new WFHttpResponseHandler() {
					@Override
					public void onFailure(Throwable t) {
						bindHandler.onFailure(t);
					}

					@Override
					public void onSuccess(byte[] responseByte, boolean isCache) {
						// A raw byte body is not parsed; it is reported as a server error.
						WFServiceHelper.handleServerException(bindHandler);
					}

					@Override
					public void onSuccess(Object responseJSON, boolean isCache) {
						if (!(responseJSON instanceof JSONObject)) {
							WFServiceHelper.handleServerException(bindHandler);
							return;
						}
						WFBackSuccessBean bean = (WFBackSuccessBean) WFBackSuccessBean
								.createBean((JSONObject) responseJSON, WFBackSuccessBean.class);
						// A bean with a non-empty status counts as success. Anything else is
						// parsed again as an error bean so that onFailure can read its error
						// number.
						if (bean != null && !TextUtils.isEmpty(bean.getStatus())) {
							bindHandler.onSuccess();
						} else {
							bindHandler.onFailure((GarviRelErrorBean) GarviRelErrorBean
									.createBean((JSONObject) responseJSON, GarviRelErrorBean.class));
						}
					}
				});
	}

	private WFUICallBackHandle bindHandler = new WFUICallBackHandle() {
		@Override
		public void onSuccess() {
			DialogUtils.hideDialog();
			CustomEventUtil.setCustomEvent(AccountAssociatedActivity.this, "BindThird", "from", mFrom, "result", "成功");
			ToastUtils.showToast(AccountAssociatedActivity.this, getResources().getString(R.string.bind_success_toast));
		}

		@Override
		public void onFailure(Throwable t) {
			DialogUtils.hideDialog();
			CustomEventUtil.setCustomEvent(AccountAssociatedActivity.this, "BindThird", "from", mFrom, "result", "失败");
			// Failures that are not a GarviRelErrorBean, such as network errors, count as 0 and
			// end in the generic error toast.
			int errorno = t instanceof GarviRelErrorBean ? ((GarviRelErrorBean) t).getErrorno() : 0;
			// 11201 asks whether to bind anyway. Confirming calls bind("1") with the same account
			// data; cancelling leaves it unbound.
			if (errorno == 11201) {
				new AlertDialog.Builder(AccountAssociatedActivity.this).setTitle(R.string.hints)
						.setMessage(getResources().getString(R.string.bind_third_from_orther_toast))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								bind("1");
							}
						}).setNegativeButton("取消", null).show();
			} else if (errorno == 11204) {
				// 11204 shows a message with no cancel choice and offers no retry.
				DialogUtils.showAlertDialogNoCancel(AccountAssociatedActivity.this, null,
						R.string.bind_third_failure_toast);
			} else {
				WFErrorToast.failureToast(AccountAssociatedActivity.this, t);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 新浪SSO授权回调
		if (mSinaSsoHandler != null) {
			// The Weibo SSO result reaches the SDK only through this call; without it the Sina
			// path never gets to thirdCallback.
			mSinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume so Umeng analytics records this screen's sessions.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// Hides any progress dialog still showing from a pending bind before the activity goes
		// away.
		DialogUtils.hideDialog();
		super.onDestroy();
	}
}
