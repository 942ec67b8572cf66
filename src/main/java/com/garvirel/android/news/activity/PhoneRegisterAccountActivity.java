/*
 * Runs the phone-number sign-up screen. It loads an image captcha keyed by the device ID. When the
 * user asks for an SMS code, existHandler first checks whether the number is already bound, and
 * codeHandler then starts a countdown on the get-code label. Submitting the phone and SMS code
 * calls the mobile login service, and backHandler caches the number and passes the returned token
 * to the user setup screen. Text watchers keep hasPhone and hasSmsCode current so the Next button
 * colour shows whether both fields are filled, and a broadcast at the end of the SMS countdown
 * reloads the captcha.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.helper.WFURLHelper;
import com.garvirel.android.news.service.WFUserService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.ACache;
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
 * 注册帐户（手机号注册）
 */
public class PhoneRegisterAccountActivity extends SwipeBackActivity implements View.OnClickListener
{
    private EditText mPhone;
    private EditText mSmsCode;
    private Button mNext;
    private TextView mTvGetCode;
    private TextView mOrtherRegister,mPrivacy;
    
    /**
     * Trimmed phone number and SMS code, captured when a button is clicked. mNumContent is set by
     * both the get-code and the Next paths and is read later by the async callbacks, so the
     * callbacks use the value from the most recent click.
     */
    private String mNumContent, mSmsCodeContent;
    private Handler mHandler = new Handler();
    /**
     * Set by the two text watchers. changeLoginBtn reads them only to pick the Next button
     * background; they do not gate submission, which isRightInputInfo checks separately.
     */
    private boolean hasPhone, hasSmsCode;
    /**
     * token
     */
    protected String loginToken;
    
    /**
     * Read from shared prefs in onCreate; when true, swipe-back is turned off for this screen.
     */
    private Boolean mIsFromGuide;
    
    private SkinSettingManager mSkinManager;

    /**
     * Skin type read once in onCreate. In changeLoginBtn, 0 selects the normal button colours and
     * any other value selects the _ng variants.
     */
    private int mSkinPref;
    
    private SharePrefUtil mSharePrefUtil;
    
    private TextView mVerificationCode;
    private ImageView mImageCode;
    /**
     * mImageNum is the captcha text the user typed and is sent with the SMS code request. imageUrl
     * is built once in onCreate with the device ID as its key parameter, and szImei is also passed
     * to that SMS request.
     */
    private String mImageNum;
    private String imageUrl;
    private String szImei;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkinManager = new SkinSettingManager(this);
        mSkinPref = mSkinManager.getSkinType();
        // Re-applies the stored skin type before the layout is inflated.
        mSkinManager.setSkinType(mSkinPref,1);
        setContentView(R.layout.activity_phone_register_account);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mSharePrefUtil = SharePrefUtil.getInstance(this);
        mIsFromGuide = mSharePrefUtil.getIsFromGuide();
        if (mIsFromGuide) {
            setSlideAble(false);
        }
        initUI();
        
        // The device ID must be read before getImageCode, because imageUrl is built from it and
        // getImageCode loads that URL.
        TelephonyManager telephonyMgr = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
        szImei = telephonyMgr.getDeviceId(); 
        imageUrl = WFURLHelper.User_getImageCode() + "?key=" +szImei;
        getImageCode();
        
