/*
 * Validates the account field of the email password-recovery form. It returns true only when the
 * tap is not a rapid repeat and the name is non-empty, and it toasts a prompt when the name is
 * empty.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.text.TextUtils;

import com.garvirel.android.news.R;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.ToastUtils;

/**
 * <br>功能说明:邮箱找回密码
 */
public class WFEmailFindPasswordUI {

    public boolean isCheckInput(Context context,String userName){
        boolean isCheck = false;
        if(!ClickTimeUtils.isFastDoubleClick()){
            if(TextUtils.isEmpty(userName)){
                ToastUtils.showToast(context, context.getResources().getString(R.string.account_register_toast1));
            }else{
                isCheck = true;
            }
        }
        return isCheck;
    }
    
}
