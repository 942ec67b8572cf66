/*
 * Lets the user unbind their phone number. The screen shows the masked number passed in as the
 * "unbindPhoneNum" extra. The button turns to its active colour once the input field holds text.
 * On a tap, the input is validated, the network is checked, and the text is sent to
 * WFUserService.Action_unbindPhone. The shared backHandler then closes the progress dialog. On
 * success it clears the cached mobile fields, logs an analytics event, returns result code 1 and
 * finishes; on failure it logs and shows the error and keeps the screen open.
 */
package com.garvirel.android.news.activity;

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
import com.garvirel.android.news.bean.WFUserBean;
import com.garvirel.android.news.bean.WFUserInfoBean;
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

public class UnBundlePhoneActivity extends SwipeBackActivity implements View.OnClickListener{
	private Button mNext; //下一步
	private EditText mEtNum; //密码
	private SkinSettingManager mSkinManager;
	private int mSkinPref; 
	/**
	 * True while the input field holds at least one character; the text watcher sets it and
	 * changeLoginBtn reads it to pick the button background.
	 */
	private boolean hasPW; //控制密码长度
	/**
	 * Trimmed input captured by isRightInputInfo, which onClick runs before sending this value, so
	 * it always holds the text from the current tap.
	 */
	private String mNumContent;
	private String mPhoneNum;
	private TextView mTvPhone;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		// The skin type is kept in mSkinPref: 0 selects the day colours in changeLoginBtn, and any
		// other value selects the night ones.
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_un_bundle_photo);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Intent intent = super.getIntent();
        // Null when the extra is absent; initUI then leaves the phone label as the layout defines
        // it.
        mPhoneNum = intent.getStringExtra("unbindPhoneNum");
        initUI();
    }
	
	private void initUI() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(getResources().getString(R.string.unbundlePhoto));
		mTvPhone = (TextView) findViewById(R.id.tv_unbind_phone_num);
		mEtNum = (EditText) findViewById(R.id.et_unbundlePhoto);
		mNext = (Button) findViewById(R.id.btn_unbundlePhoto);
		mNext.setOnClickListener(this);
		mEtNum.addTextChangedListener(filterNumTextWatcher); 
		if (mPhoneNum != null) {
			String hidePhone = Utils.hidePhone(mPhoneNum);
			mTvPhone.setText(hidePhone);
		}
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

	/**
	 * 在Activity销毁的时候解除绑定事件
	 */
	@Override
	protected void onDestroy() {
		mEtNum.removeTextChangedListener(filterNumTextWatcher);
		DialogUtils.hideDialog();//防止该页面finish后，submit_dialog会继续存在问题
		super.onDestroy();
	}

	/**
	 * 判断密码格式是否正确，并提交
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_unbundlePhoto:
			if (isRightInputInfo()) {
				if(NetworkUtil.getInstance().isNetworkConnected(this)){
					// The dialog opens before the request and both backHandler callbacks close it;
					// onDestroy also closes it if the screen goes away first.
					DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.submit_tip), false);
					// The first argument is a fixed type string and the trimmed input is the
					// second; backHandler receives the outcome.
					WFUserService.Action_unbindPhone("mobile",mNumContent,backHandler);
				}else{
					ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
				}
			}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * 当输入密码内容发生变化时，变化切换按钮的颜色
	 */
	private TextWatcher filterNumTextWatcher = new TextWatcher() {

		@Override
		public void afterTextChanged(Editable s) {
			String content = s.toString();
			// Any character, even a space, switches the button to its active colour here, although
			// isRightInputInfo trims before it checks.
			if (content.length() > 0) {
				hasPW = true;
				changeLoginBtn();
			} else {
				hasPW = false;
				changeLoginBtn();
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}
	};

	/**
	 * 切换按钮背景
	 */
	private void changeLoginBtn() {
		if (hasPW) {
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
	
	/**
	 * 判断输入信息是否正确
	 * 
	 * @return true, 表示信息正确,可以进行登录； false, 表示信息有误，不能进行登录。
	 */
	private boolean isRightInputInfo() {
		// A tap inside the utility's double-click window is dropped with no toast and no request.
		if (ClickTimeUtils.isFastDoubleClick()) {
			return false;
		}
		// Whitespace-only input trims to an empty string and is rejected by the check below with a
		// toast.
		mNumContent = mEtNum.getText().toString().trim();
		if (TextUtils.isEmpty(mNumContent)) {
			ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast1));
			return false;
		}
		return true;
	}
	
	
	//请求服务器，解绑手机号
	WFUICallBackHandle backHandler =new WFUICallBackHandle () {
		
		@Override
		public void onSuccess() {
			DialogUtils.hideDialog();
			// Clears the locally cached mobile binding in both user beans before the result is
			// set.
			WFUserInfoBean.clearUnMobilebind();
			WFUserBean.clearMobile();
			CustomEventUtil.setCustomEvent(UnBundlePhoneActivity.this, "BindTel", "mode", "解绑手机", "result", "成功");
			ToastUtils.showToast(UnBundlePhoneActivity.this, getResources().getString(R.string.unbind_success_toast));
			// Result code 1 is set only on this path; the failure callback sets no result and does
			// not finish.
			setResult(1);
			finish();
		}
		
		@Override
		public void onFailure(Throwable error) {
			DialogUtils.hideDialog();
			CustomEventUtil.setCustomEvent(UnBundlePhoneActivity.this, "BindTel", "mode", "解绑手机", "result", "失败");
			// The screen stays open after a failure, so the user can edit the input and tap again.
			WFErrorToast.failureToast(UnBundlePhoneActivity.this, error);
		}
	};
}
