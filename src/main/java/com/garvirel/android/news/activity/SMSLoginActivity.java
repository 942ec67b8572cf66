/*
 * Runs the SMS quick-login screen: the user types a phone number and the image captcha, asks the
 * server for an SMS code, then logs in with that code. A tap on "get code" sends a signed request
 * through WFUserService. On success, codeHandler stores the send time and starts a CountdownTimer
 * thread. A broadcast from that countdown reloads the captcha image. The login tap first calls
 * Action_loginMobile (loginHandler) and then Action_getAccessToken (backHandler), with loginToken
 * passed between the two callbacks. The progress dialog opened for each request is closed by
 * whichever callback ends that chain.
 */
package com.garvirel.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.news.Exception.WFServerException;
import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.helper.WFURLHelper;
import com.garvirel.android.news.service.WFUserService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.CountdownTimer;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

/**
 * 短信快捷登录界面
 */
public class SMSLoginActivity extends SwipeBackActivity implements
        View.OnClickListener {
    private Button mNext;
    private EditText mNum;
    private TextView mTvGetCode;//获取验证码
    /**
     * Created during construction, so it is bound to the main thread's looper. It is handed to
     * CountdownTimer together with mTvGetCode.
     */
    private Handler mHandler = new Handler();
    private EditText mSmsCode;
    /**
     * Written by both the get-code branch and isRightInputInfo. The login request uses the value
     * re-read by isRightInputInfo, so a number edited after requesting the code is what gets
     * submitted.
     */
    private String mNumContent;
    private String mSmsCodeContent;
    //判断是否从引导页进入登录页面
    private boolean mIsFromGuide;
    /**
     * These flags only decide the login button's colour in changeLoginBtn. They never block the
     * click; isRightInputInfo does the real check.
     */
    private boolean hasPhone;
    private boolean hasSmsCode;
    private SkinSettingManager mSkinManager;
    private int mSkinPref;
    /**
     * Set by loginHandler from the first login response and read by backHandler when it forwards
     * the user to the registration screen.
     */
    protected String loginToken;
    private SharePrefUtil mSharePrefUtil;
    //图形验证码控件
    private EditText mVerificationCode;
    private ImageView mImageCode;
    private String mImageNum;//用户输入的图形验证码的值
    /**
     * Used twice: as the key query parameter of imageUrl and as an argument of the SMS code
     * request.
     */
    private String szImei;//用户手机设备号
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkinManager = new SkinSettingManager(this);
        // The skin type is read once here. changeLoginBtn compares this cached value, so a skin
        // change made while this screen is open is not reflected.
        mSkinPref = mSkinManager.getSkinType();
        mSkinManager.setSkinType(mSkinPref, 1);
        setContentView(R.layout.activity_smslogin);
        // 避免开启软键盘迅速挤上
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        mSharePrefUtil = SharePrefUtil.getInstance(this);
        mIsFromGuide = mSharePrefUtil.getIsFromGuide();
        initUI();
        TelephonyManager telephonyMgr = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        szImei = telephonyMgr.getDeviceId();
        // Built once, so every captcha refresh reloads this same URL.
        imageUrl = WFURLHelper.User_getImageCode() + "?key=" + szImei;
        getImageCode();
        // Must stay paired with unregisterReceiver in onDestroy, which throws
        // IllegalArgumentException for a receiver that was never registered.
        IntentFilter timeOverFilter = new IntentFilter("com.garvirel.android.news.sms_time_over");
        registerReceiver(mTimeOverReceiver, timeOverFilter);
    }


    private void initUI() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.smsLogin_title));
        mNum = (EditText) findViewById(R.id.et_smsLogin_num);
        mSmsCode = (EditText) findViewById(R.id.et_verify_code);
        mNext = (Button) findViewById(R.id.smsLogin_btn);
        mTvGetCode = (TextView) findViewById(R.id.tv_smsLogin_getcode);
        mVerificationCode = (EditText) findViewById(R.id.et_verification_code);
        mImageCode = (ImageView) findViewById(R.id.img_getcode_verification);

        mImageCode.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mNum.addTextChangedListener(filterNumTextWatcher);
        mSmsCode.addTextChangedListener(filterCodeTextWatcher);

    }

    @Override
    protected void onDestroy() {
        mNum.removeTextChangedListener(filterNumTextWatcher);
        mSmsCode.removeTextChangedListener(filterCodeTextWatcher);
        unregisterReceiver(mTimeOverReceiver);
        // Closes a progress dialog that a request callback has not yet hidden, so it does not
        // outlive the activity.
        DialogUtils.hideDialog();
        super.onDestroy();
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
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_getcode_verification:
                getImageCode();
                break;
            case R.id.tv_smsLogin_getcode:
                mNumContent = mNum.getText().toString().trim();
                mImageNum = mVerificationCode.getText().toString().trim();
                // Both the phone number and the typed captcha must be non-empty after trimming;
                // one shared toast covers either case.
                if (TextUtils.isEmpty(mNumContent) || TextUtils.isEmpty(mImageNum)) {
                    ToastUtils.showToast(this, getResources().getString(R.string.input_phone_toast));
                    return;
                }
                if (NetworkUtil.getInstance().isNetworkConnected(this)) {
                    // Both paths of codeHandler hide this dialog.
                    DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.get_code_loading_toast), true);
                    // Whole seconds, truncated: for example 5,250 ms gives 5. The same value is
                    // signed and also sent as a string, so the two match.
                    long times = System.currentTimeMillis() / 1000;
                    // The signature is the 32-character MD5 of the seconds value with a fixed text
                    // appended.
                    String sign = Utils.get32MD5Str(times + "YOUR_APP_SIGN_KEY");
                    WFUserService.Action_getPhoneCode(mNumContent, sign, times + "", szImei,mImageNum,"login","1", codeHandler);
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
                }
                break;

            case R.id.smsLogin_btn:
                if (isRightInputInfo()) {
                    if (NetworkUtil.getInstance().isNetworkConnected(this)) {
                        // Whichever of loginHandler or backHandler ends the chain hides this
                        // dialog.
                        DialogUtils.showNoTitleDialog(this, "", false);
                        long sendTime = mSharePrefUtil.getSendCodeTime();
                        long subTime = System.currentTimeMillis();
                        // Seconds since the code was requested, truncated. For example, a stored
                        // send time of 1,000,000 ms and a current time of 1,045,500 ms give 45.
                        int duration = (int) ((subTime-sendTime)/1000);
                        CustomEventUtil.setCustomEventValue(this, "VertifyCode", "from", "短信快捷登录", duration); // 利用自定义事件获取验证码时长
                        // mNumContent and mSmsCodeContent were just refreshed by isRightInputInfo.
                        WFUserService.Action_loginMobile(mNumContent, mSmsCodeContent, loginHandler);
                    } else {
                        ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
                    }
                }
                break;
            default:
                break;
        }
    }

    private TextWatcher filterNumTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String mPhone = s.toString();
            // Any non-empty text counts; no length or format check is done here.
            if (mPhone.length() > 0) {
                hasPhone = true;
                changeLoginBtn();
            } else {
                hasPhone = false;
                changeLoginBtn();
            }

        }
    };

    private TextWatcher filterCodeTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String smsCode = s.toString();
            if (smsCode.length() > 0) {
                hasSmsCode = true;
                changeLoginBtn();
            } else {
                hasSmsCode = false;
                changeLoginBtn();
            }

        }
    };

    /**
     * 名称：changeLoginBtn
     * 描述: 输入手机号和验证码的时候改变按钮状态
     */
    private void changeLoginBtn() {
        // The login button is green-lit only when both fields hold text; skin 0 uses one pair of
        // colours and any other value uses the second pair.
        if (hasPhone && hasSmsCode) {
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


    private boolean isRightInputInfo() {
        // A rapid repeat tap is rejected silently, with no toast, so only one login request goes
        // out.
        if (ClickTimeUtils.isFastDoubleClick()) {
            return false;
        }
        mNumContent = mNum.getText().toString().trim();
        mSmsCodeContent = mSmsCode.getText().toString().trim();
        // Values are trimmed first, so a field holding only spaces counts as empty.
        if (TextUtils.isEmpty(mNumContent) || TextUtils.isEmpty(mSmsCodeContent)) {
            ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast1));
            return false;
        }
        return true;
    }

    private BroadcastReceiver mTimeOverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When the countdown broadcast arrives, a fresh captcha is loaded and the typed
            // captcha is cleared.
            getImageCode();
        }
    };

    /**
     * 定义获取验证码回调
     */
    WFUICallBackHandle codeHandler = new WFUICallBackHandle() {

        @Override
        public void onFailure(Throwable t) {
            DialogUtils.hideDialog();
            WFErrorToast.failureToast(SMSLoginActivity.this, t);
            //获取短信验证码失败时刷新图形验证码
            getImageCode();
        }

        @Override
        public void onSuccess(Object responseObject) {
            DialogUtils.hideDialog();
            long sendTime = System.currentTimeMillis();
            // This saved time is what the login branch subtracts to compute the duration event.
            mSharePrefUtil.setSendCodeTime(sendTime); // 设置此次获取验证码的时间
            // Disabled before the countdown thread starts, so a second tap cannot send another
            // request. This method does not re-enable it.
            mTvGetCode.setClickable(false);
            new Thread(new CountdownTimer(SMSLoginActivity.this, mHandler, mTvGetCode)).start();
            // The countdown starts even when the response is null; only the confirmation toast
            // depends on it.
            if (null != responseObject) {
                ToastUtils.showToast(SMSLoginActivity.this, getResources().getString(R.string.sms_code_send_toast));
            }
        }
    };

    /**
     * Second login step, handling the Action_getAccessToken result for the token stored in
     * loginToken.
     */
    WFUICallBackHandle backHandler = new WFUICallBackHandle() {

        @Override
        public void onFailure(Throwable t) {
            super.onFailure(t);
            DialogUtils.hideDialog();
            // Logged before the branch. failureEvent skips error 10604, which is handled below
            // instead of being counted as a failure.
            failureEvent(t);
            if (null != t && t instanceof GarviRelErrorBean) {
                GarviRelErrorBean errBean = (GarviRelErrorBean) t;
                // Error 10604 opens PhoneRegisterSetUserActivity with the login token. This
                // activity is not finished, so it stays in the back stack.
                if (errBean.getErrorno() == 10604) {
                    Intent intent = new Intent();
                    intent.putExtra("loginToken", loginToken);
                    intent.putExtra("from", "短信快捷登录注册");// 此参数用于自定义事件埋点
                    intent.setClass(SMSLoginActivity.this, PhoneRegisterSetUserActivity.class);
                    startActivity(intent);
                } else {
                    ToastUtils.showToast(SMSLoginActivity.this, errBean.getError());
                }

            } else {
                WFErrorToast.failureToast(SMSLoginActivity.this, t);
            }
        }

        @Override
        public void onSuccess() {
            super.onSuccess();
            DialogUtils.hideDialog();
            CustomEventUtil.setCustomEvent(SMSLoginActivity.this, "AccountLogin", "from", "短信快捷登录", "result", "成功");
            ToastUtils.showToast(SMSLoginActivity.this, getResources().getString(R.string.login_success_toast));
            // mIsFromGuide was read once in onCreate; in that case GuideActivity is started before
            // this screen closes.
            if (mIsFromGuide) {
                Intent intent = new Intent();
                intent.setClass(SMSLoginActivity.this, GuideActivity.class);
                startActivity(intent);
            }
            SMSLoginActivity.this.finish();
        }
    };

    /**
     * 短信验证码登录回调
     */
    WFUICallBackHandle loginHandler = new WFUICallBackHandle() {

        @Override
        public void onFailure(Throwable t) {
            DialogUtils.hideDialog();
            failureEvent(t);
            WFErrorToast.failureToast(SMSLoginActivity.this, t);
        }

        @Override
        public void onSuccess(Object responseObject) {
            // Only a non-empty String token moves on to the second step, leaving the dialog open
            // for backHandler. Any other response just closes the dialog with no message.
            if (null != responseObject && responseObject instanceof String) {
                loginToken = (String) responseObject;
                if (TextUtils.isEmpty(loginToken)) {
                    DialogUtils.hideDialog();
                } else {
                    WFUserService.Action_getAccessToken(loginToken, backHandler);
                }
            } else {
                DialogUtils.hideDialog();
            }
        }
    };

    /**
     * Analytics reason chosen by the first matching check, in this order: a GarviRelErrorBean
     * other than 10604, then WFServerException, then any other Exception. A null argument, or a
     * Throwable that matches none of these, logs nothing.
     */
    private void failureEvent(Throwable t) {
        if (null != t) {
            if (t instanceof GarviRelErrorBean) {
                GarviRelErrorBean errBean = (GarviRelErrorBean) t;
                int errCode = errBean.getErrorno();
                if (errCode != 10604) {
                    CustomEventUtil.setCustomEvent(this, "AccountLogin", "from", "短信快捷登录", "result", "失败", "errorReason",
                            "用户名或密码出错");
                }
            } else if (t instanceof WFServerException) {
                CustomEventUtil.setCustomEvent(SMSLoginActivity.this, "AccountLogin", "from", "短信快捷登录", "result", "失败",
                        "errorReason", "其他");
            } else if (t instanceof Exception) {
                CustomEventUtil.setCustomEvent(SMSLoginActivity.this, "AccountLogin", "from", "短信快捷登录", "result", "失败",
                        "errorReason", "网络错误");
            }
        }

    }

    /**
     * 名称：getImageCode
     * 描述：获取图片验证码
     */
    public void getImageCode() {
        // Cleared on every reload so a value typed for the previous image is not sent with the new
        // one.
        mVerificationCode.setText("");
        ImageLoader instance = ImageLoader.getInstance();
        // Loading is asynchronous and reports to listener, whose callbacks are all empty, so a
        // failed load leaves the old image with no message.
        instance.displayImage(imageUrl, mImageCode, listener);
    }

    /**
     * Required by displayImage, but no loading event changes the UI or state.
     */
    ImageLoadingListener listener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {

        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };
}
