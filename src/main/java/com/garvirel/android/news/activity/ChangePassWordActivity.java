/*
 * Changes the account password through MutualWithService request type 3, whose result arrives on a
 * worker thread in setResult(String). The click handler validates the three fields, MD5-hashes the
 * old and new passwords and posts them with the stored access token. setResult turns the JSON into
 * a Message tagged "success", "error" or "fail" and hands it to the main-thread handler, which
 * hides the progress dialog and shows the outcome. mError is written on the worker thread before
 * the message is sent and read afterwards in the handler, and the static instance exposed by
 * getAct() is cleared in onDestroy.
 */
package com.garvirel.android.news.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.helper.WFURLHelper;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.Errors;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 修改密码(旧版，通过MutualWithService type 3提交，结果由setResult(String)返回)
 */
public class ChangePassWordActivity extends NewsCallbackActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance, so a
	 * newer instance is not wiped.
	 */
	private static ChangePassWordActivity changePassWordActivity;
	private EditText mOldPassword;
	private EditText mPassword;
	private EditText mPasswordConfirm;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;
	/** 服务器返回的错误提示 */
	private String mError;

	/** 服务返回在工作线程，界面处理放到主线程 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			// The dialog is hidden for every message; "fail" and "outtime" match no branch and
			// show nothing more.
			DialogUtils.hideDialog();
			String obj = (String) msg.obj;
			if ("success".equals(obj)) {
				ToastUtils.showToast(ChangePassWordActivity.this,
						getResources().getString(R.string.password_modify_success_toast));
				finish();
			} else if ("error".equals(obj)) {
				if (TextUtils.isEmpty(mError)) {
					// With no server text, Errors.ErrorsShow maps the errorno carried in arg1 to a
					// message.
					Errors.ErrorsShow(ChangePassWordActivity.this, msg.arg1);
				} else {
					ToastUtils.showToast(ChangePassWordActivity.this, mError);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_password_modify);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		changePassWordActivity = this;
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.set_password_title));
		mOldPassword = (EditText) findViewById(R.id.et_old_password);
		mPassword = (EditText) findViewById(R.id.et_new_password);
		mPasswordConfirm = (EditText) findViewById(R.id.et_confirm_password);
		Button complete = (Button) findViewById(R.id.tv_complete_set);
		complete.setBackgroundResource(mSkinPref == 0 ? R.color.login_btn_input_bg_new
				: R.color.login_btn_input_bg_new_ng);
		complete.setOnClickListener(this);
	}

	public static ChangePassWordActivity getAct() {
		return changePassWordActivity;
	}

	@Override
	public void onClick(View v) {
		// A single guard drops clicks on other views and fast double taps before any field is
		// read.
		if (v.getId() != R.id.tv_complete_set || ClickTimeUtils.isFastDoubleClick()) {
			return;
		}
		String oldPassword = mOldPassword.getText().toString().trim();
		String password = mPassword.getText().toString().trim();
		String confirm = mPasswordConfirm.getText().toString().trim();
		if (TextUtils.isEmpty(oldPassword) || TextUtils.isEmpty(password) || TextUtils.isEmpty(confirm)) {
			ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast1));
		} else if (password.length() < 6) {
			ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast2));
		} else if (!password.equals(confirm)) {
			ToastUtils.showToast(this, getResources().getString(R.string.password_lenght_toast));
		} else if (!NetworkUtil.getInstance().isNetworkConnected(this)) {
			ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
		} else {
			DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.submit_tip), false);
			String token = SharePrefUtil.getInstance(this).getToken();
			String appInfo = AppInfo.getInstance().AppInfoSearch(this);
			// type 3: user为旧密码，name为新密码，passWord为access_token
			new MutualWithService().dataPost(this, Utils.get32MD5Str(oldPassword), Utils.get32MD5Str(password),
					token, null, null, appInfo, 3, WFURLHelper.User_getApiChangePassword(), null, this);
		}
	}

	/**
	 * 修改密码的服务返回(工作线程)
	 */
	public void setResult(String mBackResult) {
		Message ms = Message.obtain();
		// "fail" remains for an empty body or one that is not valid JSON.
		ms.obj = "fail";
		if (!TextUtils.isEmpty(mBackResult)) {
			try {
				JSONObject result = new JSONObject(mBackResult);
				// 与WFUserService.Action_changePassword相同：成功返回status，失败返回error/errorno
				if (!TextUtils.isEmpty(result.optString("status"))) {
					ms.obj = "success";
				} else {
					ms.obj = "error";
					ms.arg1 = result.optInt("errorno");
					mError = result.optString("error");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// A message is sent in every case so the dialog is always hidden on the main thread.
		mHandler.sendMessage(ms);
	}

	@Override
	public void setTimeOutUIVisible() {
		Message ms = Message.obtain();
		// "outtime" matches no branch in the handler, so it only hides the dialog.
		ms.obj = "outtime";
		mHandler.sendMessage(ms);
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
	protected void onDestroy() {
		DialogUtils.hideDialog();
		if (changePassWordActivity == this) {
			changePassWordActivity = null;
		}
		super.onDestroy();
	}
}
