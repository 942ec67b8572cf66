/*
 * Shows the logged-in user's account screen: phone and email binding status (masked), plus entries
 * for changing the password, binding or unbinding a phone or email, linked third-party accounts
 * and logging out. onCreate first renders the locally stored WFUserInfoBean. getUserSafeInfo then
 * asks WFUserService for fresh data and re-renders through updateUI when a WFUserInfoBean arrives.
 * The bean field is shared by updateUI and onClick, which picks the target screen from its bind
 * and password flags. Logout goes through ExitDialog's confirm button into clearUserInfo, which
 * wipes stored user data and caches and returns to MainActivity.
 */
package com.garvirel.android.news.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.bean.WFUserBean;
import com.garvirel.android.news.bean.WFUserInfoBean;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.service.WFUserService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.UpdateFailDaToService;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.umeng.analytics.MobclickAgent;

/**
 * 已登录用户个人账户设置界面
 */
public class MyAccountActivity extends SwipeBackActivity implements
		View.OnClickListener {

	/**
	 * 登录用户手机和邮箱状态
	 */
	private TextView mTV_Phone, mTV_Email;
	/**
	 * Last known user info, replaced by the network response and by onActivityResult. When it is
	 * null, updateUI shows both entries as unbound and the password row ignores taps.
	 */
	private WFUserInfoBean bean;
	private SkinSettingManager mSkinManager;
    // 夜间模式开关，0为日间，1为夜间,默认为日间模式
    private int mSkinPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 获取夜间模式的相关配置信息
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		// 设置夜间模式的背景颜色
		mSkinManager.setSkinType(mSkinPref, 1);
		
		// The layout must be set before initUI, because initUI looks up the text views that
		// updateUI writes into.
		setContentView(R.layout.activity_my_account);
		initUI();

		bean = WFUserInfoBean.getUser();

		// Renders the stored user at once so the screen is filled while the request in
		// getUserSafeInfo is pending; a successful response overwrites this display.
		updateUI(bean);

		getUserSafeInfo();

	}

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with MobclickAgent.onResume in onResume so the analytics session covers only the
        // time this screen is visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
	private void initUI() {
		TextView title = (TextView) findViewById(R.id.tv_title);
		title.setText(R.string.my_account);
		
		mTV_Phone = (TextView) findViewById(R.id.tv_my_account_photo);
		mTV_Email = (TextView) findViewById(R.id.tv_my_account_email);

		RelativeLayout mRelaSettingPassword = (RelativeLayout) findViewById(R.id.rela_my_account_settingc_password);
		RelativeLayout mRelaSettingPhone = (RelativeLayout) findViewById(R.id.rela_my_account_settingc_tel);
		RelativeLayout mRelaSettingEmail = (RelativeLayout) findViewById(R.id.rela_my_account_settingc_email);
		RelativeLayout mRelaExit = (RelativeLayout) findViewById(R.id.rela_my_account_settingc_exit);
		RelativeLayout mRelaThird = (RelativeLayout) findViewById(R.id.rela_my_account_settingc_other);
		
		TextView mTV_Exit = (TextView) findViewById(R.id.my_account_settingc_exit);
		
		// 添加点击侦听
		mRelaExit.setOnClickListener(this);
		// The exit row and its text both get this listener, and onClick handles both ids in one
		// case, so a tap on either opens the same dialog.
		mTV_Exit.setOnClickListener(this);
		mRelaThird.setOnClickListener(this);
		mRelaSettingPassword.setOnClickListener(this);
		mRelaSettingPhone.setOnClickListener(this);
		mRelaSettingEmail.setOnClickListener(this);

	}

	/**
	 * 获取用户安全信息
	 */
	public void getUserSafeInfo() {
		// The callback re-renders on success; on failure it either shows a toast or forces a new
		// login.
		WFUserService.Action_getUserSafeInfo(new WFUICallBackHandle() {
			@Override
			public void onFailure(Throwable t) {
				super.onFailure(t);
				// Errors that are not GarviRelErrorBean, including a null throwable, fall through to
				// the generic failure toast.
				if (t == null || !(t instanceof GarviRelErrorBean)) {
					WFErrorToast.failureToast(MyAccountActivity.this, t);
				} else {
					// Error codes 10002 and 10604 are handled as an expired login: the stored user
					// is cleared, LoginActivity is opened and this screen finishes. Any other
					// server error only shows a toast.
					int errorno = ((GarviRelErrorBean) t).getErrorno();
					if (errorno == 10002 ||errorno == 10604) {
						ToastUtils.showToast(MyAccountActivity.this, "登录已失效，请重新登录");
						WFUserBean.clearUserInfo();
						Intent intent = new Intent();
						intent.setClass(MyAccountActivity.this, LoginActivity.class);
						startActivity(intent);
						MyAccountActivity.this.finish();
					} else {
						WFErrorToast.failureToast(MyAccountActivity.this, t);
					}
				}
			}

			@Override
			public void onSuccess(Object responseObject) {
				super.onSuccess(responseObject);
				// A response of any other type is ignored, so the display from the stored bean
				// stays in place.
				if (responseObject != null
						&& responseObject instanceof WFUserInfoBean) {
					bean = (WFUserInfoBean) responseObject;
					updateUI(bean);
				}
			}
		});
	}

	/**
	 * 更新UI，显示用户相关绑定信息
	 * 
	 * @param bean
	 */
	private void updateUI(WFUserInfoBean bean) {
		// 1、已绑定手机则显示隐藏部分号码的手机号，否则显示未绑定
		// 2、已绑定邮箱则显示隐藏部分内容的邮箱，否则显示未绑定
		if (bean != null) {
			// A bind flag of 0 means unbound. Any other value counts as bound, but the unbound
			// text is still shown when Utils.hidePhone returns null or an empty string.
			if (bean.getMobileBind() == 0) {
				mTV_Phone.setText(getResources().getString(R.string.myaccount_unbind));
			} else {
				String mobile = bean.getMobile();
				String hidePhone = Utils.hidePhone(mobile);
				if (TextUtils.isEmpty(hidePhone)) {
					mTV_Phone.setText(getResources()
							.getString(R.string.myaccount_unbind));
				} else {
					mTV_Phone.setText(hidePhone);
				}
			}
			
			// Same rule as for the phone: flag 0 or an empty masked email from Utils.hideEmail
			// both show the unbound text.
			if (bean.getEmailBind() == 0) {
				mTV_Email.setText(getResources().getString(R.string.myaccount_unbind));
			} else {
				String email = bean.getEmail();
				String hideEmail = Utils.hideEmail(email);
				if (TextUtils.isEmpty(hideEmail)) {
					mTV_Email.setText(getResources().getString(R.string.myaccount_unbind));
				} else {
					mTV_Email.setText(hideEmail);
				}
			}
		} else {
			//用户未登陆

			if (mTV_Phone != null) {
				mTV_Phone.setText(getResources().getString(
						R.string.myaccount_unbind));
			}

			if (mTV_Email != null) {
				mTV_Email.setText(getResources().getString(
						R.string.myaccount_unbind));
			}

		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.rela_my_account_settingc_password:
			// Password flag 1 opens the modify screen and 0 opens first-time setup. With no bean,
			// or any other value, the tap does nothing. Both screens use startActivityForResult so
			// that onActivityResult refreshes the display when they close.
			if (bean != null && bean.getPasswordSet() == 1) {
				intent.setClass(this, PasswordModifytActivity.class);
				startActivityForResult(intent, 0);
			} else if (bean != null && bean.getPasswordSet() == 0) {
				intent.setClass(this, PasswordFirstSetActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.rela_my_account_settingc_tel:
				
			// 如果已经绑定，则进去解绑定页面,没绑定则进去重新绑定页面
			if(bean != null && bean.getMobileBind() == 1 && !TextUtils.isEmpty(bean.getMobile())){
				// The bound number is passed as the unbindPhoneNum extra. A bound flag with an
				// empty number falls through to the bind screen instead.
				intent.setClass(this, UnBundlePhoneActivity.class);
				intent.putExtra("unbindPhoneNum", bean.getMobile());
				startActivityForResult(intent, 0);
			}else{
				// 未绑定状态，则从新绑定
				intent.setClass(this, BundlePhoneActivity.class);
				startActivityForResult(intent, 0);
			}
			break;
		case R.id.rela_my_account_settingc_email:

			if(bean != null && bean.getEmailBind() == 1 && !TextUtils.isEmpty(bean.getEmail())){
				// 已绑定,直接进入已绑定邮箱编辑页面
				intent.setClass(this, UnBundleEmailActivity.class);
				intent.putExtra("unbindEmailNum", bean.getEmail());
				// The email screens are started with startActivity, so returning from them does
				// not reach onActivityResult; the shown email changes only on the next refresh.
				startActivity(intent);
			}else{
				// 未绑定状态
				intent.setClass(this, BundleEmailActivity.class);
				startActivity(intent);
			}
			
			break;
		case R.id.rela_my_account_settingc_other:

			intent.setClass(this, AccountAssociatedActivity.class);
			startActivity(intent);
			break;
		case R.id.rela_my_account_settingc_exit:
		case R.id.my_account_settingc_exit:
			//退出账号
			CustomEventUtil.setCustomEvent(this, "MorePage", "dest", "退出账户");
			ExitDialog();
			break;

		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads from WFUserInfoBean.getUser() whatever the request or result code, which picks
		// up changes a child screen made to the stored user.
		bean = WFUserInfoBean.getUser();
		updateUI(bean);
	}

	/**
	 * Builds a confirm dialog from dialog_exit_layout. Only the positive button reaches
	 * clearUserInfo; the negative button just dismisses.
	 */
	public void ExitDialog() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.dialog_exit_layout, null);
		TextView textView = (TextView) v.findViewById(R.id.textView1);
		textView.setText(R.string.exit_current_account_tip);
		new AlertDialog.Builder(this)
				.setView(v)
				.setPositiveButton("退出账号",
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {

								clearUserInfo();

							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}
	
	/**
	* @Description: 清除用户信息
	*/
	private void clearUserInfo(){
		CustomEventUtil.setCustomEvent(this, "UserCenter", "dest", "退出账号");
		WFUserInfoBean.clearUserInfo();
		// Local session data is cleared first, then caches, and MainActivity is opened last.
		new UpdateFailDaToService().updateFailData(this,false,null);
		DBManager.getInstance().deleAllFromFavorFroum(this);//清除论坛收藏

		SharePrefUtil.getInstance(this).cleanCacheFile();//清除缓存文件
		// 清除各栏目的文章列表cache
		NewsCacheSharePref.getInstance(this).setArticleIdList("130", null);
		// Key "120" is the same key MyArticleActivity reads (mTag + ""), so that list starts empty
		// after logout.
		NewsCacheSharePref.getInstance(this).setArticleIdList("120", null);
		NewsCacheSharePref.getInstance(this).setArticleIdList("14", null);
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent); 
		// Finishing after starting MainActivity removes this account screen from the back stack.
		finish();// 退出界面
	}
}
