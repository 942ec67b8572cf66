/*
 * Collects a username for an account identified by a login token, reached either from phone
 * registration or from a third-party login, and submits it to the server. A text watcher keeps
 * hasUserName in step with the field and restyles the next button. Tapping next validates the
 * trimmed name, shows a blocking dialog and calls Action_registerThird; a returned token is then
 * exchanged through Action_getAccessToken, and that success opens the first password setup screen.
 * Each failure hides the dialog, records a registration event and shows a toast. Leaving asks for
 * confirmation and returns to login, and third-party authorizations are cleared when the screen
 * came from a third-party login.
 */
package com.garvirel.android.news.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.Exception.WFServerException;
import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.service.WFUserService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ThirdLoginSupport;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

public class PhoneRegisterSetUserActivity extends SwipeBackActivity implements View.OnClickListener {

	private EditText mUserName;
	private Button mNext;
	private TextView mBindingUser;
	/**
	 * Trimmed name captured by isRightInputInfo; it is the value sent to the server, so it
	 * reflects the field at the last accepted tap.
	 */
	private String mUserContent;
	private boolean mIsFromThirdLogin;// 是否第三方登录过来的
	protected boolean hasUserName;
	/**
	 * Starts as the intent extra, is forwarded to the binding screens, and is overwritten by the
	 * token the server returns in backHandler.onSuccess.
	 */
	private String loginToken;
	/**
	 * Only created when mIsFromThirdLogin is true; deleteOauth checks the same flag before using
	 * it.
	 */
	private ThirdLoginSupport thirdLoginSupport;
	private UMSocialService mController;
	private SkinSettingManager mSkinManager;
	/**
	 * 0 selects the day colors in changeLoginBtn; any other value selects the _ng variants.
	 */
	private int mSkinPref;

