/*
 * Binds an email address to the account. Both fields are checked locally, then
 * WFUserService.Action_bindEmail is called while a progress dialog shows. backHandler receives the
 * result. On success the page finishes and the user is told to confirm from the mailbox. Error
 * 11201 asks the user to confirm and resends with force "1"; other failures go to WFErrorToast.
 */
package com.garvirel.android.news.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.service.WFUserService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 绑定邮箱：输入邮箱和登录密码提交，服务器向邮箱发送验证邮件
 */
public class BundleEmailActivity extends SwipeBackActivity implements View.OnClickListener {

	private EditText mEtEmail;
	private EditText mEtPassword;
	private String mEmail;
	private String mPassword;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_bundle_email);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText("绑定邮箱");
		mEtEmail = (EditText) findViewById(R.id.et_bundle_email);
		mEtPassword = (EditText) findViewById(R.id.et_bundle_email_password);
		Button submit = (Button) findViewById(R.id.btn_bundle_email);
		submit.setBackgroundResource(mSkinPref == 0 ? R.color.login_btn_input_bg_new : R.color.login_btn_input_bg_new_ng);
		submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ignores other views and taps that ClickTimeUtils reports as a fast double click.
		if (v.getId() != R.id.btn_bundle_email || ClickTimeUtils.isFastDoubleClick()) {
			return;
		}
		mEmail = mEtEmail.getText().toString().trim();
		mPassword = mEtPassword.getText().toString().trim();
		// Checks run in order: both fields non-empty, then email format, then network. Only the
		// first failing check shows a toast.
		if (TextUtils.isEmpty(mEmail) || TextUtils.isEmpty(mPassword)) {
			ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast1));
		} else if (!Utils.isEmail(mEmail)) {
			ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast3));
		} else if (!NetworkUtil.getInstance().isNetworkConnected(this)) {
			ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
		} else {
			bind("0");
		}
	}

	/**
	 * @param force "1"表示该邮箱已绑定其他账号时仍然绑定
	 */
	private void bind(String force) {
		// The dialog shown here is hidden in both callbacks and in onDestroy.
		DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.submit_tip), false);
		WFUserService.Action_bindEmail(mEmail, mPassword, force, backHandler);
	}

	WFUICallBackHandle backHandler = new WFUICallBackHandle() {

		@Override
		public void onSuccess() {
			DialogUtils.hideDialog();
			CustomEventUtil.setCustomEvent(BundleEmailActivity.this, "BindMail", "mode", "绑定邮箱", "result", "成功");
			ToastUtils.showToast(BundleEmailActivity.this, "验证邮件已发送，请登录邮箱完成绑定");
			finish();
		}

		@Override
		public void onFailure(Throwable t) {
			DialogUtils.hideDialog();
			CustomEventUtil.setCustomEvent(BundleEmailActivity.this, "BindMail", "mode", "绑定邮箱", "result", "失败");
			// Only error 11201 offers to retry. Confirming calls bind("1") with the same stored
			// email and password; "取消" just closes the dialog.
			if (t instanceof GarviRelErrorBean && ((GarviRelErrorBean) t).getErrorno() == 11201) {
				new AlertDialog.Builder(BundleEmailActivity.this).setTitle(R.string.hints)
						.setMessage("该邮箱已绑定其他账号，是否继续绑定？")
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								bind("1");
							}
						}).setNegativeButton("取消", null).show();
			} else {
				WFErrorToast.failureToast(BundleEmailActivity.this, t);
			}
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
		// Hides the progress dialog if the page is closed while the request is still pending.
		DialogUtils.hideDialog();
		super.onDestroy();
	}
}
