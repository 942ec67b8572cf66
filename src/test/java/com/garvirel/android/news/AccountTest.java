/*
 * Robolectric tests that drive the app's account screens through AppRun against a stub passport
 * server reached over HTTP. They check toasts, the current activity, login state and what the
 * server accepts afterwards. Each test starts from a fresh install on the home screen, with
 * phone-state permission and a fixed device id. Accounts treated as made elsewhere are created
 * straight through post() calls to PASSPORT, so only the path under test goes through the UI.
 * unique and uniquePhone keep names and numbers distinct across tests. The static nextLogin fields
 * script third-party sign-ins until @After clears them.
 */
package com.garvirel.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.garvirel.android.news.activity.AccountAssociatedActivity;
import com.garvirel.android.news.activity.BundleEmailActivity;
import com.garvirel.android.news.activity.BundlePhoneActivity;
import com.garvirel.android.news.activity.ChangePassWordActivity;
import com.garvirel.android.news.activity.EmailFindPasswordActivity;
import com.garvirel.android.news.activity.ForgetPasswordActivity;
import com.garvirel.android.news.activity.LoginActivity;
import com.garvirel.android.news.activity.MainActivity;
import com.garvirel.android.news.activity.MyAccountActivity;
import com.garvirel.android.news.activity.PasswordFirstSetActivity;
import com.garvirel.android.news.activity.PasswordModifytActivity;
import com.garvirel.android.news.activity.PersonalActivity;
import com.garvirel.android.news.activity.PhoneFindPasswordActivity;
import com.garvirel.android.news.activity.PhoneRegisterAccountActivity;
import com.garvirel.android.news.activity.PhoneRegisterSetUserActivity;
import com.garvirel.android.news.activity.PhoneRegisterbindingUserActivity;
import com.garvirel.android.news.activity.RegisterAccountActivity;
import com.garvirel.android.news.activity.SMSLoginActivity;
import com.garvirel.android.news.activity.SelectUsernameActivity;
import com.garvirel.android.news.activity.SettingNewPasswordActivity;
import com.garvirel.android.news.activity.ThirdLoginbindingUserActivity;
import com.garvirel.android.news.activity.UnBundleEmailActivity;
import com.garvirel.android.news.activity.UnBundlePhoneActivity;
import com.garvirel.android.news.bean.WFUserBean;
import com.garvirel.android.news.bean.WFUserInfoBean;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.stubserver.PassportApi;
import com.garvirel.stubserver.StubServer;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.umeng.socialize.controller.UMSocialService;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The account jobs: log in, SMS login, register, third-party login, passwords, bindings, log out. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/** The phone's device id, which keys the SMS captcha. */
	private static final String DEVICE = "860000000000016";
	/**
	 * Bumped by unique and uniquePhone so two calls within the same clock tick still differ; being
	 * static, it keeps counting across tests.
	 */
	private static int seq;

	private Application app;
	private AppRun run;
	/**
	 * The screen that logIn and toAccountSecurity return to; reassigned once the log-out test
	 * lands on a new MainActivity.
	 */
	private MainActivity home;

	@Before
	public void newUserOnHomeScreen() throws Exception {
		AppRun.newInstall();
		app = RuntimeEnvironment.getApplication();
		// Granted so the app may read the device id set on the next line.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId(DEVICE);
		// Launches the app, taps 进入 to get past the first screen, and keeps the resulting activity
		// as home.
		run = new AppRun().launch().click("进入");
		home = (MainActivity) run.current;
	}

	@Test
	public void logInWithUserNameLoadsProfileAndFavourites() throws Exception {
		String name = unique("fan");
		// The account and its favourite are created on the server before logging in, so a
		// favourite found locally afterwards can only come from the app's sync after login.
		String token = accessToken(register(name, "secret1"));
		// Takes the first id from the latest-articles list, to have a real article to collect.
		String article = new JSONArray(get("http://news.example/api/listArticleLatest?start=0&num=1")).getString(0);
		post("http://news.example/api/updateCollect", "id", article, "access_token", token, "sort", "collect");

		run.clickId(R.id.btn_personal);
		assertEquals(LoginActivity.class, run.current.getClass());
		// A wrong password comes first, to check its toast and that no login state is left behind.
		run.type(R.id.et_user_login_name, name).type(R.id.et_user_login_code, "secret2").clickId(R.id.login);
		assertEquals("用户名或密码出错", run.toast());
		assertFalse(WFUserBean.isLogin());

		run.type(R.id.et_user_login_code, "secret1").clickId(R.id.login);
		assertTrue(WFUserBean.isLogin());
		assertEquals(name, WFUserBean.getUserName());
		assertTrue(run.current.isFinishing());
		// After success the login broadcast must have been sent and the login screen must be
		// finishing.
		assertTrue(broadcast("com.garvirel.android.news.login_success"));
		assertTrue(DBManager.getInstance().isFavor(app, article));
	}

	@Test
	public void phoneLoginChecksInputFirst() throws Exception {
		// Tapping login with both fields empty must stop at the client-side check.
		run.clickId(R.id.btn_personal).clickId(R.id.login);
		assertEquals("用户名和密码不能为空", run.toast());

		// Ten digits are one short of a phone number, so the app refuses it without logging in.
		run.click("手机号登录").type(R.id.et_user_login_name, "1380013800").type(R.id.et_user_login_code, "123456")
				.clickId(R.id.login);
		assertEquals("手机号输入有误", run.toast());
		assertFalse(WFUserBean.isLogin());

		// 13800138000 belongs to the server's existing reader account, so this number, with the
		// password still typed, logs in as reader.
		run.type(R.id.et_user_login_name, "13800138000").clickId(R.id.login);
		assertEquals("reader", WFUserBean.getUserName());
		assertEquals("13800138000", WFUserBean.getMobile());
	}

	@Test
	public void smsLoginWithCountdownAndNewPhoneAttachedToAccountForced() throws Exception {
		String name = unique("sms");
		// An existing account with a password and a different phone; binding the new phone to it
		// later triggers the overwrite confirmation.
		newPhoneAccount(name, uniquePhone(), "secret1");
		run.clickId(R.id.btn_personal).click("手机快速登录");
		assertEquals(SMSLoginActivity.class, run.current.getClass());
		run.clickId(R.id.tv_smsLogin_getcode);
		// Asking for a code before typing a phone and a captcha only shows a toast.
		assertEquals("请输入手机号和图片验证码", run.toast());

		String phone = uniquePhone();
		sms(R.id.et_smsLogin_num, R.id.et_verification_code, R.id.tv_smsLogin_getcode, phone);
		TextView getCode = (TextView) run.current.findViewById(R.id.tv_smsLogin_getcode);
		// After sending, the button shows a countdown and ignores clicks.
		assertTrue(getCode.getText().toString().endsWith("秒后重新获取"));
		assertFalse(getCode.isClickable());

		run.type(R.id.et_verify_code, "000000").clickId(R.id.smsLogin_btn);
		assertEquals("短信验证码错误", run.toast());
		// The code the stub recorded for this phone is the one that passes.
		run.type(R.id.et_verify_code, PassportApi.lastSmsCode(phone)).clickId(R.id.smsLogin_btn);
		// A new phone with no account leads to the set-user screen, where the test chooses to bind
		// an existing account.
		assertEquals(PhoneRegisterSetUserActivity.class, run.current.getClass());
		run.click("绑定已有账号");
		assertEquals(PhoneRegisterbindingUserActivity.class, run.current.getClass());
		run.type(R.id.et_binding_user, name).type(R.id.et_password, "12345").click("绑定");
		// A five-character password is refused before any request.
		assertEquals("密码不能少于6位", run.toast());
		run.type(R.id.et_password, "secret1").click("绑定");
		assertTrue(dialogText().contains("该账号已绑定其他手机号，是否继续绑定？"));
		run.clickDialog("确定");
		assertEquals("绑定成功", run.toast());
		assertEquals(PersonalActivity.class, run.current.getClass());
		assertEquals(name, WFUserBean.getUserName());
		// The new phone now logs into the bound account with that account's password.
		assertTrue(login("mobile", phone, "secret1").has("login_token"));
	}

	@Test
	public void registerByPhoneRefusesBoundPhoneThenSetsNameAndPassword() throws Exception {
		// btn_register opens phone registration by default.
		run.clickId(R.id.btn_personal).clickId(R.id.btn_register);
		assertEquals(PhoneRegisterAccountActivity.class, run.current.getClass());
		// An already registered number is refused as soon as the SMS code is requested.
		run.type(R.id.et_phone_register_num, "13800138000").type(R.id.et_registerAccount_verification_code,
				PassportApi.captcha(DEVICE)).clickId(R.id.tv_phone_register_getcode);
		assertEquals("该手机号已注册", run.toast());

		String phone = uniquePhone();
		sms(R.id.et_phone_register_num, R.id.et_registerAccount_verification_code, R.id.tv_phone_register_getcode, phone);
		run.type(R.id.et_registerAccount_verify_code, PassportApi.lastSmsCode(phone)).click("下一步");
		assertEquals(PhoneRegisterSetUserActivity.class, run.current.getClass());
		// "abc" has three characters, below the four-character minimum.
		run.type(R.id.phone_register_username, "abc").click("完成");
		assertEquals("用户名不能少于4个字符", run.toast());
		String name = unique("tel");
		run.type(R.id.phone_register_username, name).click("完成");
		assertEquals(PasswordFirstSetActivity.class, run.current.getClass());
		// A mismatched confirmation is caught before the password is set.
		run.type(R.id.et_new_password, "abc123").type(R.id.et_confirm_password, "abc124").click("完成");
		assertEquals("两次输入的密码不一致", run.toast());
		run.type(R.id.et_confirm_password, "abc123").click("完成");
		assertEquals("密码设置成功", run.toast());
		assertEquals(PersonalActivity.class, run.current.getClass());
		assertEquals(name, WFUserBean.getUserName());
		// The phone with the new password now logs in on the server.
		assertTrue(login("mobile", phone, "abc123").has("login_token"));
	}

	@Test
	public void registerByUserNameAndEmailChecksEachField() throws Exception {
		// Switches from phone registration to the user-name form.
		run.clickId(R.id.btn_personal).clickId(R.id.btn_register).click("用户名注册");
		assertEquals(RegisterAccountActivity.class, run.current.getClass());
		String name = unique("mail");
		// Each following step fixes one field and breaks the next, so the checks must fire in this
		// order: name length, password length, e-mail format, then the server's duplicate answer
		// for reader.
		run.type(R.id.registerAccount_user, "abc").type(R.id.et_registerAccount_code, "secret1")
				.type(R.id.et_registerAccount_mail, name + "@example.com").clickId(R.id.register_account_btn);
		assertEquals("用户名不能少于4个字符", run.toast());
		run.type(R.id.registerAccount_user, name).type(R.id.et_registerAccount_code, "12345")
				.clickId(R.id.register_account_btn);
		assertEquals("密码不能少于6位", run.toast());
		run.type(R.id.et_registerAccount_code, "secret1").type(R.id.et_registerAccount_mail, "mail.example.com")
				.clickId(R.id.register_account_btn);
		assertEquals("邮箱格式不正确", run.toast());
		run.type(R.id.registerAccount_user, "reader").type(R.id.et_registerAccount_mail, name + "@example.com")
				.clickId(R.id.register_account_btn);
		assertEquals("用户名已存在", run.toast());
		// A refused registration must not leave anyone logged in.
		assertFalse(WFUserBean.isLogin());

		run.type(R.id.registerAccount_user, name).clickId(R.id.register_account_btn);
		assertEquals(PersonalActivity.class, run.current.getClass());
		assertEquals(name, WFUserBean.getUserName());
	}

	@Test
	public void qqLoginAttachesToAccountForcedAfterItsOtherQQ() throws Exception {
		String name = unique("qq");
		// Registers, then binds an old QQ identity server-side, so the new QQ sign-in finds the
		// account already linked.
		String token = accessToken(register(name, "secret1"));
		bindThird(token, post(PASSPORT + "loginQQ", "openid", "qq-old-" + name, "qq_token", "t").getString("login_token"));
		// Without the QQ package the app only shows 您未安装qq, as the next test checks.
		install("com.tencent.mobileqq");
		// The next QQ sign-in returns this new identity.
		UMSocialService.nextLogin = new UMSocialService.Identity("qq-new-" + name, "t2");

		run.clickId(R.id.btn_personal).clickId(R.id.image_qq);
		assertEquals(PhoneRegisterSetUserActivity.class, run.current.getClass());
		run.click("绑定已有账号");
		assertEquals(ThirdLoginbindingUserActivity.class, run.current.getClass());
		run.type(R.id.et_user_thirdLoginBindUser_name, name).type(R.id.et_user_thirdLoginBindUser_code, "secret1")
				.clickId(R.id.btn_bind);
		// The account already has a QQ link, so binding asks for confirmation first.
		assertTrue(dialogText().contains("该账号已绑定其他第三方账号，是否继续绑定？"));
		run.clickDialog("确定");
		assertEquals("绑定成功", run.toast());
		assertEquals(PersonalActivity.class, run.current.getClass());
		assertEquals(name, WFUserBean.getUserName());
		// The new QQ identity now logs into this account.
		assertEquals(name, accountOf(post(PASSPORT + "loginQQ", "openid", "qq-new-" + name, "qq_token", "t3")));
	}

	@Test
	public void weiboAndWeixinSignInsGoOnAgainstTheServer() throws Exception {
		// With neither QQ nor WeChat installed, each button only shows a toast.
		run.clickId(R.id.btn_personal).clickId(R.id.image_qq);
		assertEquals("您未安装qq", run.toast());
		run.clickId(R.id.image_weixin);
		assertEquals("您还没有安装微信", run.toast());
		install("com.tencent.mm");
		run.clickId(R.id.image_weixin);
		// WeChat is installed but no identity is scripted, so the sign-in ends cancelled.
		assertEquals("授权取消", run.toast());

		String name = unique("wb");
		UMSocialService.nextLogin = new UMSocialService.Identity("wx-" + name, "t");
		run.clickId(R.id.image_weixin);
		assertEquals(PhoneRegisterSetUserActivity.class, run.current.getClass());
		// Going back from the set-user screen asks for confirmation, and confirming returns to the
		// login screen.
		run.current.onBackPressed();
		run.settle().clickDialog("确定");
		assertEquals(LoginActivity.class, run.current.getClass());

		String token = accessToken(register(name, "secret1"));
		// A Weibo identity already bound server-side logs straight in without the set-user screen;
		// no Weibo package is installed for this path.
		bindThird(token, post(PASSPORT + "loginWeibo", "uid", "wb-" + name, "weibo_token", "t").getString("login_token"));
		SsoHandler.nextLogin = new SsoHandler.Identity("wb-" + name, "t2");
		run.clickId(R.id.image_sina);
		assertEquals("登录成功", run.toast());
		assertEquals(name, WFUserBean.getUserName());
		assertTrue(run.current.isFinishing());
	}

	@Test
	public void forgottenPasswordByPhoneSetsANewOne() throws Exception {
		String phone = uniquePhone();
		// A phone account with a known password, whose password the flow below resets.
		newPhoneAccount(unique("lost"), phone, "secret1");
		run.clickId(R.id.btn_personal).click("忘记密码？");
		assertEquals(PhoneFindPasswordActivity.class, run.current.getClass());
		// A fresh number has no account, so the code request is refused.
		run.type(R.id.et_phone_num, uniquePhone()).type(R.id.et_verification_code, PassportApi.captcha(DEVICE))
				.clickId(R.id.tv_phone_find_password_getcode);
		assertEquals("该手机号尚未注册", run.toast());

		sms(R.id.et_phone_num, R.id.et_verification_code, R.id.tv_phone_find_password_getcode, phone);
		run.type(R.id.et_verify_code, PassportApi.lastSmsCode(phone)).click("下一步");
		assertEquals(SettingNewPasswordActivity.class, run.current.getClass());
		run.type(R.id.et_new_password, "secret2").type(R.id.et_confirm_password, "secret3").click("完成");
		assertEquals("两次输入的密码不一致", run.toast());
		run.type(R.id.et_confirm_password, "secret2").click("完成");
		assertEquals("密码设置成功", run.toast());
		assertTrue(run.current.isFinishing());
		// Afterwards only the new password works on the server.
		assertFalse(login("mobile", phone, "secret1").has("login_token"));
		assertTrue(login("mobile", phone, "secret2").has("login_token"));
	}

	@Test
	public void forgottenPasswordByEmailMailsANewOneForTheChosenName() throws Exception {
		String name = unique("lost");
		register(name, "secret1");
		run.clickId(R.id.btn_personal).click("忘记密码？").click("通过邮箱找回密码");
		assertEquals(EmailFindPasswordActivity.class, run.current.getClass());
		// Without @ the address fails the format check.
		run.type(R.id.et_email_find_password, name + "example.com").click("下一步");
		assertEquals("邮箱格式不正确", run.toast());
		run.type(R.id.et_email_find_password, name + "@example.com").click("下一步");
		assertEquals(SelectUsernameActivity.class, run.current.getClass());
		run.click("发送找回密码邮件");
		assertEquals("请选择用户名", run.toast());
		// The list shows names masked by Utils.hideUsername, so the same mask picks the row.
		run.clickItem(Utils.hideUsername(name)).click("发送找回密码邮件");
		assertTrue(run.toast().startsWith("新密码已成功发送到您的邮箱"));
		assertEquals(LoginActivity.class, run.current.getClass());

		String mail = PassportApi.lastMail(name + "@example.com");
		// (?s) lets .* run across line breaks, and the digits after 新密码是 are the mailed password.
		String password = mail.replaceAll("(?s).*新密码是 (\\d+).*", "$1");
		run.type(R.id.et_user_login_name, name).type(R.id.et_user_login_code, password).clickId(R.id.login);
		assertEquals(name, WFUserBean.getUserName());
	}

	@Test
	public void olderForgottenPasswordChecksTheImageCode() throws Exception {
		String name = unique("old");
		register(name, "secret1");
		// This screen is started directly; it is not reached through the UI.
		run.start(new Intent(app, ForgetPasswordActivity.class));
		run.type(R.id.forget_pw_et_login_name, name).type(R.id.et_forget_pw_verify_code, "x").click("确定");
		assertEquals("验证码错误", run.toast());
		// the server refuses the reset without saying why: the screen stays and says it failed
		Map<String, StubServer.Handler> routes = ReflectionHelpers.getStaticField(StubServer.class, "routes");
		// routes.put returns the handler it replaced, kept in reset so finally can put it back.
		StubServer.Handler reset = routes.put("/api2/forgetPassword",
				r -> StubServer.Response.json(new JSONObject().put("success", false)));
		try {
			run.type(R.id.et_forget_pw_verify_code, PassportApi.lastImgCode()).click("确定");
		} finally {
			// Restored even if the step throws, so later requests get the normal answer.
			routes.put("/api2/forgetPassword", reset);
		}
		// The same text Errors shows for an unlisted error number.
		assertEquals("操作失败，请重试", run.toast());
		assertEquals(ForgetPasswordActivity.class, run.current.getClass());
		run.type(R.id.et_forget_pw_verify_code, PassportApi.lastImgCode()).click("确定");
		assertTrue(run.toast().startsWith("新密码已经成功发送您的安全邮箱(" + name + "@example.com"));
		assertEquals(MainActivity.class, run.current.getClass());
		// The mail sent to the account's address names the account.
		assertTrue(PassportApi.lastMail(name + "@example.com").contains(name));
	}

	@Test
	public void firstPasswordThenChangedTwiceFromAccountSecurity() throws Exception {
		String phone = uniquePhone();
		String name = unique("pw");
		// An account with no password, reached by SMS login below.
		newPhoneAccount(name, phone, null);
		run.clickId(R.id.btn_personal).click("手机快速登录");
		sms(R.id.et_smsLogin_num, R.id.et_verification_code, R.id.tv_smsLogin_getcode, phone);
		run.type(R.id.et_verify_code, PassportApi.lastSmsCode(phone)).clickId(R.id.smsLogin_btn);
		Activity account = toAccountSecurity();

		// The same row opens the first-password screen now, and the change screen once a password
		// exists.
		run.clickId(R.id.rela_my_account_settingc_password);
		assertEquals(PasswordFirstSetActivity.class, run.current.getClass());
		run.type(R.id.et_new_password, "secret1").type(R.id.et_confirm_password, "secret1").click("完成");
		assertEquals("密码设置成功", run.toast());
		run.backTo(account);

		run.clickId(R.id.rela_my_account_settingc_password);
		assertEquals(PasswordModifytActivity.class, run.current.getClass());
		// A wrong old password is refused before the change.
		run.type(R.id.et_old_password, "secret9").type(R.id.et_new_password, "secret2")
				.type(R.id.et_confirm_password, "secret2").click("完成");
		assertEquals("原密码错误", run.toast());
		run.type(R.id.et_old_password, "secret1").click("完成");
		assertEquals("密码修改成功", run.toast());

		// The second change goes through ChangePassWordActivity, started directly, using the
		// password just set.
		run.start(new Intent(app, ChangePassWordActivity.class));
		run.type(R.id.et_old_password, "secret2").type(R.id.et_new_password, "secret3")
				.type(R.id.et_confirm_password, "secret3").click("完成");
		assertEquals("密码修改成功", run.toast());
		// The server accepts only the latest password.
		assertTrue(login("username", name, "secret3").has("login_token"));
	}

	@Test
	public void accountSecurityUnbindsAndBindsThePhone() throws Exception {
		String phone = uniquePhone();
		String name = unique("sec");
		newPhoneAccount(name, phone, "secret1");
		logIn(name, "secret1");
		Activity account = toAccountSecurity();
		// The account screen shows the phone masked by Utils.hidePhone.
		assertTrue(run.texts().contains(Utils.hidePhone(phone)));

		run.clickId(R.id.rela_my_account_settingc_tel);
		assertEquals(UnBundlePhoneActivity.class, run.current.getClass());
		// Unbinding needs the bound number typed back; any other number is refused.
		run.type(R.id.et_unbundlePhoto, uniquePhone()).click("解绑");
		assertEquals("手机号与绑定的手机号不一致", run.toast());
		run.type(R.id.et_unbundlePhoto, phone).click("解绑");
		assertEquals("解绑成功", run.toast());
		run.backTo(account);
		// After unbinding, the kept account screen shows 未绑定 in the phone row.
		assertEquals("未绑定", ((TextView) account.findViewById(R.id.tv_my_account_photo)).getText().toString());

		run.clickId(R.id.rela_my_account_settingc_tel);
		assertEquals(BundlePhoneActivity.class, run.current.getClass());
		String phone2 = uniquePhone();
		sms(R.id.et_bundle_phone, R.id.et_bundle_phone_verification, R.id.tv_bundle_phone_getcode, phone2);
		run.type(R.id.et_bundle_phone_code, PassportApi.lastSmsCode(phone2)).click("绑定");
		assertEquals("绑定成功", run.toast());
		run.backTo(account);
		// The newly bound phone shows in the same masked form.
		assertEquals(Utils.hidePhone(phone2), ((TextView) account.findViewById(R.id.tv_my_account_photo)).getText().toString());
	}

	@Test
	public void accountSecurityBindsEmailAndLinksQQ() throws Exception {
		String name = unique("sec");
		newPhoneAccount(name, uniquePhone(), "secret1");
		logIn(name, "secret1");
		toAccountSecurity();
		run.clickId(R.id.rela_my_account_settingc_email);
		assertEquals(BundleEmailActivity.class, run.current.getClass());
		String email = name + "@example.org";
		// Binding an e-mail needs the account password, and a wrong one is refused first.
		run.type(R.id.et_bundle_email, email).type(R.id.et_bundle_email_password, "secret9").click("绑定");
		assertEquals("密码错误", run.toast());
		run.type(R.id.et_bundle_email_password, "secret1").click("绑定");
		assertEquals("验证邮件已发送，请登录邮箱完成绑定", run.toast());
		// The stub recorded a bind mail for the address.
		assertTrue(PassportApi.lastMail(email).startsWith("邮箱绑定"));

		// Started afresh, the account screen's e-mail row now opens the unbind screen.
		run.start(new Intent(app, MyAccountActivity.class)).clickId(R.id.rela_my_account_settingc_email);
		assertEquals(UnBundleEmailActivity.class, run.current.getClass());
		run.type(R.id.et_unbundleEmail, email).click("解绑");
		assertEquals("解绑邮件已发送，请查收", run.toast());
		assertTrue(PassportApi.lastMail(email).startsWith("邮箱解绑"));

		install("com.tencent.mobileqq");
		UMSocialService.nextLogin = new UMSocialService.Identity("qq-" + name, "t");
		run.start(new Intent(app, MyAccountActivity.class)).clickId(R.id.rela_my_account_settingc_other);
		assertEquals(AccountAssociatedActivity.class, run.current.getClass());
		// Linking QQ from the associated-accounts screen uses the scripted identity.
		run.clickId(R.id.rela_associated_qq);
		assertEquals("绑定成功", run.toast());
		assertEquals(name, accountOf(post(PASSPORT + "loginQQ", "openid", "qq-" + name, "qq_token", "t2")));
	}

	@Test
	public void logOutFromPersonalCentreAndFromAccountSecurity() throws Exception {
		String name = unique("out");
		register(name, "secret1");
		logIn(name, "secret1");
		// A local favourite, so the test can check that logging out clears it.
		DBManager.getInstance().insert2FarvorFroum(app, "1000001");
		run.clickId(R.id.btn_personal);
		assertEquals(PersonalActivity.class, run.current.getClass());
		scrollToEnd();
		// The 退出账号 text sits inside the row, so the click goes to its parent.
		View foot = find(run.current.getWindow().getDecorView(), "退出账号");
		((View) foot.getParent()).performClick();
		run.settle().clickDialog("确定");
		assertEquals(MainActivity.class, run.current.getClass());
		assertFalse(WFUserBean.isLogin());
		assertFalse(DBManager.getInstance().isFavor(app, "1000001"));
		// Logging out clears the login state and favourites but keeps the user name.
		assertEquals(name, WFUserBean.getUserName());

		// Log-out landed on a new MainActivity, which the helpers now use as home.
		home = (MainActivity) run.current;
		logIn(name, "secret1");
		toAccountSecurity();
		// From account security: the log-out button, then the dialog's 退出账号.
		run.click("退出账号").clickDialog("退出账号");
		assertEquals(MainActivity.class, run.current.getClass());
		assertFalse(WFUserBean.isLogin());
		// The cached user info is gone as well.
		assertEquals(null, WFUserInfoBean.getUser());
	}

	// ---- helpers

	private static final String PASSPORT = "http://passport.app.example/api2/";

	@After
	public void signInsCancelAgain() {
		// Resets the static scripted sign-ins so the next test starts with sign-ins cancelled.
		UMSocialService.nextLogin = null;
		SsoHandler.nextLogin = null;
	}

	/** From the home screen: 我 -> log in with user name and password; back on the home screen. */
	private void logIn(String name, String password) throws Exception {
		// Starts from home, whatever screen the test was on.
		run.current = home;
		run.clickId(R.id.btn_personal).type(R.id.et_user_login_name, name).type(R.id.et_user_login_code, password)
				.clickId(R.id.login);
		assertTrue(WFUserBean.isLogin());
		// The login screen finishes on success, so the helper points back at home for the next
		// step.
		run.current = home;
	}

	/** From the home screen: 我 -> 账号管理; the account security screen. */
	private Activity toAccountSecurity() throws Exception {
		run.current = home;
		run.clickId(R.id.btn_personal);
		scrollToEnd();
		// 账号管理 is among the last rows of the personal list, hence the scroll first.
		run.clickItem("账号管理");
		assertEquals(MyAccountActivity.class, run.current.getClass());
		return run.current;
	}

	/** Scrolls the personal centre's list to its end, as the user would to reach its last rows. */
	private void scrollToEnd() throws Exception {
		ListView list = (ListView) run.current.findViewById(R.id.personal_list);
		// Selecting the last index brings the final rows of the list into view.
		list.setSelection(list.getCount() - 1);
		run.settle();
	}

	private String dialogText() {
		List<String> out = new ArrayList<String>();
		// Reads the latest dialog Robolectric has recorded.
		collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), out);
		return String.join(" ", out);
	}

	private static void collect(View v, List<String> out) {
		// Only shown, non-empty, non-button texts count, so the dialog's title and message are
		// collected without its button labels.
		if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0 && !(v instanceof Button)) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	private static View find(View v, String text) {
		// contentEquals compares against the CharSequence directly, so styled text matches too;
		// the first match in depth-first order wins.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	/** The app of this package is on the phone. */
	private void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// Registering the package on the shadow PackageManager makes getPackageInfo succeed for
		// it, which is what IsInstallApp.checkApp asks.
		shadowOf(app.getPackageManager()).installPackage(info);
	}

	/** Types the phone and the captcha the screen shows, then taps 获取验证码. */
	private void sms(int phoneId, int captchaId, int getCodeId, String phone) throws Exception {
		run.type(phoneId, phone).type(captchaId, PassportApi.captcha(DEVICE)).clickId(getCodeId);
		// Every SMS send in these tests is expected to succeed.
		assertEquals("验证码已发送", run.toast());
	}

	private boolean broadcast(String action) {
		// Robolectric keeps each broadcast the app sent, in order.
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	private static String unique(String prefix) {
		// Example: prefix fan, a clock ending in 12345 and seq 3 give "fan123453".
		return prefix + (System.currentTimeMillis() % 100000) + (++seq);
	}

	private static String uniquePhone() {
		// Always 11 digits: 139 plus eight zero-padded digits, so 1234567 becomes "13901234567",
		// which fits the app's phone check.
		return "139" + String.format("%08d", (System.nanoTime() / 1000 + ++seq) % 100000000);
	}

	/** The passport's answer to a password login (type username or mobile). */
	private static JSONObject login(String type, String name, String password) throws Exception {
		// Passwords go out as Utils.get32MD5Str hashes, as in the other passport helpers.
		return post(PASSPORT + "login", "username", name, "password", Utils.get32MD5Str(password), "type", type);
	}

	/** The user name of the account that a login answer's login_token stands for. */
	private static String accountOf(JSONObject login) throws Exception {
		return post(PASSPORT + "accessToken", "login_token", login.getString("login_token")).optString("username");
	}

	private static void bindThird(String accessToken, String loginToken) throws Exception {
		// With force 0 the bind must succeed outright, so the identity must not already be linked
		// to another account.
		assertEquals("success", post(PASSPORT + "bindThird", "access_token", accessToken, "login_token", loginToken,
				"force", "0").optString("status"));
	}

	/** An account made by another device from a phone number (SMS), with a password when one is given. */
	private static void newPhoneAccount(String name, String phone, String password) throws Exception {
		get(PASSPORT + "ImageCode?key=setup");
		// The captcha answer is read for key setup, the key of the ImageCode request just before,
		// not for DEVICE.
		post(PASSPORT + "sendPhoneCode", "mobile", phone, "key", "setup", "vcode", PassportApi.captcha("setup"));
		String phoneToken = post(PASSPORT + "loginMobile", "mobile", phone, "code", PassportApi.lastSmsCode(phone))
				.getString("login_token");
		String loginToken = post(PASSPORT + "registerThird", "login_token", phoneToken, "username", name)
				.getString("login_token");
		if (password != null) {
			// A fresh SMS account has no password, so oldpassword is empty.
			post(PASSPORT + "changePassword", "access_token", accessToken(loginToken), "oldpassword", "",
					"newpassword", Utils.get32MD5Str(password));
		}
	}

	/** An account made on the passport by another device (e-mail registration); its login_token. */
	private static String register(String name, String password) throws Exception {
		return post(PASSPORT + "register", "username", name, "password",
				Utils.get32MD5Str(password), "email", name + "@example.com").getString("login_token");
	}

	private static String accessToken(String loginToken) throws Exception {
		return post(PASSPORT + "accessToken", "login_token", loginToken).getString("access_token");
	}

	/**
	 * Reads the whole response body as UTF-8 text.
	 */
	private static String get(String url) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}

	private static JSONObject post(String url, String... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2) {
			// Fields come as name/value pairs; only the values are URL-encoded, so names must
			// already be form-safe.
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		try (OutputStream out = c.getOutputStream()) {
			out.write(form.toString().getBytes(StandardCharsets.UTF_8));
		}
		String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
		// A JSON array body is wrapped under "list", so every caller gets a JSONObject.
		return body.startsWith("[") ? new JSONObject().put("list", new JSONArray(body)) : new JSONObject(body);
	}
}
