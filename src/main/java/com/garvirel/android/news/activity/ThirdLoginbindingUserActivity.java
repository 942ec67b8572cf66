/*
 * Runs the step after a third-party login in which the user signs in to an existing account, by
 * user name or by phone number plus password, and then binds that account. Tapping the bind button
 * runs doBundle, which validates the input through isCheckInput, checks the network, shows a
 * progress dialog and starts a user-name or phone login through loginHandler. A successful login
 * chains into a bind request, Action_bindPhone with the intent's token and "0", whose result goes
 * to bindHandle; error 11201 offers a confirm dialog whose OK button resends the bind with "1".
 * The text watchers keep the hasUser and hasPW flags, which only recolour the button, while
 * isUserNamethirdLoginBindUser picks both the validation rule and the login call.
 */
package com.garvirel.android.news.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.garvirel.android.news.tool.SettingEditTextHintSize;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.umeng.analytics.MobclickAgent;
import com.wolf.http.util.WFHttpEnvironment;

/**
 * 第三方登陆后绑定用户名、密码界面
 */
public class ThirdLoginbindingUserActivity extends SwipeBackActivity implements View.OnClickListener
{
    /**
     * Panels for the two login modes; onClick shows one and hides the other.
     */
    private LinearLayout mLinearPhoneLogin;
    private LinearLayout mLinearUserLogin;
    private ImageView mImgUser;

    private EditText mETUserLoginUser;
    private EditText mETUserLoginPassword;
    private RelativeLayout mRelaUserDele;
    private RelativeLayout mRelaPasswordDele;
    private Button mBtnBind;

    private SkinSettingManager mSkinManager;

    /**
     * Skin type read once in onCreate; changeLoginBtn uses the plain colour set for 0 and the
     * "_ng" set for any other value.
     */
    private int mSkinPref;
    
    private SharePrefUtil mSharePrefUtil;
    /**
     * Read from shared preferences once in onCreate; after a successful bind it decides whether
     * GuideActivity or LoginActivity is opened.
     */
    private boolean mIsFromGuide;
    
    /**
     * Trimmed field values captured by doBundle just before validation and the login request.
     */
    private String mUserContent;
    private String mPassWordContent;
    
    /**
     * Kept up to date by the two text watchers; when both are true the bind button gets the
     * "input" background, but they never block a tap, since doBundle validates on its own.
     */
    private boolean hasUser;
    private boolean hasPW;
    
    /** 区分手机登陆、用户名登陆  true 为 用户名登陆  false 为手机号登陆*/
    private boolean isUserNamethirdLoginBindUser = true;
    