        // Listens for the broadcast sent when the SMS countdown ends; the receiver is unregistered
        // in onDestroy.
        IntentFilter timeOverFilter = new IntentFilter("com.garvirel.android.news.sms_time_over");
    	registerReceiver(mTimeOverReceiver, timeOverFilter);
    }
    
    /**
     * Binds the views and routes their clicks to onClick. Watchers are attached only to the phone
     * and SMS fields, so the captcha field has no effect on the Next button colour.
     */
    private void initUI() {
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.register_account_text));
        mPhone = (EditText) findViewById(R.id.et_phone_register_num);
        mSmsCode = (EditText) findViewById(R.id.et_registerAccount_verify_code);
        mNext = (Button) findViewById(R.id.phone_register_account_next_btn);
        mTvGetCode = (TextView) findViewById(R.id.tv_phone_register_getcode);
        mOrtherRegister = (TextView) findViewById(R.id.phone_register_other);
        Button mBtnBack = (Button) findViewById(R.id.btn_back);
        RelativeLayout mRelaBack = (RelativeLayout) findViewById(R.id.top_menu_layout);
        mPrivacy = (TextView) findViewById(R.id.privacy_tip);
        mVerificationCode = (EditText) findViewById(R.id.et_registerAccount_verification_code);
        mImageCode= (ImageView) findViewById(R.id.tv_phone_register_getcode_verification);
        
        mImageCode.setOnClickListener(this);
        mRelaBack.setOnClickListener(this);
        mBtnBack.setOnClickListener(this);
        mTvGetCode.setOnClickListener(this);
        mNext.setOnClickListener(this);
        mOrtherRegister.setOnClickListener(this);
        mPrivacy.setOnClickListener(this);
        mPhone.addTextChangedListener(filterNumTextWatcher);
        mSmsCode.addTextChangedListener(filterCodeTextWatcher);
    }
    
    /**
     * Sets hasPhone when the phone field holds any characters and recolours Next. Spaces count
     * because nothing is trimmed here. For example, deleting the last digit sets hasPhone false
     * and switches Next to the uninput colour.
     */
    private TextWatcher filterNumTextWatcher = new TextWatcher() {  
        public void afterTextChanged(Editable s) {  
        	String mNum = s.toString();
            if (mNum.length() > 0) {
                hasPhone = true;
                changeLoginBtn();
            } else {
                hasPhone = false;
                changeLoginBtn();
            }
        }  
          
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
        	  
        }  
          
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
        	  
        }  
    };
    
    /**
     * Same as the phone watcher, but tracks the SMS code field through hasSmsCode.
     */
    private TextWatcher filterCodeTextWatcher = new TextWatcher() {  
        public void afterTextChanged(Editable s) {  
        	String mCode = s.toString();
            if (mCode.length() > 0) {
                hasSmsCode = true;
                changeLoginBtn();
            } else {
                hasSmsCode = false;
                changeLoginBtn();
            }
        }  
          
        public void beforeTextChanged(CharSequence s, int start, int count,  
                int after) {  
          
        }  
          
        public void onTextChanged(CharSequence s, int start, int before,  
                int count) {  
          
        }  
    };
    
    /**
     * Detaches the watchers and the receiver and closes any open progress dialog so it does not
     * outlive the activity.
     */
    @Override
    protected void onDestroy() {
        mPhone.removeTextChangedListener(filterNumTextWatcher);
        mSmsCode.removeTextChangedListener(filterCodeTextWatcher);
        unregisterReceiver(mTimeOverReceiver);
        DialogUtils.hideDialog();
        super.onDestroy();
    };

    @Override
    public void onClick(View v) {
        // Shared by the two navigation cases below; the other cases ignore it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.btn_back:
            case R.id.top_menu_layout:
                finish();
                break;
            // Tapping the captcha image loads a new one and clears the typed captcha text.
            case R.id.tv_phone_register_getcode_verification:
            	getImageCode();
            	break;
            // Both the phone number and the captcha text must be non-empty before anything is
            // sent. The flow continues asynchronously in existHandler, and the loading dialog
            // stays up until a callback hides it.
            case R.id.tv_phone_register_getcode:
            	mNumContent = mPhone.getText().toString().trim();
            	mImageNum = mVerificationCode.getText().toString().trim();
                if(!TextUtils.isEmpty(mNumContent)&&!TextUtils.isEmpty(mImageNum)) {
                    if(NetworkUtil.getInstance().isNetworkConnected(PhoneRegisterAccountActivity.this)) {
                    	DialogUtils.showNoTitleDialog(PhoneRegisterAccountActivity.this,
                            getResources().getString(R.string.get_code_loading_toast) ,false);
                        WFUserService.Action_getIsMobileBind(mNumContent, existHandler);
                    } else {
                        ToastUtils.showToast(PhoneRegisterAccountActivity.this, getResources().getString(R.string.no_internet));
                    }
                } else {
                    ToastUtils.showToast(PhoneRegisterAccountActivity.this, getResources().getString(R.string.input_phone_and_code_toast));
                }
                break;
            case R.id.phone_register_account_next_btn:
                if(isRightInputInfo()) {
                    if(NetworkUtil.getInstance().isNetworkConnected(PhoneRegisterAccountActivity.this)) {
                        // Seconds between sending the SMS code and submitting, reported as an
                        // analytics event. For example, a send at 1,000,000 ms and a submit at
                        // 1,045,500 ms gives 45,500 / 1000 = 45.
                        long sendTime = mSharePrefUtil.getSendCodeTime();
                        long subTime = System.currentTimeMillis();
                        int duration = (int) ((subTime - sendTime) / 1000);
                        CustomEventUtil.setCustomEventValue(this, "VertifyCode",
                    			"from", "注册", duration);
                        DialogUtils.showNoTitleDialog(PhoneRegisterAccountActivity.this,
                                getResources().getString(R.string.submit_tip) ,true);
                        // Success and failure are handled in backHandler.
                        WFUserService.Action_loginMobile(mNumContent, mSmsCodeContent, backHandler);
                    } else {
                        ToastUtils.showToast(PhoneRegisterAccountActivity.this, getResources().getString(R.string.no_internet));
                    }
                }
                break;
            // Opens the other registration screen without finishing this one.
            case R.id.phone_register_other:
                intent.setClass(PhoneRegisterAccountActivity.this, RegisterAccountActivity.class);
                startActivity(intent);
                break;
            case R.id.privacy_tip:
                intent.setClass(PhoneRegisterAccountActivity.this, PrivacyActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }
    
    /**
     * Chooses one of four backgrounds: filled or unfilled input, each in the normal or _ng skin
     * variant.
     */
    private void changeLoginBtn() {
        if(hasPhone && hasSmsCode) {
            if(mSkinPref == 0) {
                mNext.setBackgroundResource(R.color.login_btn_input_bg_new);
            } else {
                mNext.setBackgroundResource(R.color.login_btn_input_bg_new_ng);
            }
        } else {
            if(mSkinPref == 0) {
                mNext.setBackgroundResource(R.color.login_btn_uninput_bg);
            } else {
                mNext.setBackgroundResource(R.color.login_btn_uninput_bg_ng);
            }
        }
    }
   
    /**
     * Returns false with no toast when ClickTimeUtils reports a fast double click, so rapid taps
     * on Next send one request. Otherwise it stores the trimmed phone and SMS code for the login
     * call and returns true only when both are non-empty.
     */
    private boolean isRightInputInfo() {
        boolean isRight = false;
        if(!ClickTimeUtils.isFastDoubleClick()) {
            mNumContent = mPhone.getText().toString().trim();
            mSmsCodeContent = mSmsCode.getText().toString().trim();
            if(!TextUtils.isEmpty(mNumContent)&&!TextUtils.isEmpty(mSmsCodeContent)) {
                isRight = true;
            } else {
                ToastUtils.showToast(PhoneRegisterAccountActivity.this, getResources().getString(R.string.account_register_toast1));
            }
        }
        return isRight;
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking, paired with the onResume call.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    /**
     * 检验手机号是否已注册，未注册时获取手机验证码
     */
    WFUICallBackHandle existHandler = new WFUICallBackHandle() {
        
        @Override
        public void onSuccess(Object responseObject) {
        	// The result must be an Integer. A value of 1 shows the already-registered toast, and
        	// any other integer goes on to request the SMS code while the dialog stays open for
        	// codeHandler. A null or non-Integer result just closes the dialog without a message.
        	if (null != responseObject && responseObject instanceof Integer)
        	{
        		if ((Integer)responseObject != 1)
            	{
        			// The request is signed with the MD5 of the current Unix time in seconds
        			// followed by a fixed suffix, and the same seconds value is sent as the
        			// timestamp. With times = 1234, the hashed string is "1234" plus the suffix,
        			// and "1234" is sent alongside it.
        			long times = System.currentTimeMillis() / 1000;
        			String sign = Utils.get32MD5Str(times + "YOUR_SIGN_KEY");
        			WFUserService.Action_getPhoneCode(mNumContent, sign, times + "", szImei, mImageNum, "regist", "1",
        					codeHandler);
            	} 
        		else 
        		{
        			DialogUtils.hideDialog();
        			ToastUtils.showToast(PhoneRegisterAccountActivity.this, getResources().getString(R.string.phone_register_exist));
        		}
        	} 
        	else 
        	{
        		DialogUtils.hideDialog();
        	}
        }
        
        @Override
        public void onFailure(Throwable error) {
            DialogUtils.hideDialog();
            WFErrorToast.failureToast(PhoneRegisterAccountActivity.this, error);
        }
    };
    

    /**
     * 获取用户手机验证码的回调
     */
    WFUICallBackHandle codeHandler = new WFUICallBackHandle() {
        
        @Override
        public void onSuccess(Object responseObject) {
            // Stores the send time used by the duration metric in onClick and disables the
            // get-code label. It then runs CountdownTimer on a new thread, passing mHandler and
            // the label. The toast appears only when the response is non-null.
            DialogUtils.hideDialog();
            
            long sendTime = System.currentTimeMillis();
            mSharePrefUtil.setSendCodeTime(sendTime);
            mTvGetCode.setClickable(false);
            new Thread(new CountdownTimer(PhoneRegisterAccountActivity.this, mHandler, mTvGetCode)).start();
            if (responseObject != null) {
                ToastUtils.showToast(PhoneRegisterAccountActivity.this, getResources().getString(R.string.sms_code_send_toast));
            }
        }
        
        @Override
        public void onFailure(Throwable error) {
            DialogUtils.hideDialog();
            WFErrorToast.failureToast(PhoneRegisterAccountActivity.this, error);
            // Reloading the captcha also clears the typed captcha text, so the user must enter a
            // new one before trying again.
            getImageCode();
        }
    };
    
    WFUICallBackHandle backHandler = new WFUICallBackHandle() {
        
        @Override
        public void onSuccess(Object responseObject) {
            DialogUtils.hideDialog();
            // Only a String response counts as success; it is the login token passed to
            // PhoneRegisterSetUserActivity, after the number is cached under registerPhone. Any
            // other response only closes the dialog and leaves the user here. finish() takes this
            // screen off the back stack.
            if (responseObject != null && responseObject instanceof String) {
                ACache aCache = ACache.creat(PhoneRegisterAccountActivity.this, "wiki_ACache");
                if (null != aCache && mNumContent != null) {
                    aCache.put("registerPhone", mNumContent);
                }
                loginToken = (String) responseObject;
                Intent intent = new Intent();
                intent.putExtra("loginToken", loginToken);
                intent.putExtra("from", "手机号注册");
                intent.setClass(PhoneRegisterAccountActivity.this, PhoneRegisterSetUserActivity.class);
                startActivity(intent);
                finish();
            }
        }
        
        @Override
        public void onFailure(Throwable error) {
            DialogUtils.hideDialog();
            WFErrorToast.failureToast(PhoneRegisterAccountActivity.this, error);
        }
    };
    
    /**
     * Passed to displayImage in getImageCode; every callback is empty, so no extra action follows
     * a load.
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
    
    // 短信倒计时结束后刷新图片验证码
    private BroadcastReceiver mTimeOverReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			// Loads a fresh captcha once the SMS countdown reports it is over.
			getImageCode();
		}
	};
    
    /**
     * Clears the typed captcha before reloading so an answer for the old image is not sent with
     * the new one. Called from onCreate, the image tap, a failed SMS request and the countdown-end
     * broadcast.
     */
    public void getImageCode() {
    	mVerificationCode.setText("");
    	ImageLoader imageLoader = ImageLoader.getInstance();
    	imageLoader.displayImage(imageUrl, mImageCode,listener);
    }
}
