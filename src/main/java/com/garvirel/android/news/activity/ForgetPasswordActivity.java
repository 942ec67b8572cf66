/*
 * Runs the forgotten-password screen: the user enters a user name and the text shown in a
 * verification image, and on submit both are posted with the app info to the forgetPassword
 * endpoint through MutualWithService, with this activity passed in as its callback. setResult
 * receives the raw reply and analysisJson decides success, storing mEmail or mError. Each outcome
 * becomes a string message for mHandler, which hides the progress dialog and shows a toast. A
 * failed reply, or a timeout while the network is up, requests a new verification image. A static
 * field exposes the latest instance through getAct.
 */
package com.garvirel.android.news.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SettingEditTextHintSize;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.VerifyImageTask;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.apache.http.client.CookieStore;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPasswordActivity extends NewsCallbackActivity implements View.OnClickListener {

	private EditText mName;
	private EditText mETCode;
	private RelativeLayout mDele;
	private ImageView mImgCode;
	private ImageView mImgCodeUpdate;
	private Button mSure;

	private String mCodeContent;
	private String mNameContent;

	private String mAppInfo;
	private String mEmail;

	private CookieStore cookieStore;

	private SkinSettingManager mSkinManager;
	private int mSkinPref;
	private RelativeLayout mRelaCodeUpdate;
	private Animation mOperatingAnim;

	/**
	 * Holds the most recently created instance for getAct; it is set in onCreate and left in place
	 * by onDestroy.
	 */
	private static ForgetPasswordActivity forgetPasswordActivity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		// The skin is applied before setContentView; mSkinPref is read again by the name text
		// watcher, which handles only the values 0 and 1.
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_forget_password);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		PushAgent.getInstance(this).onAppStart();
		forgetPasswordActivity = this;
		initUI();
		mAppInfo = AppInfo.getInstance().AppInfoSearch(this);
		// Requests the first verification image at once, into mImgCode; mAppInfo has to be filled
		// on the line above because it is passed with the request.
		VerifyImageTask.registerVerifyTask(this, "https://passport.newsapp.example/api2/imgcode", mAppInfo, mImgCode, 1);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ToastUtils.cancelToast();
	}

	private void initUI() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		mName = (EditText) findViewById(R.id.forget_pw_et_login_name);
		mETCode = (EditText) findViewById(R.id.et_forget_pw_verify_code);
		mDele = (RelativeLayout) findViewById(R.id.forget_pw_rela_user_dele);
		mRelaCodeUpdate = (RelativeLayout) findViewById(R.id.rela_forget_pw_verify_code_update);
		ImageView mImgDele = (ImageView) findViewById(R.id.forget_pw_img_user_clear);
		mImgCodeUpdate = (ImageView) findViewById(R.id.img_forget_pw_verify_code_update);
		mImgCode = (ImageView) findViewById(R.id.img_forget_pw_verify_code_clear);
		mSure = (Button) findViewById(R.id.forget_pw_sure);

		title.setText(getResources().getString(R.string.forget_password_text));
		mDele.setOnClickListener(this);
		mImgDele.setOnClickListener(this);
		mRelaCodeUpdate.setOnClickListener(this);
		mSure.setOnClickListener(this);
		mImgCodeUpdate.setOnClickListener(this);
		mName.addTextChangedListener(filterUserTextWatcher);
		SettingEditTextHintSize.SetHintSize(mName, "请输入用户名,中英文均可", 14);
		SettingEditTextHintSize.SetHintSize(mETCode, "请输入验证码", 14);
		// Hides any progress dialog still open through DialogUtils.
		DialogUtils.hideDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The animation is loaded only here, so startProgress does nothing, not even request a new
		// image, until the first onStart has run.
		mOperatingAnim = AnimationUtils.loadAnimation(this, R.anim.update_progress);
		// Clears any spin left on the refresh icon from before the activity was stopped.
		stopProgress();

	}

	public void stopProgress() {
		mImgCodeUpdate.clearAnimation();
	}

	/**
	 * Spins the refresh icon and requests a new image; the spin is cleared through the public
	 * stopProgress or on the next onStart.
	 */
	private void startProgress() {
		if (mOperatingAnim != null) {
			mImgCodeUpdate.startAnimation(mOperatingAnim);
			VerifyImageTask.registerVerifyTask(this, "https://passport.newsapp.example/api2/imgcode", mAppInfo, mImgCode, 1);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		DialogUtils.hideDialog();
		mName.removeTextChangedListener(filterUserTextWatcher);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.forget_pw_rela_user_dele:
		case R.id.forget_pw_img_user_clear:
			mName.setText("");
			break;
		case R.id.rela_forget_pw_verify_code_update:
		case R.id.img_forget_pw_verify_code_update:
			// The old code cannot match a new image, so the field is emptied before a new one is
			// requested.
			mETCode.setText("");
			startProgress();
			break;
		case R.id.forget_pw_sure:
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(mETCode.getWindowToken(), 0);
			// isRightInputInfo also fills mNameContent and mCodeContent, which the post below
			// reads, so it must run first.
			if (isRightInputInfo()) {
				// This dialog is hidden by mHandler for every message it handles: success, error
				// or timeout.
				DialogUtils.showNoTitleDialog(ForgetPasswordActivity.this, "正在提交…", false);
				new MutualWithService().dataPost(this, mNameContent, null, null, null, mCodeContent, mAppInfo, 2, "https://passport.newsapp.example/api2/forgetPassword", cookieStore, this);
			}
			break;
		default:
			break;
		}
	}

	public static ForgetPasswordActivity getAct() {
		return forgetPasswordActivity;
	}

	/**
	 * Null or empty replies do nothing at all, so the submit dialog stays up until a timeout
	 * message arrives. On success it queues the success toast, opens MainActivity unless the
	 * intent carried isFromGuide=true, and finishes; failures are already reported inside
	 * analysisJson.
	 */
	public void setResult(String mBackResult) {
		Log.e("forget", "mBackResult  " + mBackResult );
		if (mBackResult != null && !mBackResult.equals("")) {
			boolean isSuccess = analysisJson(mBackResult);
			Log.e("forget", "isLoginSuccess  " + isSuccess );
			if (isSuccess) {
				Log.e("setResult", mEmail);
				if (mEmail != null) {
					// Without an email the toast text stays whatever it held before.
					mSuccessMessage = "新密码已经成功发送您的安全邮箱(" + mEmail + ").";
				}
				// The message is queued before finish(), so the toast is still shown after the
				// screen closes.
				Message ms = Message.obtain();
				ms.obj = "backResult";
				mHandler.sendMessage(ms);

				boolean isFromGuide = getIntent().getBooleanExtra("isFromGuide", false);
				if (!isFromGuide) {
					Intent intent = new Intent();
					intent.setClass(this, MainActivity.class);
					startActivity(intent);
				}
				finish();


			}

		}
	}

	/**
	 * Both are written before their message is sent and read by mHandler when it shows the toast.
	 */
	private String mSuccessMessage;
	private String mError;

	/**
	 * Success means that "success" is present, non-null and not false. Example: {"success":false}
	 * counts as a failure.
	 */
	private boolean analysisJson(String s) {
		boolean isResultSuccess = false;
		try {
			JSONObject result = new JSONObject(s);

			// Examples: {} or {"success":null} fails through isNull; {"success":true} succeeds.
			if (result.isNull("success") || !result.optBoolean("success", true)) {
				isResultSuccess = false;

			} else {
				isResultSuccess = true;
			}
			Log.e("forget", "result  " + result.toString() );
			Log.e("forget", "isResultSuccess  " + isResultSuccess );

			if (!isResultSuccess) {
				//失败
				VerifyImageTask.registerVerifyTask(this, "https://passport.newsapp.example/api2/imgcode", mAppInfo, mImgCode, 1);
				// A failure reply without "error" still shows a generic error message.
				mError = result.optString("error", "操作失败，请重试");
				Log.e("forget", "error  " + mError );
				Message ms = Message.obtain();
				ms.obj = "error";
				mHandler.sendMessage(ms);
			} else {
				// optString gives "" when "email" is absent, so mEmail is not null and the message
				// shows empty parentheses.
				mEmail = result.optString("email");
			}


		} catch (JSONException e) {
			e.printStackTrace();
			// A reply that is not JSON is a failure too: the dialog goes and an error is shown.
			mError = "操作失败，请重试";
			Message ms = Message.obtain();
			ms.obj = "error";
			mHandler.sendMessage(ms);
		}
		return isResultSuccess;
	}

	/**
	 * Returns false with no toast while ClickTimeUtils.isFastDoubleClick() is true, so a quick
	 * second tap is ignored. Input is trimmed before checking: "  bob " becomes "bob", and a name
	 * of only spaces counts as empty.
	 */
	private boolean isRightInputInfo() {
		boolean isRightInput = false;

		if (!ClickTimeUtils.isFastDoubleClick()) {
			mNameContent = mName.getText().toString().trim();
			mCodeContent = mETCode.getText().toString().trim();
			Log.e("ForgetPasswordActivity", "mCodeContent  " + mCodeContent );
			if (!TextUtils.isEmpty(mNameContent) && !TextUtils.isEmpty(mCodeContent)) {
				isRightInput = true;
			} else {
				ToastUtils.showToast(this, "请输入完整信息");
			}
		}


		return isRightInput;
	}

	/**
	 * Shows the clear button and switches the submit background whenever the name field is
	 * non-empty. A skin value other than 0 or 1 leaves the background unchanged.
	 */
	private TextWatcher filterUserTextWatcher = new TextWatcher() {


		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String txt = s.toString();
			if (txt.length() > 0) {
				mDele.setVisibility(View.VISIBLE);
				if (mSkinPref == 0) {
					mSure.setBackgroundResource(R.color.login_btn_input_bg_new);
				} else if (mSkinPref == 1) {
					mSure.setBackgroundResource(R.color.login_btn_input_bg_new_ng);
				}
			} else {
				mDele.setVisibility(View.GONE);
				if (mSkinPref == 0) {
					mSure.setBackgroundResource(R.color.login_btn_uninput_bg);
				} else if (mSkinPref == 1) {
					mSure.setBackgroundResource(R.color.login_btn_uninput_bg_ng);
				}
			}

		}
	};


	/**
	 * Timeouts go through the same handler, so the dialog is hidden there as well.
	 */
	@Override
	public void setTimeOutUIVisible() {
		Message ms = Message.obtain();
		ms.obj = "outtime";
		mHandler.sendMessage(ms);
	}

	/**
	 * Created in a field initializer on the thread that builds the activity, so handleMessage runs
	 * on that thread's looper. It hides the dialog before acting on any obj value.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			String obj = (String) msg.obj;
			DialogUtils.hideDialog();
			if (obj.equals("outtime")) {
				// A new image is requested only when the network is connected; without one, only
				// the dialog is hidden.
				if (NetworkUtil.getInstance().isNetworkConnected(ForgetPasswordActivity.this)) {
					VerifyImageTask.registerVerifyTask(ForgetPasswordActivity.this, "https://passport.newsapp.example/api2/imgcode", mAppInfo, mImgCode, 1);
				}
			} else if (obj.equals("backResult")) {
				CustomEventUtil.setCustomEvent(ForgetPasswordActivity.this, "AccountForgot", "result", "成功");
				ToastUtils.showToast(ForgetPasswordActivity.this, mSuccessMessage);
			} else if (obj.equals("error")) {
				CustomEventUtil.setCustomEvent(ForgetPasswordActivity.this, "AccountForgot", "result", "失败");
				ToastUtils.showToast(ForgetPasswordActivity.this, mError);
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with MobclickAgent.onResume below for session analytics.
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

}
