/*
 * Runs a login screen with account sign-in (by username or by phone number, using one shared pair
 * of input fields) and QQ, WeChat and Weibo sign-in. Two text watchers keep the hasUser/hasPW
 * flags current, and changeLoginBtn uses them to recolor the login button. doLogin validates the
 * input through WFLoginUI, hashes the password with MD5 and passes the login on. For third-party
 * sign-in, ThirdLoginSupport fetches a profile bean, and WFUserService trades it for a login token
 * in backHandler. loginHandler then trades that token for an access token; the shared field from
 * names the platform for analytics. Weibo SSO results come back through onActivityResult, and
 * onResume moves an already logged-in user to PersonalActivity.
 */
package com.garvirel.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.Exception.WFServerException;
import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.bean.QQInfoBean;
import com.garvirel.android.news.bean.SinaInfoBean;
import com.garvirel.android.news.bean.WFUserBean;
import com.garvirel.android.news.bean.WXInfoBean;
import com.garvirel.android.news.bean.base.WFBaseBean;
import com.garvirel.android.news.service.WFLoginUI;
import com.garvirel.android.news.service.WFUserService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.IsInstallApp;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SettingEditTextHintSize;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ThirdLoginCallback;
import com.garvirel.android.news.tool.ThirdLoginSupport;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

/**
 * 登录页面，包括账号登录、快速登录、第三方登录。
 * <p>
 * 其中账号登录包括用户名登录和手机号登录。
 * <p>
 * 第三方登录包括QQ、微信、微博登录。
 */
