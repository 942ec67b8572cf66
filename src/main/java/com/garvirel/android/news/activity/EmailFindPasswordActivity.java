/*
 * Collects an email address, checks it in three steps (the input check, the email format, then the
 * network), shows a progress dialog and asks the user service for the usernames bound to that
 * address. The handler callback hides the dialog and sends both thrown errors and server error
 * beans down one failure path, which logs an analytics event and shows an error toast. On success
 * it turns the username field into one comma-separated string and starts SelectUsernameActivity
 * with it under the "getUsernameByEmail" extra.
 */
package com.garvirel.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.service.WFEmailFindPasswordUI;
import com.garvirel.android.news.service.WFUserService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 通过邮箱找回密码：输入绑定的邮箱，查出该邮箱下的用户名，交给SelectUsernameActivity选择后发送新密码
 */
public class EmailFindPasswordActivity extends SwipeBackActivity implements View.OnClickListener {

	private EditText mEtEmail;
	private String mEmail;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_email_find_password);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.find_password_title));
		mEtEmail = (EditText) findViewById(R.id.et_email_find_password);
		Button next = (Button) findViewById(R.id.btn_email_find_password);
		// Skin value 0 picks the normal button color; any other value picks the "_ng" color.
		next.setBackgroundResource(mSkinPref == 0 ? R.color.login_btn_input_bg_new : R.color.login_btn_input_bg_new_ng);
		next.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_email_find_password) {
			return;
		}
		// Trimming lets an address typed with surrounding spaces still pass the format check
		// below.
		mEmail = mEtEmail.getText().toString().trim();
		// When this check fails, the method stops here and shows no toast of its own.
		if (!new WFEmailFindPasswordUI().isCheckInput(this, mEmail)) {
			return;
		}
		// The format toast wins over the network toast, and the request is sent only when both
		// checks pass.
		if (!Utils.isEmail(mEmail)) {
			ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast3));
		} else if (!NetworkUtil.getInstance().isNetworkConnected(this)) {
			ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
		} else {
			// The dialog stays up until the handler's onSuccess or onFailure hides it, or until
			// onDestroy runs.
			DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.submit_tip), false);
			WFUserService.Action_getUsernameByEmail(mEmail, handler);
		}
	}

	WFUICallBackHandle handler = new WFUICallBackHandle() {

		@Override
		public void onFailure(Throwable t) {
			DialogUtils.hideDialog();
			CustomEventUtil.setCustomEvent(EmailFindPasswordActivity.this, "AccountForgot", "from", "邮箱找回密码",
					"result", "失败");
			WFErrorToast.failureToast(EmailFindPasswordActivity.this, t);
		}

		@Override
		public void onSuccess(Object responseObject) {
			DialogUtils.hideDialog();
			if (!(responseObject instanceof JSONObject)) {
				return;
			}
			JSONObject json = (JSONObject) responseObject;
			GarviRelErrorBean error = (GarviRelErrorBean) GarviRelErrorBean.createBean(json, GarviRelErrorBean.class);
			// A response with a non-empty error string counts as a failure, so the same analytics
			// event and error toast run as for a thrown error.
			if (error != null && !TextUtils.isEmpty(error.getError())) {
				onFailure(error);
				return;
			}
			// 用户名可能是数组或逗号分隔的字符串，SelectUsernameActivity要逗号分隔的
			String usernames;
			// For example, ["alice","bob"] becomes "alice,bob," with a trailing comma, a string
			// "alice,bob" is used as it is, and a missing field gives "" through optString.
			JSONArray array = json.optJSONArray("username");
			if (array != null) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < array.length(); i++) {
					sb.append(array.optString(i)).append(",");
				}
				usernames = sb.toString();
			} else {
				usernames = json.optString("username");
			}
			// Stripping commas first means an array of empty names, such as ["",""] giving ",,",
			// also counts as no account.
			if (TextUtils.isEmpty(usernames.replace(",", ""))) {
				ToastUtils.showToast(EmailFindPasswordActivity.this, "该邮箱没有绑定任何账号");
				return;
			}
			Intent intent = new Intent(EmailFindPasswordActivity.this, SelectUsernameActivity.class);
			intent.putExtra("getUsernameByEmail", usernames);
			startActivity(intent);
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
		// Hiding the dialog here keeps it from outliving the activity when a request is still
		// pending at destroy time.
		DialogUtils.hideDialog();
		super.onDestroy();
	}
}