    /**
     * Token from the "loginToken" intent extra; it is passed unchanged to both bind requests and
     * is null when the extra is absent.
     */
    private String mLoginToken;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mSkinManager = new SkinSettingManager(ThirdLoginbindingUserActivity.this);
        mSkinPref = mSkinManager.getSkinType();
        mSkinManager.setSkinType(mSkinPref, 1);
        setContentView(R.layout.activity_third_loginbinding_user);
        // The soft keyboard stays hidden when the screen opens, even though the user field later
        // requests focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mSharePrefUtil = SharePrefUtil.getInstance(ThirdLoginbindingUserActivity.this);
        mIsFromGuide = mSharePrefUtil.getIsFromGuide();
        initUI();
        // Read after initUI is safe because the token is only used in later login and bind
        // callbacks.
        mLoginToken = getIntent().getStringExtra("loginToken");
    }

    /**
     * 初始化用户界面
     */
    private void initUI()
    {
        TextView title = (TextView)findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.phone_binding_user_title));
        mLinearPhoneLogin = (LinearLayout)findViewById(R.id.linear_switch_right);
        mLinearUserLogin = (LinearLayout)findViewById(R.id.linear_switch_left);
        mBtnBind = (Button)findViewById(R.id.btn_bind);
        
        mImgUser = (ImageView)findViewById(R.id.img_user_thirdLoginBindUser);

        // There are two rows of mode switches, with and without the trailing underscore; all eight
        // views share the same onClick cases, so any of them switches the mode.
        RelativeLayout mRelaUserLogin = (RelativeLayout)findViewById(R.id.rela_thirdLoginBindUser_switch_left_choice);
        RelativeLayout mRelaPhoneLogin = (RelativeLayout)findViewById(R.id.rela_thirdLoginBindUser_switch_right_choice);
        TextView mTVUserLogin = (TextView)findViewById(R.id.tv_thirdLoginBindUser_user);
        TextView mTVPhoneLogin = (TextView)findViewById(R.id.tv_thirdLoginBindUser_phone);

        mETUserLoginUser = (EditText)findViewById(R.id.et_user_thirdLoginBindUser_name);
        
        mRelaUserDele = (RelativeLayout)findViewById(R.id.rela_user_thirdLoginBindUser_dele);
        ImageView mImgUserDele = (ImageView)findViewById(R.id.img_user_thirdLoginBindUser_clear);

        mETUserLoginPassword = (EditText)findViewById(R.id.et_user_thirdLoginBindUser_code);

        mRelaPasswordDele = (RelativeLayout)findViewById(R.id.rela_user_thirdLoginBindUser_code_dele);
        ImageView mImgPasswordDele = (ImageView)findViewById(R.id.img_user_thirdLoginBindUser_code_clear);
        
        mRelaUserLogin.setOnClickListener(this);
        mTVUserLogin.setOnClickListener(this);
        mRelaPhoneLogin.setOnClickListener(this);
        mTVPhoneLogin.setOnClickListener(this);
        
        RelativeLayout mRelaUserLogin_ = (RelativeLayout)findViewById(R.id.rela_thirdLoginBindUser_switch_left_choice_);
        RelativeLayout mRelaPhoneLogin_ = (RelativeLayout)findViewById(R.id.rela_thirdLoginBindUser_switch_right_choice_);
        TextView mTVUserLogin_ = (TextView)findViewById(R.id.tv_thirdLoginBindUser_user_);
        TextView mTVPhoneLogin_ = (TextView)findViewById(R.id.tv_thirdLoginBindUser_phone_);

        mRelaUserLogin_.setOnClickListener(this);
        mTVUserLogin_.setOnClickListener(this);
        mRelaPhoneLogin_.setOnClickListener(this);
        mTVPhoneLogin_.setOnClickListener(this);
        
        mRelaUserDele.setOnClickListener(this);
        mRelaPasswordDele.setOnClickListener(this);

        mImgUserDele.setOnClickListener(this);
        mImgPasswordDele.setOnClickListener(this);
        mBtnBind.setOnClickListener(this);

        // Each watcher updates its flag, the button colour and the visibility of its field's clear
        // button.
        mETUserLoginUser.addTextChangedListener(filterUserTextWatcher);
        mETUserLoginPassword.addTextChangedListener(filterCodeTextWatcher);

        // The initial hint is the user-name hint, which matches the default user-name mode.
        SettingEditTextHintSize.SetHintSize(mETUserLoginUser, getResources().getString(R.string.login_et_name_hint),14);
        SettingEditTextHintSize.SetHintSize(mETUserLoginPassword, getResources().getString(R.string.login_et_password_hint),14);

    }

     private TextWatcher filterUserTextWatcher = new TextWatcher()
     {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            // Any non-empty text, even only spaces, counts as present here; trimming happens later
            // in doBundle.
            String text = s.toString();
            if (text.length() > 0)
            {
                hasUser = true;
                changeLoginBtn();
                mRelaUserDele.setVisibility(View.VISIBLE);
            }
            else
            {
                hasUser = false;
                changeLoginBtn();
                mRelaUserDele.setVisibility(View.GONE);
            }
        }
    };
    
     private TextWatcher filterCodeTextWatcher = new TextWatcher()
     {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count)
        {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {

        }

        @Override
        public void afterTextChanged(Editable s)
        {
            String text = s.toString();
            if (text.length() > 0)
            {
                hasPW = true;
                // Typing a password also re-derives hasUser as true when the user field holds
                // text; it never sets it to false.
                if(! mETUserLoginUser.getText().toString().equals("")){
                    hasUser = true;
                }
                changeLoginBtn();
                mRelaPasswordDele.setVisibility(View.VISIBLE);
            }
            else
            {
                hasPW = false;
                changeLoginBtn();
                mRelaPasswordDele.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Picks one of four backgrounds from the two flags and the skin. For example, skin 0 with both
     * fields filled gives login_btn_input_bg_new, and skin 1 with an empty password gives
     * login_btn_uninput_bg_ng.
     */
    private void changeLoginBtn()
    {
        if (hasUser && hasPW)
        {
            if(mSkinPref == 0){
                mBtnBind.setBackgroundResource(R.color.login_btn_input_bg_new);
            }else{
                mBtnBind.setBackgroundResource(R.color.login_btn_input_bg_new_ng);
            }
            
        }
        else
        {
            if(mSkinPref == 0){
                mBtnBind.setBackgroundResource(R.color.login_btn_uninput_bg);
            }else{
                mBtnBind.setBackgroundResource(R.color.login_btn_uninput_bg_ng);
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        // Hides any progress dialog a pending request left on screen before the activity is torn
        // down.
        DialogUtils.hideDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
        // Switches to user-name mode by swapping panels, icon and hint and emptying both fields.
        // setText("") fires the watchers, so hasPW, the clear buttons and the button colour reset
        // as well.
        case R.id.rela_thirdLoginBindUser_switch_left_choice:
        case R.id.tv_thirdLoginBindUser_user:
        case R.id.rela_thirdLoginBindUser_switch_left_choice_:
        case R.id.tv_thirdLoginBindUser_user_:
            mLinearUserLogin.setVisibility(View.VISIBLE);
            mLinearPhoneLogin.setVisibility(View.GONE);

            mImgUser.setImageDrawable(getResources().getDrawable(R.drawable.login_user_icon));
            
            SettingEditTextHintSize.SetHintSize(mETUserLoginUser, getResources().getString(R.string.login_et_name_hint),14);
            mETUserLoginUser.setText("");
            hasUser = false;
            mETUserLoginUser.requestFocus();
            mETUserLoginPassword.setText("");
            isUserNamethirdLoginBindUser  = true;
            break;
        // Phone mode. Setting the flag to false makes isCheckInput require a mobile number and
        // makes doBundle call the phone login instead of the user-name login.
        case R.id.rela_thirdLoginBindUser_switch_right_choice:
        case R.id.tv_thirdLoginBindUser_phone:
        case R.id.rela_thirdLoginBindUser_switch_right_choice_:
        case R.id.tv_thirdLoginBindUser_phone_:
            mLinearUserLogin.setVisibility(View.GONE);
            mLinearPhoneLogin.setVisibility(View.VISIBLE);
            
            mImgUser.setImageDrawable(getResources().getDrawable(R.drawable.login_photo_icon));

            SettingEditTextHintSize.SetHintSize(mETUserLoginUser, getResources().getString(R.string.login_et_photo_hint),14);
            mETUserLoginUser.setText("");
            hasUser = false;
            mETUserLoginUser.requestFocus();
            mETUserLoginPassword.setText("");
            isUserNamethirdLoginBindUser = false;
            break;

        // Clearing the user field also triggers its watcher, which hides this clear button again.
        case R.id.rela_user_thirdLoginBindUser_dele:
        case R.id.img_user_thirdLoginBindUser_clear:
            mETUserLoginUser.setText("");
            hasUser = false;
            mETUserLoginUser.requestFocus();
            break;
        case R.id.rela_user_thirdLoginBindUser_code_dele:
        case R.id.img_user_thirdLoginBindUser_code_clear:
            mETUserLoginPassword.setText("");
            mETUserLoginPassword.requestFocus();
            break;
        case R.id.btn_bind:
            // Closes the keyboard before the progress dialog and request start.
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);    
            imm.hideSoftInputFromWindow(mETUserLoginPassword.getWindowToken(), 0); 

            doBundle();
            break;
        default:
            break;
        }

    }
    
    /**
     * 校验输入后以用户名或手机号登陆，登陆成功后再绑定
     */
    private void doBundle()
    {
        // Values are trimmed, so a field holding only spaces fails the emptiness check in
        // isCheckInput.
        mUserContent = mETUserLoginUser.getText().toString().trim();
        mPassWordContent = mETUserLoginPassword.getText().toString().trim();
        
        if(isCheckInput(mUserContent, mPassWordContent, isUserNamethirdLoginBindUser)){
            if(NetworkUtil.getInstance().isNetworkConnected(ThirdLoginbindingUserActivity.this))
            {
                // The progress dialog opened here is closed in loginHandler.onFailure or in either
                // branch of bindHandle, but not on a successful login, so it stays up across both
                // requests.
                DialogUtils.showNoTitleDialog(ThirdLoginbindingUserActivity.this, "", false);
                // The login call only ever receives the value returned by Utils.get32MD5Str, not
                // the typed password.
                String md5Password = Utils.get32MD5Str(mPassWordContent);
                if(isUserNamethirdLoginBindUser){
                    WFUserService.Action_usernameLogin(mUserContent, md5Password, loginHandler);
                }else{
                    WFUserService.Action_phoneLogin(mUserContent, md5Password, loginHandler);
                }
            }
            else
            {
                ToastUtils.showToast(ThirdLoginbindingUserActivity.this, getResources().getString(R.string.no_internet));
            }
        }
    }

    /**
     * Returns false silently when ClickTimeUtils reports a fast double click, and otherwise toasts
     * on failure. An empty name or password always fails; in phone mode the name must also pass
     * Utils.isMobileNO, and in user-name mode any non-empty name passes. Example: phone mode with
     * "abc" and "pw" toasts the phone-number error and returns false.
     */
    public boolean isCheckInput(String userName, String password, boolean isUserNameLogin)
    {
        boolean isValid = false;
    
        if (!ClickTimeUtils.isFastDoubleClick())
        {
            if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(password))
            {
                // Toasts here use the WFHttpEnvironment context rather than the activity.
                ToastUtils.showToast(WFHttpEnvironment.getContext(), WFHttpEnvironment.getContext().getResources().getString(R.string.account_login_toast));
            }
            else
            {
                if (!isUserNameLogin)
                {
                    if (!Utils.isMobileNO(userName))
                    {
                        ToastUtils.showToast(WFHttpEnvironment.getContext(), "手机号输入有误");
                    }
                    else 
                    {
                        isValid = true;
                    }
                }
                else
                {
                    isValid = true;
                }
            }
        }
        return isValid;
    }

    /**
     * Login result handler; on success it immediately starts the bind with the saved token and
     * "0".
     */
    WFUICallBackHandle loginHandler = new WFUICallBackHandle()
    {

        @Override
        public void onSuccess()
        {
            super.onSuccess();
            WFUserService.Action_bindPhone(mLoginToken, "0", bindHandle);
        }

        @Override
        public void onFailure(Throwable t)
        {
            // A failed login ends the flow: the dialog is hidden and WFErrorToast reports the
            // throwable.
            super.onFailure(t);            
            DialogUtils.hideDialog();
            WFErrorToast.failureToast(ThirdLoginbindingUserActivity.this, t);
        }
    };
    
    /**
     * Bind result handler, used both by the first bind request and by the retry sent from the
     * confirm dialog.
     */
    WFUICallBackHandle bindHandle = new WFUICallBackHandle()
    {

        @Override
        public void onSuccess()
        {
            DialogUtils.hideDialog();
            
            ToastUtils.showToast(ThirdLoginbindingUserActivity.this, getResources().getString(R.string.bind_success_toast));
            // On success it records that the mobile is cached, stores password-set as 1, opens the
            // next screen and finishes, so Back does not return here.
            WFUserBean.saveMobileHasCache(ThirdLoginbindingUserActivity.this);
            WFUserInfoBean.savePasswordSet(1);
            Intent intent = new Intent();
            if(mIsFromGuide){
                intent.setClass(ThirdLoginbindingUserActivity.this, GuideActivity.class);
            }else{
                intent.setClass(ThirdLoginbindingUserActivity.this, LoginActivity.class);
            }
            startActivity(intent);
            finish();
        }

        @Override
        public void onFailure(Throwable t)
        {
            DialogUtils.hideDialog();
            // GarviRelErrorBean errors are routed by number: 11201 opens a confirm dialog whose OK
            // runs oklis, 11204 shows a non-cancelable alert, and any other number toasts the
            // server's error text. All other throwables go to WFErrorToast.
            if (t != null && t instanceof GarviRelErrorBean)
            {
                GarviRelErrorBean errorbean = (GarviRelErrorBean) t;

                if (errorbean.getErrorno() == 11201)
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(ThirdLoginbindingUserActivity.this);
                    builder.setTitle(R.string.hints).setMessage(getResources().getString(R.string.bind_third_from_orther_toast))
                            .setPositiveButton("确定", oklis).setNegativeButton("取消", null).show();

                }
                else if (errorbean.getErrorno() == 11204)
                {
                    DialogUtils.showAlertDialogNoCancel(ThirdLoginbindingUserActivity.this, null, R.string.bind_third_failure_toast);
                }
                else
                {
                    ToastUtils.showToast(ThirdLoginbindingUserActivity.this, errorbean.getError());
                }
            }
            else
            {
                WFErrorToast.failureToast(ThirdLoginbindingUserActivity.this, t);
            }
        }
    };
    
    /** 确定按钮的监听 */
    private DialogInterface.OnClickListener oklis = new DialogInterface.OnClickListener()
    {

        @Override
        public void onClick(DialogInterface dialog, int which)
        {

            // The dialog is shown again because bindHandle hid it. The retry sends "1" to the same
            // bindHandle, so its result goes through the same branches, including another 11201
            // prompt.
            DialogUtils.showNoTitleDialog(ThirdLoginbindingUserActivity.this, "", false);
            WFUserService.Action_bindPhone(mLoginToken, "1", bindHandle);
        }
    };


    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Also hides the shared progress dialog when the user backs out during a request.
        DialogUtils.hideDialog();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The Umeng analytics pause and resume calls are paired with the activity lifecycle.
        MobclickAgent.onPause(ThirdLoginbindingUserActivity.this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(ThirdLoginbindingUserActivity.this);
    }

}
