/*
 * Links the account behind a login token to an existing account entered by username and password.
 * Two text watchers track whether each field is non-empty so the next button can be styled.
 * Tapping next validates both fields, hashes the trimmed password with Utils.get32MD5Str and logs
 * in through Action_usernameLogin. Login success chains into Action_bindPhone with the token and
 * "0"; on error number 11201 a confirm dialog retries the bind with "1", while 11204 and other
 * errors show an alert or a toast. Bind success saves the mobile cache flag and password-set
 * state, then opens the guide or the login screen depending on a stored guide flag.
 */
package com.garvirel.android.news.activity;

import android.app.AlertDialog;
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
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.bean.WFUserBean;
import com.garvirel.android.news.bean.WFUserInfoBean;
import com.garvirel.android.news.service.WFUserService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.umeng.analytics.MobclickAgent;

public class PhoneRegisterbindingUserActivity extends SwipeBackActivity implements View.OnClickListener {

	private EditText mUser,mPassword;
	private Button mNext;
	private String mNameContent;
	private String mPassWordContent;
	protected boolean hasUserName,hasPassword;
	/**
	 * Read from shared preferences at creation; after a successful bind it chooses GuideActivity
	 * over LoginActivity.
	 */
	private boolean mIsFromGuide;
	private SharePrefUtil mSharePrefUtil;
	/**
	 * Required: the bind calls send it, and an empty value closes the screen.
	 */
	private String loginToken;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_binding_orther_account_from_phone);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mSharePrefUtil = SharePrefUtil.getInstance(this);
		mIsFromGuide = mSharePrefUtil.getIsFromGuide();
		loginToken = getIntent().getStringExtra("loginToken");
		// finish() only schedules closing, so onCreate carries on and initUI still runs.
		if (TextUtils.isEmpty(loginToken)) {
			finish();
		}
		initUI();
	}

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.phone_binding_user_title));
		mUser = (EditText) findViewById(R.id.et_binding_user);
		mPassword = (EditText) findViewById(R.id.et_password);
		mNext = (Button) findViewById(R.id.phone_register_account_next_btn);
		mNext.setOnClickListener(this);
		mUser.addTextChangedListener(filterNameTextWatcher);
		mPassword.addTextChangedListener(filterPasswordTextWatcher);
	}

	@Override
	protected void onDestroy() {
		mUser.removeTextChangedListener(filterNameTextWatcher);
		mPassword.removeTextChangedListener(filterPasswordTextWatcher);
		DialogUtils.hideDialog();
		super.onDestroy();
	}

	/**
	 * hasUserName means the username field is non-empty and hasPassword means the password field is
	 * non-empty; the button is styled as ready only when both hold.
	 */
	private TextWatcher filterNameTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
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

	private TextWatcher filterPasswordTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			if (s.toString().length() > 0) {
				hasPassword = true;
				changeLoginBtn();
			} else {
				hasPassword = false;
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
	 * Ready styling needs both fields non-empty, e.g. username "a" with an empty password still
	 * gets an uninput background.
	 */
	private void changeLoginBtn() {
		if (hasUserName && hasPassword) {
			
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

	/** 判断用户名、密码是否正确 */
	private boolean isRightInputInfo() {
		boolean result = false;
		// 防快速点击
		if (!ClickTimeUtils.isFastDoubleClick()) {
			mNameContent = mUser.getText().toString().trim();
			mPassWordContent = mPassword.getText().toString().trim();
			if (TextUtils.isEmpty(mNameContent) || TextUtils.isEmpty(mPassWordContent)) {
				ToastUtils.showToast(PhoneRegisterbindingUserActivity.this, getResources().getString(R.string.account_register_toast1));
			} else if (mPassWordContent.length() < 6) {
				ToastUtils.showToast(PhoneRegisterbindingUserActivity.this, getResources().getString(R.string.account_register_toast2));
			} else {
				result = true;
			}
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.phone_register_account_next_btn:
			if (isRightInputInfo()) {
				if (NetworkUtil.getInstance().isNetworkConnected(PhoneRegisterbindingUserActivity.this)) {
					DialogUtils.showNoTitleDialog(PhoneRegisterbindingUserActivity.this, "", false);
					// Only the hashed form of the trimmed password is passed to the service.
					String md5Password = Utils.get32MD5Str(mPassWordContent);
					// The dialog opened above stays up through login and the following bind until
					// bindHandle hides it.
					WFUserService.Action_usernameLogin(mNameContent, md5Password, loginHandler);

				} else {
					ToastUtils.showToast(PhoneRegisterbindingUserActivity.this, getResources().getString(R.string.no_internet));
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * On success the dialog is not hidden because the bind request follows straight away.
	 */
	WFUICallBackHandle loginHandler = new WFUICallBackHandle() {

		@Override
		public void onFailure(Throwable error) {
			super.onFailure(error);
			DialogUtils.hideDialog();
			WFErrorToast.failureToast(PhoneRegisterbindingUserActivity.this, error);
		}

		@Override
		public void onSuccess() {
			super.onSuccess();
			// First bind attempt sends "0"; only the confirmed retry in oklis sends "1".
			WFUserService.Action_bindPhone(loginToken, "0", bindHandle);

		}
	};
	
	WFUICallBackHandle bindHandle = new WFUICallBackHandle() {

		@Override
		public void onFailure(Throwable error) {
			DialogUtils.hideDialog();
			// Anything that is not a GarviRelErrorBean, null included, goes to the generic failure
			// toast.
			if ((error != null)&&(error instanceof GarviRelErrorBean)) {
				GarviRelErrorBean errorbean=(GarviRelErrorBean)error;
				// This number offers a confirm dialog whose positive button runs oklis; cancelling
				// leaves the user on this screen.
				if(errorbean.getErrorno()==11201){
					new AlertDialog.Builder(PhoneRegisterbindingUserActivity.this)
					.setTitle(R.string.hints)
					.setMessage(getResources().getString(R.string.bind_phone_from_orther_toast))
					.setPositiveButton("确定", oklis)
					.setNegativeButton("取消", null).show();
				}else if (errorbean.getErrorno()==11204){
					// The alert has no listener, so the user stays on this screen.
					DialogUtils.showAlertDialogNoCancel(PhoneRegisterbindingUserActivity.this, null, R.string.bind_phone_failure_toast);
				}else {
					// Other server errors show the server's own message text.
					ToastUtils.showToast(PhoneRegisterbindingUserActivity.this,errorbean.getError());
				}
			} else {
				WFErrorToast.failureToast(PhoneRegisterbindingUserActivity.this, error);
			}

		}

		@Override
		public void onSuccess() {
			DialogUtils.hideDialog();
			ToastUtils.showToast(PhoneRegisterbindingUserActivity.this, getResources().getString(R.string.bind_success_toast));
			WFUserBean.saveMobileHasCache(PhoneRegisterbindingUserActivity.this);
			//修改本地密码设置情况标识
			WFUserInfoBean.savePasswordSet(1);
			Intent i = new Intent();
			// The flag read in onCreate decides where the user lands after binding.
			if(mIsFromGuide){
				i.setClass(PhoneRegisterbindingUserActivity.this,GuideActivity.class);
			}else{
				i.setClass(PhoneRegisterbindingUserActivity.this,LoginActivity.class);
			}
			startActivity(i);
			finish();

		}
	};
	
	/**
	 * Reopens the progress dialog and retries the bind with "1" on the same bindHandle, so the
	 * outcome takes the same paths again.
	 */
	private DialogInterface.OnClickListener oklis=new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			DialogUtils.showNoTitleDialog(PhoneRegisterbindingUserActivity.this, "", false);
			WFUserService.Action_bindPhone(loginToken, "1", bindHandle);
			
		}
	};
}
