/*
 * Lets the user set a new password through the user service's mobile password-change call, using a
 * login token passed in with the launching Intent. Two text watchers track whether each field has
 * text, and they recolour the complete button to match the current skin mode. A tap on the button
 * first checks for double clicks, then for empty fields, the six-character minimum and a match
 * between the two entries. If the network is up, it shows a dialog and sends the token and
 * password. The callback hides the dialog and records an analytics event. On success it shows a
 * toast, opens the guide screen if the flow started there, and closes.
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

import com.garvirel.android.news.Exception.WFServerException;
import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.service.WFUserService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 设置新密码界面
 */
public class SettingNewPasswordActivity extends SwipeBackActivity implements View.OnClickListener {
    private EditText mPassword, mPasswordConfirm;
    private Button mComplete;
    private TextView mSkip;
    /**
     * Set only by the two watchers and read only by changeLoginBtn; they change the button colour
     * and nothing else, because a click still runs the full validation in isRightInputInfo.
     */
    private boolean hasPW, hasPWCofirm;
    /**
     * Filled by isRightInputInfo with the trimmed field text; only mPassWordContent is sent to the
     * service.
     */
    private String mPassWordContent, mPassWordConfirmContent;
    /**
     * Read once in onCreate from shared preferences; it decides whether success opens
     * GuideActivity before finishing.
     */
    private boolean mIsFromGuide;//是否从引导页进入的
    private SkinSettingManager mSkinManager;//模式类型
    /**
     * 0 selects the normal colour pair in changeLoginBtn; any other value selects the _ng pair.
     */
    private int mSkinPref;//模式
    private SharePrefUtil mSharePrefUtil;
    /**
     * Comes from the "loginToken" extra and is sent unchanged; it is null if the launcher did not
     * supply it.
     */
    private String mLoginToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkinManager = new SkinSettingManager(this);//模式类型
        mSkinPref = mSkinManager.getSkinType();//模式
        // Runs before setContentView, so the skin call happens before the layout is inflated.
        mSkinManager.setSkinType(mSkinPref,1);
        setContentView(R.layout.activity_first_set_password);
        // Keeps the soft keyboard hidden when the screen opens, even though the first view is a
        // text field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mSharePrefUtil = SharePrefUtil.getInstance(this);
        mIsFromGuide = mSharePrefUtil.getIsFromGuide();
        mLoginToken = getIntent().getStringExtra("loginToken");
        // Must follow setContentView, because initUI looks up views in the inflated layout.
        initUI();
    }

    private void initUI() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.set_password_title));
        mPassword = (EditText) findViewById(R.id.et_new_password);
        mPasswordConfirm = (EditText) findViewById(R.id.et_confirm_password);
        mComplete = (Button) findViewById(R.id.tv_complete_set);
        mSkip = (TextView) findViewById(R.id.tv_skip_set_password);
        mComplete.setOnClickListener(this);
        // INVISIBLE keeps the skip link's space in the layout while hiding it.
        mSkip.setVisibility(View.INVISIBLE);
        //密码确认框
        mPasswordConfirm.addTextChangedListener(filterPassWordConfirmTextWatcher);
        // changeLoginBtn is not called here, so the button keeps the layout's background until the
        // first edit.
        mPassword.addTextChangedListener(filterPassWordTextWatcher);
    }

    @Override
    protected void onDestroy() {
        // Removes the watchers and hides any open progress dialog before the activity is torn
        // down.
        mPasswordConfirm.removeTextChangedListener(filterPassWordConfirmTextWatcher);
        mPassword.removeTextChangedListener(filterPassWordTextWatcher);
        DialogUtils.hideDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume so the analytics library can time the page.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }


    //监听密码输入框
    private TextWatcher filterPassWordTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            // Any character counts, including spaces; because validation trims, "   " sets hasPW
            // true, yet isRightInputInfo still reports the field as empty.
            if (content.length() > 0) {
                hasPW = true;
                changeLoginBtn();
            } else {
                hasPW = false;
                changeLoginBtn();
            }
        }
    };

    //监听确认密码输入框
    private TextWatcher filterPassWordConfirmTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String content = s.toString();
            if (content.length() > 0) {
                hasPWCofirm = true;
                changeLoginBtn();
            } else {
                hasPWCofirm = false;
                changeLoginBtn();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Only the complete button is registered with this listener, so the default branch does
        // nothing.
        switch (v.getId()) {
            case R.id.tv_complete_set://完成设置
                if (isRightInputInfo()) {
                    //判断网络
                    if (NetworkUtil.getInstance().isNetworkConnected(this)) {
                        DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.submit_tip), false);
                        // The call is asynchronous; backHandler hides the dialog on both success
                        // and failure.
                        WFUserService.Action_changePasswordByMobile(mLoginToken, mPassWordContent, backHandler);
                    } else {
                        // Offline, the user gets only a toast; no dialog is shown and no request
                        // is made.
                        ToastUtils.showToast(SettingNewPasswordActivity.this,
                                getResources().getString(R.string.no_internet));
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 根据输入状态切换完成按钮背景
     */
    private void changeLoginBtn() {
        // Example: with the password typed and the confirmation empty, the else branch picks the
        // "uninput" colour for the current skin.
        if (hasPW && hasPWCofirm) {
            if (mSkinPref == 0) {
                mComplete.setBackgroundResource(R.color
                        .login_btn_input_bg_new);
            } else {
                mComplete.setBackgroundResource(R.color
                        .login_btn_input_bg_new_ng);
            }

        } else {
            if (mSkinPref == 0) {
                mComplete.setBackgroundResource(R.color
                        .login_btn_uninput_bg);
            } else {
                mComplete.setBackgroundResource(R.color
                        .login_btn_uninput_bg_ng);
            }
        }
    }

    /**
     * 判断输入框输入是否正确
     *
     * @return
     */
    private boolean isRightInputInfo() {
        // Stays false on a fast double click, so the second tap is ignored without any toast.
        boolean isRight = false;
        if (!ClickTimeUtils.isFastDoubleClick()) {
            //密码
            mPassWordContent = mPassword.getText().toString().trim();
            //密码的确认框
            mPassWordConfirmContent = mPasswordConfirm.getText().toString().trim();
            // Checks run in this order: empty, then length, then match. For example,
            // "abc12"/"abc12" fails the length check (5 < 6), and "abcdef"/"abcdeg" fails the
            // match.
            if (TextUtils.isEmpty(mPassWordContent) || TextUtils.isEmpty(mPassWordConfirmContent)) {
                ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast1));
            } else if (mPassWordContent.length() < 6 || mPassWordConfirmContent.length() < 6) {//密码至少6位
                ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast2));
            } else if (!mPassWordContent.equals(mPassWordConfirmContent)) {//两次密码不一致
                ToastUtils.showToast(this, getResources().getString(R.string.password_lenght_toast));
            } else {
                isRight = true;
            }
        }
        return isRight;
    }


    /**
     * Chooses the analytics error label from the throwable's type, checking in this order; a null
     * throwable, or one that is not an Exception, records nothing.
     */
    private void failureEvent(Throwable t) {
        if (t != null) {
            if (t instanceof GarviRelErrorBean) {
                CustomEventUtil.setCustomEvent(this, "AccountForgot", "from", "\u624b\u673a\u627e\u56de\u5bc6\u7801",
                        "result", "\u5931\u8d25", "errorReason", "\u7528\u6237\u540d\u6216\u5bc6\u7801\u51fa\u9519");
            } else if (t instanceof WFServerException) {
                CustomEventUtil.setCustomEvent(this, "AccountForgot", "from", "\u624b\u673a\u627e\u56de\u5bc6\u7801",
                        "result", "\u5931\u8d25", "errorReason", "\u5176\u4ed6");
            } else if (t instanceof Exception) {
                CustomEventUtil.setCustomEvent(this, "AccountForgot", "from", "\u624b\u673a\u627e\u56de\u5bc6\u7801",
                        "result", "\u5931\u8d25", "errorReason", "\u7f51\u7edc\u9519\u8bef");
            }
        }
    }


    /**
     * Passed to the service in onClick; both paths hide the dialog first.
     */
    WFUICallBackHandle backHandler = new WFUICallBackHandle() {

        @Override
        public void onFailure(Throwable throwable) {
            DialogUtils.hideDialog();
            failureEvent(throwable);
            // The event is recorded first, then a toast built from the same throwable is shown.
            WFErrorToast.failureToast(SettingNewPasswordActivity.this, throwable);
        }

        @Override
        public void onSuccess() {
            DialogUtils.hideDialog();
            CustomEventUtil.setCustomEvent(SettingNewPasswordActivity.this, "AccountForgot", "from",
                    "\u624b\u673a\u627e\u56de\u5bc6\u7801", "result", "\u6210\u529f");
            ToastUtils.showToast(SettingNewPasswordActivity.this, getResources()
                    .getString(R.string.password_set_success_toast));
            // After a successful change, the user is sent back to the guide screen only when the
            // flag read in onCreate is true.
            if (mIsFromGuide) {//从引导页进入时跳转到引导页
                Intent intent = new Intent();
                intent.setClass(SettingNewPasswordActivity.this, GuideActivity.class);
                startActivity(intent);
            }

            // Runs on every success, so this screen never stays open after the password is set.
            finish();
        }
    };
}