public class LoginActivity extends SwipeBackActivity implements
        View.OnClickListener {

    /**
     * Swapped between the user icon and the phone icon when the login mode changes in onClick.
     */
    private ImageView mImgUser;
    /**
     * Clear-button containers, shown only while the matching field holds text; the watchers,
     * showUsername and showLoginMobile set their visibility.
     */
    private RelativeLayout mRelaUserDele, mRelaPasswordDele;

    /**
     * Both modes share these two fields; isUserNameLogin decides whether the first one is read as
     * a username or a phone number.
     */
    private EditText mETUserLoginUser, mETUserLoginPassword;
    private Button mBtnLogin;
    /**
     * onClick makes one of these visible and hides the other, according to the chosen mode.
     */
    private LinearLayout mLinearUserLogin, mLinearPhoneLogin;

    /**
     * Trimmed snapshots of the two fields, taken at the start of each doLogin call.
     */
    private String mUserContent, mPassWordContent;
    /**
     * Read from the "favor_unlogin" extra (default false) and handed unchanged to both WFLoginUI
     * login calls.
     */
    private boolean isUnLoginFavor; // 判断是否为未登陆时点击收藏

    private SharePrefUtil mSharePrefUtil;
    private SkinSettingManager mSkinManager;
    /**
     * A value of 0 selects the default button colors in changeLoginBtn; any other value selects
     * the _ng colors.
     */
    private int mSkinPref;
    /**
     * When true, onCreate turns off swipe-back.
     */
    private boolean mIsFromGuide;// 是否来自引导页

    /**
     * Only when both are true does changeLoginBtn use the active button color.
     */
    private boolean hasUser = false, hasPW = false;
    /**
     * Set to true in onCreate; if it were false, a QQ click would show the login_qq_disable toast
     * instead of starting QQ login.
     */
    private boolean qqable;

    /**
     * Built in the field initializer, before onCreate runs, so it already exists when onCreate
     * passes it to ThirdLoginSupport.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
    /**
     * Created in addSinaPlatform; it is used to fetch Weibo info and receives activity results in
     * onActivityResult.
     */
    private SsoHandler mSinaSsoHandler;
    /**
     * Created after the three platform set-up calls in onCreate; it fetches the third-party
     * profile beans that the click handlers send to WFUserService.
     */
    private ThirdLoginSupport thirdLoginSupport;

    /**
     * Validates the account input and performs the username or phone login in doLogin.
     */
    private WFLoginUI wfLoginUI;

    /**
     * Platform label set just before each third-party request starts; loginHandler.onSuccess and
     * failureEvent read it when recording the ThirdAccountLogin event.
     */
    private String from;
    /**
     * The token saved by backHandler; loginHandler reuses it when it redirects to
     * PhoneRegisterSetUserActivity.
     */
    protected String loginToken;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkinManager = new SkinSettingManager(this);
        mSkinPref = mSkinManager.getSkinType();
        mSkinManager.setSkinType(mSkinPref, 1);
        setContentView(R.layout.activity_login_third);
        // The keyboard starts hidden, even though showUsername may move focus to the password
        // field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        PushAgent.getInstance(this).onAppStart();
        Intent intent = getIntent();
        mSharePrefUtil = SharePrefUtil.getInstance(this);
        mIsFromGuide = mSharePrefUtil.getIsFromGuide(); // 是否来自引导页
        // A user who arrives from the guide screen cannot swipe this page away.
        if (mIsFromGuide) {
            setSlideAble(false);
        }

        isUnLoginFavor = intent.getBooleanExtra(
                "favor_unlogin", false);// 判断是否为未登陆时点击收藏

        // QQ login is on by default; onCreate never changes this value afterwards.
        qqable = true; // QQ登录默认可用

        // initUI must run before any click can happen, and the platform set-up calls come before
        // ThirdLoginSupport is created with the same controller.
        initUI();
        addQQPlatform();
        addSinaPlatform();
        addWXPlatform();

        thirdLoginSupport = new ThirdLoginSupport(mController, this);

        wfLoginUI = new WFLoginUI();
    }

    private void initUI() {

        ImageButton mBtnBack = (ImageButton) findViewById(R.id.login_top_back);
        Button mBtnRegister = (Button) findViewById(R.id.btn_register);
        mLinearPhoneLogin = (LinearLayout) findViewById(R.id.linear_switch_right);
        mLinearUserLogin = (LinearLayout) findViewById(R.id.linear_switch_left);
        mBtnLogin = (Button) findViewById(R.id.login);
        TextView mTVFindPassword = (TextView) findViewById(R.id.tv_find_password);
        TextView mTVSMSLogin = (TextView) findViewById(R.id.tv_sms_login);
        mImgUser = (ImageView) findViewById(R.id.img_user_login);

        ImageView mImgQQ = (ImageView) findViewById(R.id.image_qq);
        ImageView mImgWeiXin = (ImageView) findViewById(R.id.image_weixin);
        ImageView mImgSina = (ImageView) findViewById(R.id.image_sina);

        RelativeLayout mRelaUserLogin = (RelativeLayout) findViewById(R.id.rela_login_switch_left_choice);
        RelativeLayout mRelaPhoneLogin = (RelativeLayout) findViewById(R.id.rela_login_switch_right_choice);
        TextView mTVUserLogin = (TextView) findViewById(R.id.tv_login_user);
        TextView mTVPhoneLogin = (TextView) findViewById(R.id.tv_login_phone);

        mETUserLoginUser = (EditText) findViewById(R.id.et_user_login_name);
        mRelaUserDele = (RelativeLayout) findViewById(R.id.rela_user_login_dele);
        ImageView mImgUserDele = (ImageView) findViewById(R.id.img_user_login_clear);

        mETUserLoginPassword = (EditText) findViewById(R.id.et_user_login_code);
        mRelaPasswordDele = (RelativeLayout) findViewById(R.id.rela_user_login_code_dele);
        ImageView mImgPasswordDele = (ImageView) findViewById(R.id.img_user_login_code_clear);

        mRelaUserLogin.setOnClickListener(this);
        mTVUserLogin.setOnClickListener(this);
        mRelaPhoneLogin.setOnClickListener(this);
        mTVPhoneLogin.setOnClickListener(this);

        RelativeLayout mRelaUserLogin2 = (RelativeLayout) findViewById(R.id.rela_login_switch_left_choice_);
        RelativeLayout mRelaPhoneLogin2 = (RelativeLayout) findViewById(R.id.rela_login_switch_right_choice_);
        TextView mTVUserLogin2 = (TextView) findViewById(R.id.tv_login_user_);
        TextView mTVPhoneLogin2 = (TextView) findViewById(R.id.tv_login_phone_);

        mRelaUserLogin2.setOnClickListener(this);
        mTVUserLogin2.setOnClickListener(this);
        mRelaPhoneLogin2.setOnClickListener(this);
        mTVPhoneLogin2.setOnClickListener(this);

        mRelaUserDele.setOnClickListener(this);
        mRelaPasswordDele.setOnClickListener(this);

        mTVFindPassword.setOnClickListener(this);
        mBtnRegister.setOnClickListener(this);
        mImgUserDele.setOnClickListener(this);
        mImgPasswordDele.setOnClickListener(this);
        mTVSMSLogin.setOnClickListener(this);
        mBtnLogin.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);

        mImgQQ.setOnClickListener(this);
        mImgWeiXin.setOnClickListener(this);
        mImgSina.setOnClickListener(this);

        // showUsername runs before the watchers are attached, so a pre-filled name does not set
        // hasUser; showUsername therefore shows the clear button itself.
        showUsername();
        // Pressing Enter in the name field starts a login without tapping the button.
        mETUserLoginUser.setOnKeyListener(onKeyListener);
        mETUserLoginUser.addTextChangedListener(filterUserTextWatcher);
        mETUserLoginPassword.addTextChangedListener(filterCodeTextWatcher);

        // Both hints are drawn at size 14; the mode switch in onClick resets the name hint each
        // time.
        SettingEditTextHintSize.SetHintSize(mETUserLoginUser, getResources().getString(R.string.login_et_name_hint), 14);
        SettingEditTextHintSize.SetHintSize(mETUserLoginPassword, getResources().getString(R.string.login_et_password_hint), 14);
    }

    /**
     * Tracks whether the name field is empty. Example: typing "a" sets hasUser true and shows the
     * clear button, but the button turns active only if hasPW is also true.
     */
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
            String content = s.toString();
            if (content.length() > 0) {
                hasUser = true;
                changeLoginBtn();
                mRelaUserDele.setVisibility(View.VISIBLE);
            } else {
                hasUser = false;
                changeLoginBtn();
                mRelaUserDele.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Tracks whether the password field is empty and shows or hides its clear button.
     */
    private TextWatcher filterCodeTextWatcher = new TextWatcher() {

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
            String content = s.toString();
            if (content.length() > 0) {
                hasPW = true;
                // A name filled in by showUsername before the watcher was attached left hasUser
                // false; checking the field here brings the flag back in step once a password is
                // typed.
                if (!mETUserLoginUser.getText().toString().equals("")) {
                    hasUser = true;
                }
                changeLoginBtn();
                mRelaPasswordDele.setVisibility(View.VISIBLE);
            } else {
                hasPW = false;
                changeLoginBtn();
                mRelaPasswordDele.setVisibility(View.GONE);
            }
        }
    };

    /**
     * Only ACTION_DOWN of Enter is handled, so the matching key-up does not start a second login;
     * returning true consumes the key, and false lets the field handle other keys.
     */
    private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            boolean isHandledKey = false;
            if ((keyCode == KeyEvent.KEYCODE_ENTER)
                    && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                // The keyboard is hidden only if the input method is active, before the login
                // starts.
                if (inputMethodManager.isActive()) {
                    inputMethodManager.hideSoftInputFromWindow(
                            v.getApplicationWindowToken(), 0);
                }
                doLogin();
                isHandledKey = true;
            }
            return isHandledKey;
        }
    };

    /**
     * Picks usernameLogin or phoneLogin in doLogin, and the mode switches set it before they
     * pre-fill the field.
     */
    private boolean isUserNameLogin = true; // 是否为用户名登录

    /**
     * * 登录界面点击按钮监听 *
     */
    @Override
    public void onClick(View v) {
        // Only the navigation cases use this shared intent.
        Intent intent = new Intent();
        switch (v.getId()) {

            // 账号登录按钮
            case R.id.login:
                // The keyboard is dismissed through the password field's window token before the
                // login starts.
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(
                        mETUserLoginPassword.getWindowToken(), 0);
                doLogin();
                break;
            // 返回
            case R.id.login_top_back:
                finish();
                break;
            // 点击 注册按钮
            case R.id.btn_register:
                intent.setClass(this, PhoneRegisterAccountActivity.class);
                startActivity(intent);
                break;
            // 切换显示用户登录
            case R.id.rela_login_switch_left_choice:
            // Two sets of views (ids with and without the trailing underscore) trigger the same
            // switch to username mode.
            case R.id.tv_login_user:
            case R.id.rela_login_switch_left_choice_:
            case R.id.tv_login_user_:
                mLinearUserLogin.setVisibility(View.VISIBLE);
                mLinearPhoneLogin.setVisibility(View.GONE);
                mImgUser.setImageDrawable(getResources().getDrawable(
                        R.drawable.login_user_icon));

                SettingEditTextHintSize.SetHintSize(mETUserLoginUser,
                        getResources().getString(R.string.login_et_name_hint), 14);

                // Clearing both fields fires the watchers, which reset the flags and hide the
                // clear buttons; showUsername may then refill the name, and because the watcher is
                // attached by now, hasUser becomes true.
                mETUserLoginUser.setText("");
                hasUser = false;
                mETUserLoginUser.requestFocus();
                mETUserLoginPassword.setText("");
                isUserNameLogin = true;
                // 判断是否登录过用户名，在登录界面显示用户名
                showUsername();
                break;

            // 切换显示手机号登录
            case R.id.rela_login_switch_right_choice:
            case R.id.tv_login_phone:
            case R.id.rela_login_switch_right_choice_:
            case R.id.tv_login_phone_:

                mLinearUserLogin.setVisibility(View.GONE);
                mLinearPhoneLogin.setVisibility(View.VISIBLE);
                mImgUser.setImageDrawable(getResources().getDrawable(
                        R.drawable.login_photo_icon));

                SettingEditTextHintSize.SetHintSize(mETUserLoginUser,
                        getResources().getString(R.string.login_et_photo_hint), 14);


                // Same reset as username mode; showLoginMobile then fills in the saved phone
                // number and puts the cursor at its end.
                mETUserLoginUser.setText("");
                hasUser = false;
                mETUserLoginUser.requestFocus();
                mETUserLoginPassword.setText("");
                isUserNameLogin = false;

                // 在登录界面显示保存的手机号
                showLoginMobile();
                break;
            // 删除用户登录名
            case R.id.rela_user_login_dele:
            case R.id.img_user_login_clear:
                // The watcher hides the clear button; hasUser is also set here directly.
                mETUserLoginUser.setText("");
                hasUser = false;
                mETUserLoginUser.requestFocus();
                break;
            // 删除用户密码
            case R.id.rela_user_login_code_dele:
            case R.id.img_user_login_code_clear:
                // The password watcher resets hasPW and hides the clear button.
                mETUserLoginPassword.setText("");
                mETUserLoginPassword.requestFocus();
                break;
            // 跳转到找回密码页面
            case R.id.tv_find_password:
                intent.setClass(this, PhoneFindPasswordActivity.class);
                startActivity(intent);
                break;

            // 跳转到手机快速登录页面
            case R.id.tv_sms_login:
                intent.setClass(this, SMSLoginActivity.class);
                startActivity(intent);
                break;

            case R.id.image_qq:
                // Without QQ installed, a toast is shown and the case ends before the qqable
                // check.
                if (!Utils.isInstallQQ(this)) {
                    ToastUtils.showToast(this, "您未安装qq");
                    break;
                }

                if (qqable) {
                    from = "QQ";
                    DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.loading_toast), false);

                    // When the profile arrives, DataComplete casts it to QQInfoBean and sends it
                    // to Action_loginQQ; the result then goes through backHandler. deleteResult
                    // has an empty body.
                    thirdLoginSupport.getQQInfo(new ThirdLoginCallback() {

                        @Override
                        public void DataComplete(WFBaseBean base) {
                            QQInfoBean infobean = (QQInfoBean) base;
                            WFUserService.Action_loginQQ(infobean, backHandler);

                        }

                        @Override
                        public void deleteResult(boolean resulst) {

                        }
                    });
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.login_qq_disable));
                }
                break;

            // Unlike QQ and WeChat, Weibo has no install check; the SSO result returns through
            // onActivityResult to mSinaSsoHandler.
            case R.id.image_sina:
                from = "新浪";
                DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.loading_toast), false);

                thirdLoginSupport.getSinaInfo(mSinaSsoHandler, new ThirdLoginCallback() {

                    @Override
                    public void DataComplete(WFBaseBean base) {
                        SinaInfoBean infobean = (SinaInfoBean) base;
                        WFUserService.Action_loginWeibo(infobean, backHandler);


                    }

                    @Override
                    public void deleteResult(boolean resulst) {

                    }
                });
                break;

            case R.id.image_weixin:
                IsInstallApp isInstallApp = new IsInstallApp();
                if (isInstallApp.isWXAppInstalled(this)) {
                    from = "微信";
                    // The first dialog is shown with true; once the WeChat data arrives,
                    // DataComplete shows it again with false before the server call.
                    DialogUtils.showNoTitleDialog(LoginActivity.this,
                            getResources().getString(R.string.loading_toast), true);

                    thirdLoginSupport.getWXInfo(new ThirdLoginCallback() {

                        @Override
                        public void DataComplete(WFBaseBean base) {
                            DialogUtils.showNoTitleDialog(LoginActivity.this, getResources().getString(R.string.loading_toast), false);
                            WXInfoBean infobean = (WXInfoBean) base;
                            WFUserService.Action_loginWeixin(infobean, backHandler);

                        }

                        @Override
                        public void deleteResult(boolean resulst) {

                        }
                    });

                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.share_weixin_unstall));
                }

                break;
            default:
                break;
        }
    }

    /**
     * 判断是否有保存过登录名，并显示
     */
    private void showUsername() {

        // Fills the name only if one was saved and every view is bound, then moves focus to the
        // password field.
        String username = WFUserBean.getUserName();
        if (username != null && mETUserLoginUser != null && mRelaUserDele != null
                && mETUserLoginPassword != null) {
            mETUserLoginUser.setText(username);
            mRelaUserDele.setVisibility(View.VISIBLE);
            mETUserLoginPassword.requestFocus();
        }
    }

    private void showLoginMobile() {
        // Example: a saved 11-digit number puts the cursor at position 11, right after the last
        // digit.
        String mobile = WFUserBean.getMobile();
        if (mobile != null && mETUserLoginUser != null && mRelaUserDele != null) {

            mETUserLoginUser.setText(mobile);
            mRelaUserDele.setVisibility(View.VISIBLE);
            mETUserLoginUser.setSelection(mobile.length());

        }

    }

    /**
     * 改变登录按钮颜色
     */
    private void changeLoginBtn() {
        // Four outcomes, from two flags and the skin: for example, hasUser true, hasPW false and
        // skin 0 give login_btn_uninput_bg.
        if (hasUser == true && hasPW == true) {
            if (mSkinPref == 0) {
                mBtnLogin.setBackgroundResource(R.color.login_btn_input_bg_new);
            } else {
                mBtnLogin
                        .setBackgroundResource(R.color.login_btn_input_bg_new_ng);
            }
        } else {
            if (mSkinPref == 0) {
                mBtnLogin.setBackgroundResource(R.color.login_btn_uninput_bg);
            } else {
                mBtnLogin
                        .setBackgroundResource(R.color.login_btn_uninput_bg_ng);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // When the page comes back (for example, from the register page), the cursor is placed at
        // the end of each field; text "abc" puts the caret at 3.
        CharSequence userName = mETUserLoginUser.getText();
        CharSequence password = mETUserLoginPassword.getText();
        if (userName instanceof Spannable) {
            Spannable spanText = (Spannable) userName;
            Selection.setSelection(spanText, userName.length());
        }
        if (password instanceof Spannable) {
            Spannable spanText = (Spannable) password;
            Selection.setSelection(spanText, password.length());
        }
    }

    @Override
    protected void onDestroy() {
        // The watchers are detached and any loading dialog is hidden before the activity is
        // destroyed.
        mETUserLoginUser.removeTextChangedListener(filterUserTextWatcher);
        mETUserLoginPassword.removeTextChangedListener(filterCodeTextWatcher);
        DialogUtils.hideDialog();
        super.onDestroy();
    }

    /**
     * 账号密码登录
     */
    private void doLogin() {
        // Both values are trimmed, so " bob " is sent as "bob"; if isCheckInput rejects the input,
        // this method does nothing further.
        mUserContent = mETUserLoginUser.getText().toString().trim();
        mPassWordContent = mETUserLoginPassword.getText().toString().trim();
        if (wfLoginUI.isCheckInput(mUserContent, mPassWordContent, isUserNameLogin)) {
            if (NetworkUtil.getInstance().isNetworkConnected(this)) {
                DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.account_login), false);
                // Only the 32-character MD5 of the trimmed password is passed to WFLoginUI.
                String md5Password = Utils.get32MD5Str(mPassWordContent);
                if (isUserNameLogin) {
                    //用户名登录
                    wfLoginUI.usernameLogin(this, mUserContent, md5Password, isUnLoginFavor);
                } else {
                    //手机号登录
                    wfLoginUI.phoneLogin(this, mUserContent, md5Password, isUnLoginFavor);
                }
            } else {
                // With no network, nothing is sent and a toast is shown.
                ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The dialog and any toast are cleared before the page closes.
        DialogUtils.hideDialog();
        ToastUtils.cancelToast();
        super.onBackPressed();

    }

    /**
     * 暂停本activity的统计 *
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume so page analytics are balanced.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // 已登录则跳转到个人页面
        if (WFUserBean.isLogin()) {
            Intent intent = new Intent();
            intent.setClass(this, PersonalActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 添加QQ平台支持
     */
    private void addQQPlatform() {
        // 参数为当前Activity、QQ互联的APP ID和APP KEY
        UMQQSsoHandler qzoneHandler = new UMQQSsoHandler(this, "YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
        // Registers the QQ handler with the social SDK controller used by ThirdLoginSupport.
        qzoneHandler.addToSocialSDK();

    }

    /**
     * 添加新浪平台
     */
    private void addSinaPlatform() {
        // add sina platform
        WeiboAuth mWeiboAuth = new WeiboAuth(this, "YOUR_WEIBO_APP_KEY",
                "http://www.sina.com",
                "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
        // Stored in a field so that getSinaInfo and onActivityResult use the same handler.
        mSinaSsoHandler = new SsoHandler(this, mWeiboAuth);
    }

    /**
     * 添加微信平台
     */
    private void addWXPlatform() {
        // Registers the WeChat handler with the social SDK.
        UMWXHandler wxHandler = new UMWXHandler(this, "YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        wxHandler.addToSocialSDK();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 新浪SSO授权回调
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is forwarded to the Weibo handler once it exists, regardless of
        // the request code.
        if (mSinaSsoHandler != null) {
            mSinaSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * First stage of third-party login. A non-empty String result is a login token and moves on to
     * Action_getAccessToken, keeping the dialog up. Any other payload, or an empty string, just
     * hides the dialog.
     */
    WFUICallBackHandle backHandler = new WFUICallBackHandle() {
        @Override
        public void onFailure(Throwable t) {
            DialogUtils.hideDialog();
            WFErrorToast.failureToast(LoginActivity.this, t);
            failureEvent(t);
        }

        @Override
        public void onSuccess(Object responseObject) {
            // A null result also fails the instanceof test, so the null check adds no case of its
            // own.
            if (responseObject == null || !(responseObject instanceof String)) {
                DialogUtils.hideDialog();
            } else {
                loginToken = (String) responseObject;
                if (!TextUtils.isEmpty(loginToken)) {
                    WFUserService.Action_getAccessToken(loginToken, loginHandler);
                } else {
                    DialogUtils.hideDialog();
                }
            }
        }
    };

    /**
     * Second stage: trades loginToken for an access token and ends the flow.
     */
    WFUICallBackHandle loginHandler = new WFUICallBackHandle() {

        @Override
        public void onFailure(Throwable t) {
            super.onFailure(t);
            DialogUtils.hideDialog();
            // Server errors come as GarviRelErrorBean; error number 10604 opens
            // PhoneRegisterSetUserActivity with the token and a flag, with no toast and no failure
            // event.
            if (t != null && t instanceof GarviRelErrorBean) {
                GarviRelErrorBean errBean = (GarviRelErrorBean) t;
                if (errBean.getErrorno() == 10604) {
                    Intent intent = new Intent();
                    intent.putExtra("loginToken", loginToken);
                    intent.putExtra("settingUsernameFromThirdLogin", true);
                    intent.setClass(LoginActivity.this, PhoneRegisterSetUserActivity.class);
                    startActivity(intent);
                } else {
                    failureEvent(t);
                    ToastUtils.showToast(LoginActivity.this, errBean.getError());
                }
            } else{
                // Any failure that is not a GarviRelErrorBean is shown through WFErrorToast.
                WFErrorToast.failureToast(LoginActivity.this, t);
                failureEvent(t);
            }
        }

        @Override
        public void onSuccess() {
            // Records a success event for the platform in from, shows a toast and closes; onResume
            // is not involved in this case.
            super.onSuccess();
            DialogUtils.hideDialog();
            CustomEventUtil.setCustomEvent(LoginActivity.this, "ThirdAccountLogin", "from", from, "result", "成功");
            ToastUtils.showToast(LoginActivity.this, getResources().getString(R.string.login_success_toast));
            finish();
        }
    };

    /**
     * Records one failure event, labeled by type.
     */
    private void failureEvent(Throwable t) {
        if (t != null) {
            // The checks run in order: GarviRelErrorBean first, then WFServerException, then any
            // other Exception. A null, or a Throwable that matches none of the three, records
            // nothing.
            if (t instanceof GarviRelErrorBean) {
                CustomEventUtil.setCustomEvent(LoginActivity.this, "ThirdAccountLogin", "from", from, "result", "失败", "errorReason", "用户名或密码出错");
            } else if (t instanceof WFServerException) {
                CustomEventUtil.setCustomEvent(LoginActivity.this, "ThirdAccountLogin", "from", from, "result", "失败", "errorReason", "其他");
            } else if (t instanceof Exception) {
                CustomEventUtil.setCustomEvent(LoginActivity.this, "ThirdAccountLogin", "from", from, "result", "失败", "errorReason", "网络错误");
            }
        }
    }
}