	/** 来源 */
	private String registerFrom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_phone_register_username);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Intent i = getIntent();
		loginToken = i.getStringExtra("loginToken");
		// Defaults to false, so a caller that omits the extra is treated as phone registration;
		// the flag picks the binding screen and decides whether authorizations are deleted.
		mIsFromThirdLogin = i.getBooleanExtra("settingUsernameFromThirdLogin", false);
		registerFrom = i.getStringExtra("from");
		initUI();
		// The social service and its helper exist only on this path, which is why every later use
		// is guarded by the same flag.
		if (mIsFromThirdLogin) {
			mController = UMServiceFactory.getUMSocialService("com.umeng.login");
			thirdLoginSupport = new ThirdLoginSupport(mController, this);
		}
	}

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.set_username_title));
		mUserName = (EditText) findViewById(R.id.phone_register_username);
		mNext = (Button) findViewById(R.id.phone_register_account_next_btn);
		mBindingUser = (TextView) findViewById(R.id.tv_register_binding_orther_account);
		Button mBtnBack = (Button) findViewById(R.id.btn_back);
		RelativeLayout mRelaBack = (RelativeLayout) findViewById(R.id.top_menu_layout);
		mBtnBack.setOnClickListener(this);
		mRelaBack.setOnClickListener(this);
		mNext.setOnClickListener(this);
		mBindingUser.setOnClickListener(this);
		// Attached here and detached in onDestroy.
		mUserName.addTextChangedListener(filterNameTextWatcher);
	}

	@Override
	protected void onDestroy() {
		mUserName.removeTextChangedListener(filterNameTextWatcher);
		// Hides the shared progress dialog so it does not outlive the activity while a request is
		// still pending.
		DialogUtils.hideDialog();
		super.onDestroy();
	}

	/**
	 * hasUserName tracks only whether the username field is non-empty, and the button is restyled
	 * on every change.
	 */
	private TextWatcher filterNameTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			// Length is taken before trimming, so a field holding only spaces styles the button as
			// ready even though isRightInputInfo will reject it.
			if (s.toString().length() > 0) {
				hasUserName = true;
				changeLoginBtn();
			} else {
				hasUserName = false;
				changeLoginBtn();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {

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

	/**
	 * Picks one of four backgrounds from fill state and skin, e.g. empty field with mSkinPref 1
	 * gives login_btn_uninput_bg_ng. The styling is cosmetic; the button stays clickable and
	 * isRightInputInfo does the gating.
	 */
	private void changeLoginBtn() {
		if (hasUserName) {
			if (mSkinPref == 0) {
				mNext.setBackgroundResource(R.color.login_btn_input_bg_new);
			} else {
				mNext.setBackgroundResource(R.color.login_btn_input_bg_new_ng);
			}
		} else {
			if (mSkinPref == 0) {
				mNext.setBackgroundResource(R.color.login_btn_uninput_bg);
			} else {
				mNext.setBackgroundResource(R.color.login_btn_uninput_bg_ng);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Only the binding branch fills and uses this Intent.
		Intent i = new Intent();
		switch (v.getId()) {
		case R.id.phone_register_account_next_btn:
			// isRightInputInfo also stores mUserContent, which the request below sends.
			if (isRightInputInfo()) {
				if (NetworkUtil.getInstance().isNetworkConnected(this)) {
					// On the success path the dialog stays up across both requests until
					// loginHandler hides it.
					DialogUtils.showNoTitleDialog(this, "", false);
					WFUserService.Action_registerThird(loginToken, mUserContent, backHandler);
				} else {
					ToastUtils.showToast(PhoneRegisterSetUserActivity.this, getResources().getString(R.string.no_internet));
				}
			}
			break;
		case R.id.btn_back:
		case R.id.top_menu_layout:
			backAlert();
			break;
		case R.id.tv_register_binding_orther_account:
			// With a null or empty token the tap does nothing.
			if (!TextUtils.isEmpty(loginToken)) {
				// 需要传递loginToken
				i.putExtra("loginToken", loginToken);
				if (mIsFromThirdLogin) {
					i.setClass(this, ThirdLoginbindingUserActivity.class);
				} else {
					i.setClass(this, PhoneRegisterbindingUserActivity.class);
				}
				startActivity(i);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Runs when the leave dialog is confirmed: clears any third-party authorization, opens
	 * LoginActivity and finishes this screen.
	 */
	private DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			deleteOauth();
			Intent i = new Intent();
			i.setClass(PhoneRegisterSetUserActivity.this, LoginActivity.class);
			startActivity(i);
			finish();
		}
	};

	/** 回退 */
	private void backAlert() {
		// Only the confirm button gets a listener; the other is passed null.
		DialogUtils.showAlertDialog(PhoneRegisterSetUserActivity.this, okLis, null, R.string.phone_register_unuser_tip);

	}

	/** 判断用户名是否正确 */
	private boolean isRightInputInfo() {
		boolean result = false;
		// 防快速点击
		if (!ClickTimeUtils.isFastDoubleClick()) {
			mUserContent = mUserName.getText().toString().trim();
			if (TextUtils.isEmpty(mUserContent)) {
				ToastUtils.showToast(PhoneRegisterSetUserActivity.this,
						getResources().getString(R.string.account_register_toast1));
			} else if (mUserContent.length() < 4) {
				ToastUtils.showToast(PhoneRegisterSetUserActivity.this,
						getResources().getString(R.string.account_register_toast4));
			} else {
				result = true;
			}
		}
		return result;
	}

	/**
	 * Handles the registration reply, whose success value is expected to be the new token string.
	 */
	WFUICallBackHandle backHandler = new WFUICallBackHandle() {
		@Override
		public void onFailure(Throwable error) {
			DialogUtils.hideDialog();
			failureEvent(registerFrom, error);
			WFErrorToast.failureToast(PhoneRegisterSetUserActivity.this, error);
		};

		@Override
		public void onSuccess(Object responseObject) {
			// A null or non-String reply, or an empty token, only hides the dialog: no toast and
			// no event.
			if ((responseObject != null) && (responseObject instanceof String)) {
				loginToken = (String) responseObject;
				if (TextUtils.isEmpty(loginToken)) {
					DialogUtils.hideDialog();
				} else {
					// The dialog is left open here; loginHandler hides it when the token exchange
					// ends.
					WFUserService.Action_getAccessToken(loginToken, loginHandler);
				}
			} else {
				DialogUtils.hideDialog();
			}
		}
	};

	/**
	 * Handles the token exchange; success records a successful registration event with
	 * registerFrom, then opens password setup marked as coming from phone and finishes.
	 */
	WFUICallBackHandle loginHandler = new WFUICallBackHandle() {

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			DialogUtils.hideDialog();
			failureEvent(registerFrom, error);
			WFErrorToast.failureToast(PhoneRegisterSetUserActivity.this, error);
		}

		@Override
		public void onSuccess() {
			super.onSuccess();
			DialogUtils.hideDialog();
			CustomEventUtil.setCustomEvent(PhoneRegisterSetUserActivity.this, "AccountRegister", "from", registerFrom, "result", "成功");
			Intent i = new Intent();
			i.putExtra("isFromPhone", true);
			i.setClass(PhoneRegisterSetUserActivity.this, PasswordFirstSetActivity.class);
			startActivity(i);
			finish();
		}
	};

	/**
	 * The system back key goes through the same confirmation as the on-screen back controls.
	 */
	@Override
	public void onBackPressed() {
		backAlert();
	}

	/**
	 * 注册失败的事件统计
	 * @param from 来源
	 * @param error 错误
	 */
	private void failureEvent(String from, Throwable error) {
		// Order matters: GarviRelErrorBean and WFServerException are checked before the general
		// Exception case. A null error or a non-Exception Throwable records no event.
		if (error != null) {
			if (error instanceof GarviRelErrorBean) {
				CustomEventUtil.setCustomEvent(this, "AccountRegister", "from", from, "result", "失败", "errorReason", "用户名或密码出错");
			} else if (error instanceof WFServerException) {
				CustomEventUtil.setCustomEvent(this, "AccountRegister", "from", from, "result", "失败", "errorReason", "其他");
			} else if (error instanceof Exception) {
				// Any other Exception is recorded under the third reason.
				CustomEventUtil.setCustomEvent(this, "AccountRegister", "from", from, "result", "失败", "errorReason", "网络错误");
			}
		}
	}

	/**
	 * Authorizations are cleared on this path too, not only when the leave dialog is confirmed.
	 */
	@Override
	public void onFinish() {
		deleteOauth();
		super.onFinish();
	}

	/**
	 * Passes null to each delete call and does nothing unless the screen came from a third-party
	 * login.
	 */
	private void deleteOauth() {
		if (mIsFromThirdLogin) {
			// 如果第三方，删除第三方授权信息
			thirdLoginSupport.deleteWXInfo(null);
			thirdLoginSupport.deleteSinaInfo(null);
			thirdLoginSupport.deleteQQInfo(null);
		}
	}
}
