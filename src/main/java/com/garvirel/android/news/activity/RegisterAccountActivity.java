/*
 * Runs the account sign-up screen: three text fields feed per-field watchers that show their clear
 * buttons and recolour the register button, and a tap on that button validates the trimmed input,
 * hashes the password and submits it. The registration callback then asks for an access token
 * using the returned login token, and the login callback opens the next screen and closes this
 * one. A submit dialog stays open across both network requests, and every exit path of the chain
 * closes it. Failures are reported with a toast and an analytics event.
 */
package com.garvirel.android.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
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
import com.garvirel.android.news.tool.SettingEditTextHintSize;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

public class RegisterAccountActivity extends SwipeBackActivity implements View.OnClickListener {
	private EditText mUser;
	private EditText mPassWord;
	private EditText mEmail;

	private RelativeLayout mRelaUserDele;
	private RelativeLayout mRelaPassWordDele;
	private RelativeLayout mRelaEmailDele;
	private RelativeLayout mRelaNameDele;

	/**
	 * Non-empty flags, one per field, kept by the text watchers; changeLoginBtn needs all three to
	 * pick the "filled" colours.
	 */
	private boolean hasUser;
	private boolean hasPW;
	private boolean hasEmail;

	private Button mRegister;
	/**
	 * Trimmed copies of the fields, written by isRightInputInfo and read right after it by
	 * onClick, so they are only current after a validation pass.
	 */
	private String mUserContent;
	private String mPassWordContent;
	private String mEmailContent;

	private SkinSettingManager mSkinManager;
	/**
	 * Skin type read once in onCreate; changeLoginBtn treats 0 as day colours and any other value
	 * as night colours.
	 */
	private int mSkinPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The skin is set before setContentView, so the layout is inflated with the chosen theme.
		super.onCreate(savedInstanceState);
		// 获取主题设置的界面
		mSkinManager = new SkinSettingManager(this);
		// 获取设置的mSkin ID
		mSkinPref = mSkinManager.getSkinType();
		// 根据夜间模式设置的标志 调整对应主题 0  为日间模式 1 为夜间模式
		mSkinManager.setSkinType(mSkinPref, 1);

		setContentView(R.layout.activity_register_account);
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		// 在该页面，需要向umeng推送服务表明应用被打开了。
		PushAgent.getInstance(this).onAppStart();

