/*
 * Recovers a password by phone. A captcha image is loaded from a URL keyed by the device id; a
 * get-code tap first asks the server whether the phone is bound, and only when the answer is 1
 * does existHandler request an SMS code, signed with the current time. codeHandler records the
 * send time, disables the get-code text and starts a countdown thread. The next button logs in
 * with phone plus SMS code; a non-empty token opens SettingNewPasswordActivity and closes this
 * screen. The loading dialog shown before each request is hidden by whichever callback ends that
 * chain. A broadcast at the end of the SMS countdown reloads the captcha.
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

import com.garvirel.android.news.R;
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
 * 通过手机找回密码
 */

public class PhoneFindPasswordActivity extends SwipeBackActivity implements View.OnClickListener{

    private EditText mEtPhone;//手机号码
    private EditText mEtSmsCode;//验证码
    private EditText mVerificationCode;//图形验证码
    private Button mNext;
    private TextView mEmailFind;
    private TextView mTvGetCode;//获取短信验证码
    /**
     * Filled by both the get-code click and isRightInputInfo; existHandler reads it later, so the
     * value sent is whatever was typed at the last click.
     */
    private String mNumContent;
    private String mSmsCodeContent;
    private SharePrefUtil mSharePrefUtil;
    private SkinSettingManager mSkinManager;
    private int mSkinPref;
    /**
     * Captcha text sent with the SMS code request.
     */
    private String mImageNum;
    private ImageView mImageCode;
    /**
     * Device id used both as the captcha key in imageUrl and as an argument of the SMS code
     * request, so the server can pair the two.
     */
    private String szImei;
    private String imageUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkinManager = new SkinSettingManager(this);
        mSkinPref = mSkinManager.getSkinType();
        mSkinManager.setSkinType(mSkinPref, 1);
        setContentView(R.layout.activity_find_password_phone);
        // Keeps the keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mSharePrefUtil = SharePrefUtil.getInstance(this);
        initUI();

