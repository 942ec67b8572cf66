/*
 * Lets a user set a password for the first time, with a skip option when they arrive from
 * phone-number sign-up. Two text watchers track whether the new and confirm fields are non-empty
 * and recolor the complete button. Tapping complete validates both fields, checks the network,
 * shows a blocking dialog and sends the converted password through WFUserService with backHandler
 * as the callback. On success the local password state is saved. onFinish then either just closes
 * the screen or, when the isFromPhone extra is set, launches the guide or login screen depending
 * on a stored flag. Skip and back both record a "否" event and go through onFinish.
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
import android.widget.RelativeLayout;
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
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 首次设置密码界面
 */
public class PasswordFirstSetActivity extends SwipeBackActivity implements View.OnClickListener {
    // 新密码
    private EditText mPassword;
    // 确认密码
    private EditText mPasswordConfirm;
    // 完成按钮
    private Button mComplete;
    /**
     * Skip link, left visible only when isFromPhone is true.
     */
    private TextView mSkip;
    /**
     * hasPW and hasPWCofirm are true while the matching field holds at least one character; only
     * the two text watchers write them, and changeLoginBtn reads them.
     */
    private boolean hasPW;
    private boolean hasPWCofirm;
    /**
     * Trimmed field values captured by isRightInputInfo; onClick converts mPassWordContent right
     * after that call, so it must run first to fill it.
     */
    private String mPassWordContent;
    private String mPassWordConfirmContent;
    private SkinSettingManager mSkinManager;
    /**
     * Skin type read once in onCreate; 0 selects the plain button colors and any other value
     * selects the _ng color set.
     */
    private int mSkinPref;
    /**
     * Comes from the "isFromPhone" intent extra and is false when the extra is absent; it controls
     * skip visibility, the back bar, analytics events and where onFinish navigates.
     */
    private boolean isFromPhone;
    /**
     * Stored flag read in onCreate; it only matters when isFromPhone is true, where it chooses
     * GuideActivity over LoginActivity.
     */
    private boolean mIsFromGuide;
    private SharePrefUtil mSharePrefUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkinManager = new SkinSettingManager(this);
        mSkinPref = mSkinManager.getSkinType();
        // The skin is applied before setContentView inflates the layout.
        mSkinManager.setSkinType(mSkinPref, 1);
        setContentView(R.layout.activity_first_set_password);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);// 默认隐藏软件盘
        mSharePrefUtil = SharePrefUtil.getInstance(this);
        // Both flags are read before initUI, which needs isFromPhone to decide which controls to
        // show.
        mIsFromGuide = mSharePrefUtil.getIsFromGuide();
        isFromPhone = getIntent().getBooleanExtra("isFromPhone", false);
        initUI();
    }

    /**
     * 初始化UI
     */
    private void initUI() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.set_password_title));
        RelativeLayout mRelaBack = (RelativeLayout) findViewById(R.id.top_menu_layout);
        mPassword = (EditText) findViewById(R.id.et_new_password);
        mPasswordConfirm = (EditText) findViewById(R.id.et_confirm_password);
        mComplete = (Button) findViewById(R.id.tv_complete_set);
        mSkip = (TextView) findViewById(R.id.tv_skip_set_password);
        mComplete.setOnClickListener(this);
        mSkip.setOnClickListener(this);
        // When not from phone, skip is GONE and takes no space; when from phone, the top back bar
        // is INVISIBLE, keeping its space but leaving only skip or the system back key to leave.
        if (!isFromPhone) {
            mSkip.setVisibility(View.GONE);
        } else {
            mRelaBack.setVisibility(View.INVISIBLE);
        }
        // The watcher fields are instance initializers, so they already exist when registered here
        // even though they are declared further down.
        mPasswordConfirm.addTextChangedListener(filterPassWordConfirmTextWatcher);
        mPassword.addTextChangedListener(filterPassWordTextWatcher);
    }

    /**
     * Recomputes hasPW after every edit and refreshes the button; deleting the last character, for
     * example, sets it false and the button reverts to the uninput color.
     */
    private TextWatcher filterPassWordTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String editable = s.toString();
            if (editable.length() > 0) {
                hasPW = true;
                changeLoginBtn();
            } else {
                hasPW = false;
                changeLoginBtn();
            }
        }
    };

    /**
     * Same as filterPassWordTextWatcher, but for the confirm field, driving hasPWCofirm.
     */
    private TextWatcher filterPassWordConfirmTextWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String editable = s.toString();
            if (editable.length() > 0) {
                hasPWCofirm = true;
                changeLoginBtn();
            } else {
                hasPWCofirm = false;
                changeLoginBtn();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Watchers are removed and any submit dialog still open from an unanswered request is
        // dismissed before teardown.
        mPasswordConfirm.removeTextChangedListener(filterPassWordConfirmTextWatcher);
        mPassword.removeTextChangedListener(filterPassWordTextWatcher);
        DialogUtils.hideDialog();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The analytics pause and resume calls are paired across onPause and onResume for this
        // screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            // 完成
            case R.id.tv_complete_set:
                // A failed check has already shown its toast. The network is checked only after
                // validation, so invalid input while offline shows the validation toast, not the
                // no-internet one.
                if (isRightInputInfo()) {
                    // The submit dialog is closed only by backHandler or onDestroy. The
                    // old-password argument is an empty string because this flow has no previous
                    // password.
                    if (NetworkUtil.getInstance().isNetworkConnected(this)) {// 有网
                        // 开启提示框
                        DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.submit_tip), false);
                        // 将密码转为MD5字串
                        String mMd5New = Utils.get32MD5Str(mPassWordContent);
                        // 调用修改密码接口
                        WFUserService.Action_changePassword("", mMd5New, backHandler);
                    } else {
                        ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
                    }
                }
                break;
            // 跳过
            case R.id.tv_skip_set_password:
                // Skipping records "否" (only for phone arrivals) and leaves without contacting the
                // server.
                eventRecord("否");
                onFinish();
                break;
        }
    }

    /**
     * 完成按钮颜色根据输入状态变化
     */
    private void changeLoginBtn() {
        // Only the button's background changes here; it stays clickable either way, and
        // isRightInputInfo does the real checks.
        if (hasPW && hasPWCofirm) {
            if (mSkinPref == 0) {
                mComplete.setBackgroundResource(R.color.login_btn_input_bg_new);
            } else {
                mComplete.setBackgroundResource(R.color.login_btn_input_bg_new_ng);
            }
        } else {
            if (mSkinPref == 0) {
                mComplete.setBackgroundResource(R.color.login_btn_uninput_bg);
            } else {
                mComplete.setBackgroundResource(R.color.login_btn_uninput_bg_ng);
            }
        }
    }

    /**
     * 判断输入的密码是否符合规定
     */
    private boolean isRightInputInfo() {
        // If ClickTimeUtils reports a fast double click, this returns false with no toast and
        // without reading the fields.
        boolean isRight = false;
        if (!ClickTimeUtils.isFastDoubleClick()) {
            // 取各项文本
            mPassWordContent = mPassword.getText().toString().trim();
            mPassWordConfirmContent = mPasswordConfirm.getText().toString().trim();

            // 判断文本
            if (!TextUtils.isEmpty(mPassWordContent) && !TextUtils.isEmpty(mPassWordConfirmContent)) {
                // Checks run in order: either field empty gives account_register_toast1, either
                // shorter than 6 after trim gives account_register_toast2, then a mismatch gives
                // password_lenght_toast. "abc12" fails on length; "abc123" vs "abc124" passes
                // length and fails on mismatch; " abc123 " trims to 6 characters and passes.
                if (mPassWordContent.length() < 6 || mPassWordConfirmContent.length() < 6) {
                    ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast2));
                    return isRight;
                } else if (!mPassWordContent.equals(mPassWordConfirmContent)) {// 两次密码不一致
                    ToastUtils.showToast(this, getResources().getString(R.string.password_lenght_toast));
                    return isRight;
                }
                isRight = true;
                return isRight;
            } else {
                ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast1));
                return isRight;
            }
        }
        return isRight;
    }

    // 设置密码接口的回调
    WFUICallBackHandle backHandler = new WFUICallBackHandle() {
        // Order on success: close the dialog, toast, record "是", save the mobile cache and
        // password-set state 1, then call onFinish, so local state is written before the screen is
        // left.
        @Override
        public void onSuccess() {// 成功
            // 关闭提示
            DialogUtils.hideDialog();
            // Toast设置密码成功
            ToastUtils.showToast(PasswordFirstSetActivity.this, getResources().getString(R.string.password_set_success_toast));
            eventRecord("是");
            // 手机用户完成密码设置，保存本地缓存
            WFUserBean.saveMobileHasCache(PasswordFirstSetActivity.this);
            // 设置成功后设置本地密码状态为是
            WFUserInfoBean.savePasswordSet(1);
            PasswordFirstSetActivity.this.onFinish();
        }

        // On failure the dialog is closed and the error shown; the activity stays open with the
        // fields intact so the user can submit again.
        @Override
        public void onFailure(Throwable t) {// 失败
            // 关闭提示
            DialogUtils.hideDialog();
            WFErrorToast.failureToast(PasswordFirstSetActivity.this, t);
        }
    };


    /**
     * Sends the RegSetPass event with the given "是"/"否" value only for phone arrivals; other users
     * record nothing.
     */
    private void eventRecord(String isSetPass) {
        if (isFromPhone) {
            CustomEventUtil.setCustomEvent(this, "RegSetPass", "isSetPass", isSetPass);
        }
    }

    @Override
    public void onBackPressed() {
        // Back behaves like skip: a "否" event followed by onFinish.
        super.onBackPressed();
        eventRecord("否");
        onFinish();
    }

    @Override
    public void onFinish() {
        // Only phone arrivals are sent on to another screen; everyone else just finishes back to
        // whatever started this activity.
        if (isFromPhone) {
            Intent intent = new Intent();
            if (mIsFromGuide) {
                intent.setClass(this, GuideActivity.class);
            } else {
                intent.setClass(this, LoginActivity.class);
            }
            startActivity(intent);
        }
        finish();
    }
}