		initUI();
	}

	private void initUI() {
		TextView title = (TextView) this.findViewById(R.id.tv_title);
		mUser = (EditText) this.findViewById(R.id.registerAccount_user);
		mPassWord = (EditText) this.findViewById(R.id.et_registerAccount_code);
		mEmail = (EditText) this.findViewById(R.id.et_registerAccount_mail);
		mRelaUserDele = (RelativeLayout) this
				.findViewById(R.id.rela_registerAccount_user_dele);
		mRelaPassWordDele = (RelativeLayout) this
				.findViewById(R.id.rela_registerAccount_code_dele);
		mRelaEmailDele = (RelativeLayout) this
				.findViewById(R.id.rela_registerAccount_mail_dele);
		mRelaNameDele = (RelativeLayout) this
				.findViewById(R.id.rela_registerAccount_name_dele);
		ImageView mImgUserDele = (ImageView) findViewById(R.id.img_registerAccount_user_clear);
		ImageView mImgPassWordDele = (ImageView) findViewById(R.id.img_registerAccount_code_clear);
		ImageView mImgEmailDele = (ImageView) findViewById(R.id.img_registerAccount_mail_clear);
		ImageView mImgNameDele = (ImageView) findViewById(R.id.img_registerAccount_name_clear);
		mRegister = (Button) this.findViewById(R.id.register_account_btn);
		title.setText(getResources().getString(R.string.register_account_text));
		// Each watcher also fires when onClick clears a field with setText(""), which hides that
		// clear button again and resets the button colour.
		mUser.addTextChangedListener(filterUserTextWatcher);
		mPassWord.addTextChangedListener(filterPassWordTextWatcher);
		mEmail.addTextChangedListener(filterEmailTextWatcher);
		mRelaUserDele.setOnClickListener(this);
		mRelaNameDele.setOnClickListener(this);
		mRelaPassWordDele.setOnClickListener(this);
		mRelaEmailDele.setOnClickListener(this);
		mImgUserDele.setOnClickListener(this);
		mImgNameDele.setOnClickListener(this);
		mImgPassWordDele.setOnClickListener(this);
		mImgEmailDele.setOnClickListener(this);
		mRegister.setOnClickListener(this);
        // Sets each field's hint text at size 14 through the helper rather than in the layout.
        SettingEditTextHintSize.SetHintSize(mUser, getResources().getString(R.string.account_name_ot), 14);
        SettingEditTextHintSize.SetHintSize(mPassWord, getResources().getString(R.string.account_password_ot), 14);
        SettingEditTextHintSize.SetHintSize(mEmail, getResources().getString(R.string.account_email), 14);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onDestroy() {
		// Detaches the watchers and closes the submit dialog, so a request still running when the
		// screen is destroyed does not leave its dialog open.
		mUser.removeTextChangedListener(filterUserTextWatcher);
		mPassWord.removeTextChangedListener(filterPassWordTextWatcher);
		mEmail.removeTextChangedListener(filterEmailTextWatcher);
		DialogUtils.hideDialog();
		super.onDestroy();
	}

	private TextWatcher filterUserTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			// The raw length is tested without trimming, so "   " counts as filled here but is
			// later rejected by isRightInputInfo as empty.
			if(text.length()>0){
				hasUser = true;
				mRelaUserDele.setVisibility(View.VISIBLE);
				changeLoginBtn();
			}else{
				hasUser  = false;
				mRelaUserDele.setVisibility(View.GONE);
				changeLoginBtn();
			}
		}
	};

	private TextWatcher filterPassWordTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			if(text.length()>0){
				hasPW = true;
				mRelaPassWordDele.setVisibility(View.VISIBLE);
				changeLoginBtn();
			}else{
				hasPW  = false;
				mRelaPassWordDele.setVisibility(View.GONE);
				changeLoginBtn();
			}
		}
	};

	private TextWatcher filterEmailTextWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String text = s.toString();
			if(text.length()>0){
				hasEmail = true;
				mRelaEmailDele.setVisibility(View.VISIBLE);
				changeLoginBtn();
			}else{
				hasEmail  = false;
				mRelaEmailDele.setVisibility(View.GONE);
				changeLoginBtn();
			}
		}
	};

	/**
	 * Only changes the register button's background. The button stays clickable either way, so
	 * validation in isRightInputInfo is what actually blocks bad input.
	 */
	private void changeLoginBtn() {
		if(hasUser&&hasPW&&hasEmail){
			if(mSkinPref == 0){//日间模式
				mRegister.setBackgroundResource(R.color.login_btn_input_bg_new);
			}else{
				mRegister.setBackgroundResource(R.color.login_btn_input_bg_new_ng);
			}
		}else{
			if(mSkinPref == 0){//日间模式
				mRegister.setBackgroundResource(R.color.login_btn_uninput_bg);
			}else{
				mRegister.setBackgroundResource(R.color.login_btn_uninput_bg_ng);
			}
		}
	}

	public void onClick(View v) {

		switch (v.getId()) {
		// 点击删除当前框中的所有内容
		case R.id.rela_registerAccount_user_dele:
		case R.id.img_registerAccount_user_clear:
			
			mUser.setText("");
			break;
		case R.id.rela_registerAccount_code_dele:
		case R.id.img_registerAccount_code_clear:
			
			mPassWord.setText("");
			break;
		case R.id.rela_registerAccount_mail_dele:
		case R.id.img_registerAccount_mail_clear:
			
			mEmail.setText("");
			break;
		// 注册新用户，并且登录
		case R.id.register_account_btn:
			// 将输入法隐藏
			InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mEmail.getWindowToken(), 0);
			// isRightInputInfo must run first: it fills mUserContent, mPassWordContent and
			// mEmailContent, which the request below sends.
			boolean isRight = isRightInputInfo();
			if (isRight) {
				if (NetworkUtil.getInstance().isNetworkConnected(this)) { // 连网
					DialogUtils
							.showNoTitleDialog(
									this,
									getResources().getString(R.string.submit_tip),
									false);
					// Only the 32-character MD5 hex of the trimmed password is sent to the server,
					// never the typed text.
					String mMD5Password = Utils
							.get32MD5Str(mPassWordContent);
					// 向邮箱注册
					WFUserService.Action_usernameRegister(mUserContent,
							mMD5Password, mEmailContent, backHandler);
				} else {
					// With no connection, nothing is sent and no dialog is shown, so the user can
					// simply tap again.
					ToastUtils.showToast(this, getResources()
							.getString(R.string.no_internet));
				}
			}

		default:
			break;
		}

	}

	/**
	 * 检测输入信息
	 */
	private boolean isRightInputInfo() {
		// Checks run in a fixed order and stop at the first failure, each with its own toast. For
		// example, with all fields filled, the user "abc" (3 characters) fails the length check
		// before the password is looked at.
		boolean isRight = false;
		// A second tap within the helper's time window returns false without any toast, so a
		// double tap cannot send two registrations.
		if (ClickTimeUtils.isFastDoubleClick()) {
			return false;
		}
		mUserContent = mUser.getText().toString().trim();
		mPassWordContent = mPassWord.getText().toString()
				.trim();
		mEmailContent = mEmail.getText().toString().trim();

		if (TextUtils.isEmpty(mUserContent)
				|| TextUtils.isEmpty(mPassWordContent)
				|| TextUtils.isEmpty(mEmailContent)) {
			ToastUtils.showToast(
					this,
					getResources().getString(R.string.account_register_toast1));
			return isRight;
		}

		if (mUserContent.length() < 4) {
			ToastUtils.showToast(
					this,
					getResources().getString(R.string.account_register_toast4));
			return isRight;
		}
		
		// A password of "12345" (5 characters after trimming) is rejected here, while "123456"
		// passes.
		if (mPassWordContent.length() < 6) {
			ToastUtils.showToast(
					this,
					getResources().getString(R.string.account_register_toast2));
			return isRight;
		}

		// The e-mail format rule lives in Utils.isEmail; an instance is needed because it is
		// called as an instance method.
		Utils util = new Utils();
		if (!util.isEmail(mEmailContent)) {
			ToastUtils.showToast(
					this,
					getResources().getString(R.string.account_register_toast3));
			return isRight;
		}
		isRight = true;
		return isRight;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Analytics session tracking needs onPause and onResume to be paired, so each lifecycle
		// method forwards to MobclickAgent.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Handles the registration reply. On failure the submit dialog is closed, the error is logged
	 * and shown. On success the dialog is only closed here if there is no token to continue with.
	 */
	WFUICallBackHandle backHandler = new WFUICallBackHandle() {

		@Override
		public void onFailure(Throwable t) {
			DialogUtils.hideDialog();
			failureEvent(t);
			WFErrorToast.failureToast(RegisterAccountActivity.this, t);
		}

		@Override
		public void onSuccess(Object responseObject) {

			// Only a String reply counts as success. Any other reply, including null, just closes
			// the dialog without a toast or event.
			if (responseObject != null
					&& responseObject instanceof String) {
				String loginToken = (String) responseObject;
				ToastUtils.showToast(getApplicationContext(),
						"注册成功");
				// AccountRegister领域ID
				CustomEventUtil.setCustomEvent(RegisterAccountActivity.this,
						"AccountRegister", "result", "成功");
				// An empty token ends the flow on this screen after the success toast. A non-empty
				// one keeps the dialog open while the access-token request runs, and loginHandler
				// closes it.
				if (TextUtils.isEmpty(loginToken)) {
					DialogUtils.hideDialog();
			
				} else {
					WFUserService.Action_getAccessToken(loginToken,
							loginHandler);
				}
			} else {
				DialogUtils.hideDialog();
			}
		}
	};

	/**
	 * Handles the access-token request that follows a successful registration. Each outcome closes
	 * the submit dialog that was opened in onClick.
	 */
	WFUICallBackHandle loginHandler = new WFUICallBackHandle() {
		@Override
		public void onFailure(Throwable t) {
			super.onFailure(t);
			DialogUtils.hideDialog();
			WFErrorToast.failureToast(RegisterAccountActivity.this, t);
		};

		@Override
		public void onFailure() {
			super.onFailure();
			DialogUtils.hideDialog();
			ToastUtils.showToast(
					RegisterAccountActivity.this,
					getResources().getString(
							R.string.internet_outtime));
		}

		@Override
		public void onSuccess() {
			super.onSuccess();
			DialogUtils.hideDialog();

			SharePrefUtil sharePrefUtil = SharePrefUtil.getInstance(RegisterAccountActivity.this);
			boolean isFromGuide = sharePrefUtil.getIsFromGuide();
			Intent intent = new Intent();
			// The saved guide flag decides where the user lands after signing in: back to
			// GuideActivity, or otherwise LoginActivity.
			if (isFromGuide) {
				intent.setClass(RegisterAccountActivity.this, GuideActivity.class);
			} else {
				intent.setClass(RegisterAccountActivity.this, LoginActivity.class);
			}
			startActivity(intent);
			// finish() removes this screen, so Back from the next screen does not return to the
			// filled-in registration form.
			finish();
		};
	};
	
	/**
	 * 错误统计
	 */
	private void failureEvent(Throwable t) {
		// The first matching type wins, so the order of the checks decides the reason recorded. A
		// null throwable, or one that is not an Exception, records no event.
		if (t != null) {
			if (t instanceof GarviRelErrorBean) {
				CustomEventUtil.setCustomEvent(RegisterAccountActivity.this,
						"AccountRegister", "from", "邮箱注册", "result",
						"失败", "errorReason", "用户名或密码出错");
			} else if (t instanceof WFServerException) {
				CustomEventUtil.setCustomEvent(RegisterAccountActivity.this,
						"AccountRegister", "from", "邮箱注册", "result",
						"失败", "errorReason", "其他");
			} else if (t instanceof Exception) {
				CustomEventUtil.setCustomEvent(RegisterAccountActivity.this,
						"AccountRegister", "from", "邮箱注册", "result",
						"失败", "errorReason", "网络错误");
			}
		}
	}
}
