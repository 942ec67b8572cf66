/*
 * Drives the login screen: it validates input, logs in through WFUserService by user name or phone
 * number, and on success chains two background requests. The failure callbacks hide the progress
 * dialog, log an analytics event and toast a reason chosen from the error type. On success,
 * loginSuccess starts the personal-info fetch and then the favourite-id download. Each of these
 * finishes the activity when it succeeds, and only the personal-info path also broadcasts the
 * login-success action.
 */
package com.garvirel.android.news.service;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.garvirel.android.news.R;
import com.garvirel.android.news.activity.ArticleDetailActivity;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.bean.WFUserBean;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.wolf.http.util.WFHttpEnvironment;

/**
 * <br>功能说明: 登录ui处理逻辑
 */
public class WFLoginUI {
	
	/**
	 * Returns true only for a non-repeated tap with both fields filled and, when isLoginByName is
	 * false, a user name that passes the mobile-number check. For example, an empty name toasts
	 * the fill-in prompt and returns false, while a rapid second tap returns false with no toast.
	 */
	public boolean isCheckInput(String userName,String password,boolean isLoginByName){
	        boolean isCheck = false;
	        if(!ClickTimeUtils.isFastDoubleClick()){
	            if(TextUtils.isEmpty(userName) || TextUtils.isEmpty(password)){
	                ToastUtils.showToast(WFHttpEnvironment.getContext(), WFHttpEnvironment.getContext().getResources().getString(R.string.account_login_toast));
	            }else if(!isLoginByName){
	                if(!Utils.isMobileNO(userName)){
	                    ToastUtils.showToast(WFHttpEnvironment.getContext(), "手机号输入有误");
	                }else{
	                    isCheck = true;
	                }
	            }else{
	                isCheck = true;
	            }
	        }
	        return isCheck;
	}

	/**用户名登陆*/
    public void usernameLogin(final Activity context,String userName,String md5Password,final boolean isUnLoginFavor){
        WFUserService.Action_usernameLogin(userName, md5Password, new WFUICallBackHandle() {
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                DialogUtils.hideDialog();
                // Error number 10002 from the server bean leads to a re-login prompt. Any other
                // server error is reported as a wrong user name or password, and a non-bean error
                // gets the generic failure toast with a network-error event.
                if (error != null && error instanceof GarviRelErrorBean) {
                	GarviRelErrorBean errorBean = (GarviRelErrorBean) error;
                	if(errorBean.getErrorno() == 10002){
                		CustomEventUtil.setCustomEvent(context, "AccountLogin" , "from", "用户名登录", "result", "失败", "errorReason", "其他");
                		ToastUtils.showToast(context, "请重新登录");
                	}else{
                		CustomEventUtil.setCustomEvent(context, "AccountLogin" , "from", "用户名登录", "result", "失败", "errorReason", "用户名或密码出错");
                		ToastUtils.showToast(context, "用户名或密码出错");
                	}
                }else{
                	WFErrorToast.failureToast(context, error);
                	CustomEventUtil.setCustomEvent(context, "AccountLogin" , "from", "用户名登录", "result", "失败", "errorReason", "网络错误");
                }
            }
            
            @Override
            public void onSuccess() {
                super.onSuccess();
                CustomEventUtil.setCustomEvent(context, "AccountLogin" , "from", "用户名登录", "result", "成功");
                // Unlike phone login, this path shows no success toast here and saves no phone
                // number.
                loginSuccess(context, isUnLoginFavor);
            }

        });
    }

    public void phoneLogin(final Activity act,final String phoneNum,String md5Password,final boolean isUnLoginFavor){
        WFUserService.Action_phoneLogin(phoneNum, md5Password, new WFUICallBackHandle() {

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                DialogUtils.hideDialog();
                // Same error mapping as usernameLogin, with phone-specific texts and event labels.
                if (error != null && error instanceof GarviRelErrorBean) {
                	GarviRelErrorBean errorBean = (GarviRelErrorBean) error;
                	if(errorBean.getErrorno() == 10002){
                		CustomEventUtil.setCustomEvent(act, "AccountLogin" , "from", "手机号登录", "result", "失败", "errorReason", "其他");
                		ToastUtils.showToast(act, "请重新登录");
                	}else{
                		CustomEventUtil.setCustomEvent(act, "AccountLogin" , "from", "手机号登录", "result", "失败", "errorReason", "手机号或密码出错");
                		ToastUtils.showToast(act, "手机号或密码出错");
                	}
                }else{
                	WFErrorToast.failureToast(act, error);
                	CustomEventUtil.setCustomEvent(act, "AccountLogin" , "from", "手机号登录", "result", "失败", "errorReason", "网络错误");
                }
            }
            
            @Override
            public void onSuccess() {
                super.onSuccess();
                CustomEventUtil.setCustomEvent(act, "AccountLogin" , "from", "手机号登录", "result", "成功");
                // The phone number is stored only after the server accepts the login.
                WFUserBean.saveMobile(phoneNum);
                ToastUtils.showToast(act, act.getResources().getString(R.string.login_success_toast));
                loginSuccess(act, isUnLoginFavor);
            }
        });
    }
    
    /**登录成功*/
    private void loginSuccess(Activity act,boolean isUnLoginFavor){
    	// The dialog is hidden here as well as in the failure callbacks, so it is cleared
    	// whichever way the login ends.
    	DialogUtils.hideDialog();
    	// 下载后台个人信息数据
    	getPersonalInfo(act);
    	//下载收藏列表
    	downLoadMyFavorData(act, isUnLoginFavor);
    }
    
    /**退出*/
    public void setFinish(Activity act){
        // Shows the success toast, closes the activity and broadcasts the login-success action so
        // that receivers of that action learn of the login.
        ToastUtils.showToast(act, act.getResources().getString(R.string.login_success_toast));
        act.finish();
        // 发送登录广播
        Intent loginSuccessIntent = new Intent("com.garvirel.android.news.login_success");
        act.sendBroadcast(loginSuccessIntent);
    }
    
    private void getPersonalInfo(final Activity context){
        // Only onSuccess is overridden here, so this code finishes the activity and sends the
        // broadcast only after the profile fetch succeeds.
        WFUserService.Action_getPersonalInfo(context, new WFUICallBackHandle(){
        	@Override
            public void onSuccess() {
                super.onSuccess();
                setFinish(context);
            }
        });
    }
    
	private void downLoadMyFavorData(final Activity act,final boolean isUnLoginFavor) {
		// Offset 0 combined with the service's page size of 10000 requests the favourites list
		// from its start.
		WFArticleService.Action_downLoadMyFavorId(act, 0, new WFUICallBackHandle() {
				@Override
				public void onSuccess() {
					super.onSuccess();
					// When isUnLoginFavor is set, the current ArticleDetailActivity, if one
					// exists, gets isLoginSuccess called.
					if (isUnLoginFavor) {
						ArticleDetailActivity articleDetailActivity = ArticleDetailActivity.getAct();
						if (articleDetailActivity != null) {
							articleDetailActivity.isLoginSuccess();
						}
					}
	        		// Any pending toast is cancelled before closing. setFinish may also call
	        		// finish on the same activity, since both follow-up requests end by finishing
	        		// it.
	        		ToastUtils.cancelToast();
	        		act.finish();
				}
				
			});
	}
}
