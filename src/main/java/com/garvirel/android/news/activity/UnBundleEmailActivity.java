/*
 * Unbinds an email address from the account. The screen shows the current address, masked, from
 * the intent; the user retypes an address, and the button validates it, checks the network, shows
 * a progress dialog and sends Action_unbindEmail. Both callbacks hide the dialog, log a "BindMail"
 * analytics event with the result and toast, and success also finishes the screen. A text watcher
 * keeps hasEmail, which only recolours the button.
 */
package com.garvirel.android.news.activity;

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

public class UnBundleEmailActivity extends SwipeBackActivity implements View.OnClickListener
{
    private EditText mEtEmail;
    private Button mNext;
    
    
    private SkinSettingManager mSkinManager;
    private int mSkinPref;
    
    /**
     * Set by the watcher for any non-empty text; it only affects the button background, not
     * whether a tap is accepted.
     */
    private boolean hasEmail;
    
    /**
     * Trimmed input stored by isRightInputInfo; it is the value sent in the unbind request.
     */
    private String mEmailContent;
    private TextView mTvEmail; 
    /**
     * Value of the "unbindEmailNum" extra; it is null when absent, and the label then keeps its
     * layout text.
     */
    private String mEmailNum;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        mSkinManager = new SkinSettingManager(UnBundleEmailActivity.this);
        mSkinPref = mSkinManager.getSkinType();
        mSkinManager.setSkinType(mSkinPref, 1);
        
        setContentView(R.layout.activity_un_bundle_email);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        
        mEmailNum = getIntent().getStringExtra("unbindEmailNum");
        initUI();
    }
    
    private void initUI()
    {
        TextView title = (TextView)findViewById(R.id.tv_title);
        mTvEmail = (TextView)findViewById(R.id.tv_unbind_email_num);
        title.setText(getResources().getString(R.string.unbundleEmail));
        mEtEmail = (EditText)findViewById(R.id.et_unbundleEmail);
        mNext = (Button)findViewById(R.id.btn_unbundleEmail);
       
        mNext.setOnClickListener(this);
        
        mEtEmail.addTextChangedListener(filterEmailTextWatcher);
        
        // Masking through Utils.hideEmail only happens when an address was passed in.
        if(mEmailNum != null){
            String hideemail = Utils.hideEmail(mEmailNum);
            mTvEmail.setText(hideemail);
        }
        
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(UnBundleEmailActivity.this);
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        MobclickAgent.onResume(UnBundleEmailActivity.this);
    }

    @Override
    protected void onDestroy()
    {
        // The watcher is detached and any pending progress dialog hidden before the activity is
        // destroyed.
        mEtEmail.removeTextChangedListener(filterEmailTextWatcher);
        DialogUtils.hideDialog();
        super.onDestroy();
    }
    
    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
        case R.id.btn_unbundleEmail:
            //请求解绑邮箱服务
            if(isRightInputInfo()){
                if(NetworkUtil.getInstance().isNetworkConnected(UnBundleEmailActivity.this)){
                    // The dialog is closed by backHandler in both the success and the failure
                    // path.
                    DialogUtils.showNoTitleDialog(UnBundleEmailActivity.this, getResources().getString(R.string.submit_tip), false);
                    WFUserService.Action_unbindEmail(mEmailContent,backHandler);
                }else{
                    ToastUtils.showToast(UnBundleEmailActivity.this, getResources().getString(R.string.no_internet));
                }
            }
            
            break;

        default:
            break;
        }
        
    }
    
    private TextWatcher filterEmailTextWatcher = new TextWatcher()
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
               hasEmail = true;
               changeLoginBtn();
           }
           else
           {
               hasEmail = false;
               changeLoginBtn();
           }
       }
   };


    /**
     * Chooses the "input" or "uninput" colour from hasEmail, with the "_ng" variants for any
     * non-zero skin.
     */
    private void changeLoginBtn()
    {
           if (hasEmail)
           {
               if(mSkinPref == 0){
                   mNext.setBackgroundResource(R.color.login_btn_input_bg_new);
               }else{
                   mNext.setBackgroundResource(R.color.login_btn_input_bg_new_ng);
               }
               
           }
           else
           {
               if(mSkinPref == 0){
                   mNext.setBackgroundResource(R.color.login_btn_uninput_bg);
               }else{
                   mNext.setBackgroundResource(R.color.login_btn_uninput_bg_ng);
               }
           }
       }
    
    private boolean isRightInputInfo()
    {
        boolean isNext = false;
        // A fast double click returns false with no toast and leaves mEmailContent unchanged.
        if(!ClickTimeUtils.isFastDoubleClick()){
            mEmailContent = mEtEmail.getText().toString().trim();
            if(TextUtils.isEmpty(mEmailContent))
            {
                ToastUtils.showToast(UnBundleEmailActivity.this, getResources().getString(R.string.account_register_toast1));
            }
            else if (!new Utils().isEmail(mEmailContent))
            {
                ToastUtils.showToast(UnBundleEmailActivity.this, getResources().getString(R.string.account_register_toast3));
            }else{
                isNext = true;
            }
        }

        return isNext;
    }

    
    /**
     * Both callbacks hide the dialog first and log the "BindMail" event with the result; only
     * success closes the screen, so after a failure the user can retry.
     */
    WFUICallBackHandle backHandler = new WFUICallBackHandle()
    {
        
        @Override
        public void onFailure(Throwable t)
        {
            DialogUtils.hideDialog();
            CustomEventUtil.setCustomEvent(UnBundleEmailActivity.this, "BindMail", "mode", "解绑邮箱", "result", "失败");
            WFErrorToast.failureToast(UnBundleEmailActivity.this, t);
            
        }    
        @Override
        public void onSuccess()
        {
            DialogUtils.hideDialog();
            CustomEventUtil.setCustomEvent(UnBundleEmailActivity.this, "BindMail", "mode", "解绑邮箱", "result", "成功");
            ToastUtils.showToast(UnBundleEmailActivity.this, getResources().getString(R.string.email_unbind_send_toast));
            finish();
             
        }
    };

}