        TelephonyManager telephonyMgr = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        szImei = telephonyMgr.getDeviceId();
        // Built once, as the captcha endpoint followed by "?key=" and the device id; every reload
        // uses this same URL.
        imageUrl = WFURLHelper.User_getImageCode() + "?key=" + szImei;
        getImageCode();
        IntentFilter timeOverFilter = new IntentFilter("com.garvirel.android.news.sms_time_over");
        // Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
        // the activity.
        registerReceiver(mTimeOverReceiver, timeOverFilter);
    }


    private void initUI() {
        TextView title = (TextView)findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.find_password_title));
        mEtPhone = (EditText)findViewById(R.id.et_phone_num);
        mEtSmsCode = (EditText)findViewById(R.id.et_verify_code);
        mNext = (Button)findViewById(R.id.phone_find_password_next_btn);
        mEmailFind = (TextView)findViewById(R.id.tv_find_password_from_orther_tip);
        mTvGetCode = (TextView)findViewById(R.id.tv_phone_find_password_getcode);
        mVerificationCode = (EditText)findViewById(R.id.et_verification_code);
        mImageCode = (ImageView)findViewById(R.id.img_getcode_verification);
        mImageCode.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mEmailFind.setOnClickListener(this);
        // The watchers only recolour the next button; it stays clickable, and isRightInputInfo
        // performs the actual check. The captcha field is not watched.
        mEtPhone.addTextChangedListener(filterNumTextWatcher);
        mEtSmsCode.addTextChangedListener(filterCodeTextWatcher);
    }

    /**
     * Flags set by the two watchers; changeLoginBtn reads both.
     */
    private boolean hasPhone;
    private boolean hasSmsCode;
    private TextWatcher filterNumTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Whitespace counts here, while isRightInputInfo trims. So "  " turns the button
            // active, but submitting still shows the empty-input toast.
            String text = s.toString();
            if(text.length()>0){
                hasPhone=true;
                changeLoginBtn();

            }else{
                hasPhone=false;
                changeLoginBtn();
            }
        }
    };
    private TextWatcher filterCodeTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            if(text.length()>0){
                hasSmsCode=true;
                changeLoginBtn();

            }else{
                hasSmsCode=false;
                changeLoginBtn();
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removes the watchers and receiver registered in initUI and onCreate, and hides a loading
        // dialog that may remain from a request still running.
        mEtPhone.removeTextChangedListener(filterNumTextWatcher);
        mEtSmsCode.removeTextChangedListener(filterCodeTextWatcher);
        unregisterReceiver(mTimeOverReceiver);
        DialogUtils.hideDialog();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Only the last case uses this intent.
        Intent intent = new Intent();
        switch (v.getId()) {
        case R.id.img_getcode_verification:
            getImageCode();
            break;
        case R.id.tv_phone_find_password_getcode:
            mNumContent = mEtPhone.getText().toString().trim();
            mImageNum = mVerificationCode.getText().toString().trim();
            // Both phone and captcha are required before the server is asked anything.
            if(TextUtils.isEmpty(mNumContent) || TextUtils.isEmpty(mImageNum)){
                ToastUtils.showToast(this, getResources().getString(R.string.input_phone_and_code_toast));
                return;
            }else{
                if (NetworkUtil.getInstance().isNetworkConnected(this)) {
                                // This dialog is not cancelable, unlike the submit dialog below.
                                DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.get_code_loading_toast), false);
                                WFUserService.Action_getIsMobileBind(mNumContent, existHandler);
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
                }
            }
            break;
        case R.id.phone_find_password_next_btn:
            if (isRightInputInfo()) {
                if (NetworkUtil.getInstance().isNetworkConnected(this)) {
                    DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.submit_tip),true);
                    long sendTime = mSharePrefUtil.getSendCodeTime();
                    long subTime = System.currentTimeMillis();
                    // Seconds since the SMS code was sent, truncated. For example, a difference of
                    // 90,500 ms gives 90, which is reported as the custom event value.
                    int duration = (int) ((subTime - sendTime)/1000);
                    CustomEventUtil.setCustomEventValue(this, "VertifyCode",
                            "from", "找回密码", duration);
                    WFUserService.Action_loginMobile(mNumContent, mSmsCodeContent, backHandler);
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
                }
            }
            break;
        case R.id.tv_find_password_from_orther_tip:
            intent.setClass(this, EmailFindPasswordActivity.class);
            startActivity(intent);
            break;

        default:
            break;
        }
    }

    /**
     * Picks one of four colours: active or inactive by the two flags, and the day skin (0) or
     * another skin.
     */
    private void changeLoginBtn(){
        if(hasPhone&&hasSmsCode){
            if(mSkinPref == 0){
                mNext.setBackgroundResource(R.color.login_btn_input_bg_new);
            }else{
                mNext.setBackgroundResource(R.color.login_btn_input_bg_new_ng);
            }

        }else{
            if(mSkinPref == 0){
                mNext.setBackgroundResource(R.color.login_btn_uninput_bg);
            }else{
                mNext.setBackgroundResource(R.color.login_btn_uninput_bg_ng);
            }
        }
    }

    private boolean isRightInputInfo() {
        boolean isRight = false;
        // A fast repeat click returns false without a toast, so the login request is not sent
        // twice.
        if (!ClickTimeUtils.isFastDoubleClick()) {
            mNumContent = mEtPhone.getText().toString().trim();
            // Trimmed values are stored in the fields that the login request reads.
            mSmsCodeContent = mEtSmsCode.getText().toString().trim();
            if (TextUtils.isEmpty(mNumContent)||TextUtils.isEmpty(mSmsCodeContent)) {
                ToastUtils.showToast(this, getResources().getString(R.string.account_register_toast1));
            } else {
                isRight = true;
            }
        }
        return isRight;
    }

    /** 判断账号是否存在 */
    WFUICallBackHandle existHandler = new WFUICallBackHandle() {

        @Override
        public void onSuccess(Object responseObject) {
            // Only an Integer answer counts: 1 means the phone is bound, any other number shows
            // the unregistered toast, and any other type just hides the dialog.
            if (responseObject!=null&&responseObject instanceof Integer) {
                int isExist = (Integer) responseObject;
                if (isExist == 1) {
                        // The signature is the 32-character MD5 of the seconds timestamp followed
                        // by a fixed suffix; the same timestamp is sent as a string beside it. For
                        // example, times 1000 hashes "1000" plus the suffix.
                        long times = System.currentTimeMillis() / 1000;
                        String sign = Utils.get32MD5Str(times + "APP_SIGN_KEY_PLACEHOLDER");
                        // The dialog stays open here; codeHandler hides it when the SMS request
                        // finishes.
                        WFUserService.Action_getPhoneCode(mNumContent, sign, "" + times, szImei, mImageNum, "pwd", "1", codeHandler);
                } else {
                    DialogUtils.hideDialog();
                    ToastUtils.showToast(PhoneFindPasswordActivity.this, getResources().getString(R.string.phone_findpassword_unregister));
                }
            }else{
                DialogUtils.hideDialog();
            }
        }

        @Override
        public void onFailure(Throwable t) {
            DialogUtils.hideDialog();
            WFErrorToast.failureToast(PhoneFindPasswordActivity.this, t);
        }
    };

    //获取验证码接口实现
    WFUICallBackHandle codeHandler = new WFUICallBackHandle() {
        @Override
        public void onSuccess(Object responseObject) {
            DialogUtils.hideDialog();
            long sendTime = System.currentTimeMillis();
            // Read back at submit to compute how long the user took to enter the code.
            mSharePrefUtil.setSendCodeTime(sendTime);//验证码发送成功时间
            // mHandler is created with the activity on the main thread, so it is bound to the main
            // looper; it is passed to the timer with the text view it updates.
            mTvGetCode.setClickable(false);
            new Thread(new CountdownTimer(PhoneFindPasswordActivity.this, mHandler, mTvGetCode)).start();
            // The countdown starts even when the response is null; only the toast depends on it.
            if (null != responseObject) {
                ToastUtils.showToast(PhoneFindPasswordActivity.this, getResources().getString(R.string.sms_code_send_toast));
            }
        }

        @Override
        public void onFailure(Throwable t) {
            DialogUtils.hideDialog();
            WFErrorToast.failureToast(PhoneFindPasswordActivity.this, t);
            // After a failed SMS request a new captcha is loaded, and getImageCode clears the
            // typed one, so the user must enter it again.
            getImageCode();
        }
    };

    //短信登录接口实现
    WFUICallBackHandle backHandler = new WFUICallBackHandle() {
        @Override
        public void onSuccess(Object responseObject) {
            DialogUtils.hideDialog();
            // Only a non-empty String token leads on; anything else just leaves the dialog hidden.
            if(responseObject!= null&&responseObject instanceof String){
                String mTempLoginToken = (String) responseObject;
                if(!TextUtils.isEmpty(mTempLoginToken)){
                    Intent intent = new Intent();
                    intent.setClass(PhoneFindPasswordActivity.this, SettingNewPasswordActivity.class);
                    intent.putExtra("loginToken", mTempLoginToken);
                    startActivity(intent);
                    // Finishing removes this screen, so going back from the new-password screen
                    // does not return here.
                    finish();
                }
            }
        }

        @Override
        public void onFailure(Throwable t) {
            DialogUtils.hideDialog();
            WFErrorToast.failureToast(PhoneFindPasswordActivity.this, t);
        }
    };

    /**
     * 图形验证码加载监听
     */
    ImageLoadingListener listener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }
        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

        }
        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    };

    public void getImageCode() {
        // Clears the old captcha text so it is not sent with the new image.
        mVerificationCode.setText("");
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(imageUrl, mImageCode, listener);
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
    private BroadcastReceiver mTimeOverReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           // Fires on the action registered in onCreate when the SMS countdown ends, and loads a
           // fresh captcha.
           getImageCode();
        }
    };
    //---页面倒计时
    private Handler mHandler = new Handler();

}
