/*
 * Binds a phone number to the signed-in account in three network steps. A captcha image keyed by
 * the device id loads first, and "get code" sends the phone, captcha and a signed timestamp to
 * request an SMS code, after which codeHandler starts a countdown on that button. Submit trades
 * phone and SMS code for a login token in loginHandler, which then calls bind with it, and
 * bindHandler refreshes the account's safety info before close() returns RESULT_OK. A broadcast
 * with the sms_time_over action reloads the captcha, and mLoginToken is kept so a confirmed rebind
 * can reuse it.
 */
package com.garvirel.android.news.activity;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.helper.WFURLHelper;
import com.garvirel.android.news.service.WFUserService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.CountdownTimer;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.VerifyImageTask;
import com.garvirel.android.news.tool.WFErrorToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 绑定手机：手机号+图形验证码取短信验证码，用短信验证码换得手机的login_token，再绑定到当前账号
 */
public class BundlePhoneActivity extends SwipeBackActivity implements View.OnClickListener {

	private EditText mEtPhone;
	private EditText mEtVerification;
	private EditText mEtSmsCode;
	private ImageView mImageCode;
	private TextView mTvGetCode;
	private String mPhone;
	/**
	 * Set by loginHandler and read again by the rebind confirmation in bindHandler's failure
	 * branch.
	 */
	private String mLoginToken;
	/**
	 * Device id used both as the captcha key and as a field of the SMS request.
	 */
	private String szImei;
	private String mAppInfo;
	private SharePrefUtil mSharePrefUtil;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;
	/** 倒计时 */
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_bundle_phone);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mSharePrefUtil = SharePrefUtil.getInstance(this);
		mAppInfo = AppInfo.getInstance().AppInfoSearch(this);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("绑定手机");
		mEtPhone = (EditText) findViewById(R.id.et_bundle_phone);
		mEtVerification = (EditText) findViewById(R.id.et_bundle_phone_verification);
		mEtSmsCode = (EditText) findViewById(R.id.et_bundle_phone_code);
		mImageCode = (ImageView) findViewById(R.id.img_bundle_phone_verification);
		mTvGetCode = (TextView) findViewById(R.id.tv_bundle_phone_getcode);
		Button submit = (Button) findViewById(R.id.btn_bundle_phone);
		submit.setBackgroundResource(mSkinPref == 0 ? R.color.login_btn_input_bg_new : R.color.login_btn_input_bg_new_ng);
		mImageCode.setOnClickListener(this);
		mTvGetCode.setOnClickListener(this);
		submit.setOnClickListener(this);

		TelephonyManager telephonyMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// Must be assigned before getImageCode below, which appends it to the captcha URL as the
		// key.
		szImei = telephonyMgr.getDeviceId();
		getImageCode();
		// Registered here and unregistered in onDestroy; the two must stay paired or
		// unregisterReceiver throws IllegalArgumentException.
		registerReceiver(mTimeOverReceiver, new IntentFilter("com.garvirel.android.news.sms_time_over"));
	}

	/**
	 * 图形验证码，以设备号区分
	 */
	private void getImageCode() {
		// A new image makes the previous entry useless, so the typed captcha is cleared each time
		// one is requested.
		mEtVerification.setText("");
		VerifyImageTask.registerVerifyTask(this, WFURLHelper.User_getImageCode() + "?key=" + szImei, mAppInfo,
				mImageCode, 1);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_bundle_phone_verification:
			getImageCode();
			break;
		case R.id.tv_bundle_phone_getcode:
			mPhone = mEtPhone.getText().toString().trim();
			String vcode = mEtVerification.getText().toString().trim();
			// Checks run in order (empty fields, number format, network), and only input passing
			// all three reaches the request.
			if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(vcode)) {
				ToastUtils.showToast(this, getResources().getString(R.string.input_phone_and_code_toast));
			} else if (!Utils.isMobileNO(mPhone)) {
				ToastUtils.showToast(this, "手机号输入有误");
			} else if (!NetworkUtil.getInstance().isNetworkConnected(this)) {
				ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
			} else {
				DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.get_code_loading_toast), false);
				// Seconds, not milliseconds; the same value feeds the sign and is sent as the
				// times parameter, so both must come from this one reading.
				long times = System.currentTimeMillis() / 1000;
				// The sign is the 32-character MD5 of the timestamp joined with a fixed suffix.
				String sign = Utils.get32MD5Str(times + "APP_SIGN_KEY_PLACEHOLDER");
				WFUserService.Action_getPhoneCode(mPhone, sign, "" + times, szImei, vcode, "bind", "1", codeHandler);
			}
			break;
		case R.id.btn_bundle_phone:
			// The double-tap guard runs before any field is read, so a second tap inside the
			// window is dropped without a toast.
			if (ClickTimeUtils.isFastDoubleClick()) {
				break;
			}
			mPhone = mEtPhone.getText().toString().trim();
			String smsCode = mEtSmsCode.getText().toString().trim();
			// Only emptiness and network are checked on this path; the number format is checked
			// only when requesting the code.
			if (TextUtils.isEmpty(mPhone) || TextUtils.isEmpty(smsCode)) {
				ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast1));
			} else if (!NetworkUtil.getInstance().isNetworkConnected(this)) {
				ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
			} else {
				// The dialog stays up through both the login and the bind request and is hidden by
				// whichever handler ends the chain.
				DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.submit_tip), false);
				WFUserService.Action_loginMobile(mPhone, smsCode, loginHandler);
			}
			break;
		default:
			break;
		}
	}

	/** 短信验证码发送 */
	WFUICallBackHandle codeHandler = new WFUICallBackHandle() {
		@Override
		public void onSuccess(Object responseObject) {
			DialogUtils.hideDialog();
			// The send time is stored in preferences, and the button is made unclickable so no
			// second code can be requested during the countdown.
			mSharePrefUtil.setSendCodeTime(System.currentTimeMillis());
			mTvGetCode.setClickable(false);
			new Thread(new CountdownTimer(BundlePhoneActivity.this, mHandler, mTvGetCode)).start();
			ToastUtils.showToast(BundlePhoneActivity.this, getResources().getString(R.string.sms_code_send_toast));
		}

		@Override
		public void onFailure(Throwable t) {
			DialogUtils.hideDialog();
			WFErrorToast.failureToast(BundlePhoneActivity.this, t);
			// A fresh captcha is loaded after a failed send so the next attempt uses a new image.
			getImageCode();
		}
	};

	/** 短信验证码换得手机的login_token后绑定 */
	WFUICallBackHandle loginHandler = new WFUICallBackHandle() {
		@Override
		public void onSuccess(Object responseObject) {
			// Only a non-empty String counts as a token; anything else just hides the dialog
			// without a message.
			if (responseObject instanceof String && !TextUtils.isEmpty((String) responseObject)) {
				mLoginToken = (String) responseObject;
				// The first bind passes "0"; the confirmation path for error 11201 repeats the
				// call with "1" and the same token.
				WFUserService.Action_bindPhone(mLoginToken, "0", bindHandler);
			} else {
				DialogUtils.hideDialog();
			}
		}

		@Override
		public void onFailure(Throwable t) {
			DialogUtils.hideDialog();
			WFErrorToast.failureToast(BundlePhoneActivity.this, t);
		}
	};

	WFUICallBackHandle bindHandler = new WFUICallBackHandle() {
		@Override
		public void onSuccess() {
			CustomEventUtil.setCustomEvent(BundlePhoneActivity.this, "BindTel", "mode", "绑定手机", "result", "成功");
			ToastUtils.showToast(BundlePhoneActivity.this, getResources().getString(R.string.bind_success_toast));
			// 取回最新的绑定状态，我的账号页返回时读取
			WFUserService.Action_getUserSafeInfo(new WFUICallBackHandle() {
				@Override
				public void onSuccess(Object responseObject) {
					close();
				}

				@Override
				public void onFailure(Throwable t) {
					close();
				}
			});
		}

		@Override
		public void onFailure(Throwable t) {
			DialogUtils.hideDialog();
			CustomEventUtil.setCustomEvent(BundlePhoneActivity.this, "BindTel", "mode", "绑定手机", "result", "失败");
			// Errors that are not GarviRelErrorBean map to 0 and so fall through to the generic
			// failure toast.
			int errorno = t instanceof GarviRelErrorBean ? ((GarviRelErrorBean) t).getErrorno() : 0;
			// 11201 asks for confirmation and cancelling leaves the screen open; 11204 shows an
			// alert with no cancel; every other code gets the generic toast.
			if (errorno == 11201) {
				new AlertDialog.Builder(BundlePhoneActivity.this).setTitle(R.string.hints)
						.setMessage(getResources().getString(R.string.bind_phone_from_orther_toast))
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								DialogUtils.showNoTitleDialog(BundlePhoneActivity.this,
										getResources().getString(R.string.submit_tip), false);
								// Reuses bindHandler, so a second failure goes through the same
								// error branches again.
								WFUserService.Action_bindPhone(mLoginToken, "1", bindHandler);
							}
						}).setNegativeButton("取消", null).show();
			} else if (errorno == 11204) {
				DialogUtils.showAlertDialogNoCancel(BundlePhoneActivity.this, null, R.string.bind_phone_failure_toast);
			} else {
				WFErrorToast.failureToast(BundlePhoneActivity.this, t);
			}
		}
	};

	private void close() {
		DialogUtils.hideDialog();
		// The result is set before finish() so the caller receives RESULT_OK.
		setResult(RESULT_OK);
		finish();
	}

	private BroadcastReceiver mTimeOverReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			getImageCode();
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
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mTimeOverReceiver);
		DialogUtils.hideDialog();
		super.onDestroy();
	}
}
