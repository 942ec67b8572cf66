package com.garvirel.stubserver;

import com.garvirel.stubserver.StubServer.Handler;
import com.garvirel.stubserver.StubServer.Request;
import com.garvirel.stubserver.StubServer.Response;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The passport API (/api2/*, server B of the app) on its account store, plus the news site's profile
 * endpoints (/api/getUserInfo, /api/updateUserInfo, /api/updateSubscribed, /api/uploadAvatar) and the
 * uploaded avatars (/avatar/*).
 *
 * A login gives a login_token, which lasts; accessToken trades it for an access_token that expires
 * after ACCESS_TOKEN_SECONDS (access_token_time is that moment, in epoch seconds). A login_token is an
 * account's (login, register, registerThird) or an identity's: a phone number (loginMobile) or a
 * QQ/Weibo/WeChat id (loginQQ/loginWeibo/loginWeixin). An identity's token stands for the account the
 * identity is bound to, or for none yet: accessToken then answers 10604 and registerThird makes the
 * account. Resetting the password by phone ends every login of the account: its access tokens then
 * answer 10002, its login tokens 10603.
 *
 * There is no phone nor mail box here: each captcha, SMS code and mail is printed on System.out and
 * kept for tests (captcha, lastImgCode, lastSmsCode, lastMail).
 *
 * Seeded account, for tests: username "reader", password "123456" (the app sends its md5,
 * e10adc3949ba59abbe56e057f20f883e), phone 13800138000, e-mail reader@example.com.
 */
public class PassportApi {

	static final int ACCESS_TOKEN_SECONDS = 7200;

	static final int TOKEN_INVALID = 10001;
	static final int LOGIN_ENDED = 10002;
	static final int WRONG_LOGIN = 10101;
	static final int NAME_TAKEN = 10102;
	static final int BAD_INPUT = 10103;
	static final int NOT_FOUND = 10104;
	static final int WRONG_PASSWORD = 10105;
	static final int HONOR_NOT_ALLOWED = 10302;
	static final int HONOR_TOO_LONG = 10304;
	static final int LOGIN_TOKEN_INVALID = 10603;
	static final int NO_ACCOUNT = 10604;
	static final int WRONG_CAPTCHA = 10605;
	static final int WRONG_SMS_CODE = 10606;
	static final int BOUND_ELSEWHERE = 11201;
	static final int BIND_FAILED = 11204;

	/** A phone number or a QQ/Weibo/WeChat id, bound to an account or not (yet). */
	private static class Identity {
		String type;
		String key;
		Account account;
	}

	/** A login_token: of an account, or of an identity (then standing for the identity's account). */
	private static class Login {
		Account account;
		Identity identity;
		boolean ended;

		Account account() {
			return account != null ? account : identity.account;
		}
	}

	/** An access_token. */
	private static class Session {
		Login login;
		Account account;
		long expiry;
	}

	private static final List<Account> accounts = new ArrayList<Account>();
	/** By "type:key", e.g. "mobile:13800138000", "qq:<openid>". */
	private static final Map<String, Identity> identities = new HashMap<String, Identity>();
	private static final Map<String, Login> logins = new HashMap<String, Login>();
	private static final Map<String, Session> sessions = new HashMap<String, Session>();
	/** ImageCode captchas by device key. */
	private static final Map<String, String> captchas = new HashMap<String, String>();
	/** imgcode captchas given out and not used yet (that flow carries no session). */
	private static final Set<String> imgCodes = new HashSet<String>();
	private static String lastImgCode;
	private static final Map<String, String> smsCodes = new HashMap<String, String>();
	private static final Map<String, String> mails = new HashMap<String, String>();
	private static int avatarUploads;
	private static final SecureRandom random = new SecureRandom();

	static void register() throws Exception {
		Account reader = newAccount("reader");
		reader.password = md5("123456");
		reader.nickname = "读者";
		reader.email = "reader@example.com";
		reader.profile.put("email", reader.email);
		identity("mobile", "13800138000").account = reader;

		route("/api2/login", PassportApi::login);
		route("/api2/register", PassportApi::registerAccount);
		route("/api2/accessToken", PassportApi::accessToken);
		route("/api2/ImageCode", PassportApi::imageCode);
		route("/api2/sendPhoneCode", PassportApi::sendPhoneCode);
		route("/api2/isMobileBind", PassportApi::isMobileBind);
		route("/api2/loginMobile", PassportApi::loginMobile);
		route("/api2/loginQQ", r -> loginThird(r, "qq", "openid", "qq_token"));
		route("/api2/loginWeibo", r -> loginThird(r, "weibo", "uid", "weibo_token"));
		route("/api2/loginWeixin", r -> loginThird(r, "weixin", "openid", "weixin_token"));
		route("/api2/registerThird", PassportApi::registerThird);
		route("/api2/changePassword", PassportApi::changePassword);
		route("/api2/changePasswordByMobile", PassportApi::changePasswordByMobile);
		route("/api2/getUserInfo", PassportApi::safeInfo);
		route("/api2/bindEmail", PassportApi::bindEmail);
		route("/api2/unbindEmail", PassportApi::unbindEmail);
		route("/api2/bindThird", PassportApi::bindThird);
		route("/api2/thirdBind", PassportApi::thirdBind);
		route("/api2/unbindThird", PassportApi::unbindThird);
		route("/api2/findPassword", PassportApi::findPassword);
		route("/api2/getUsernameByEmail", PassportApi::usernamesByEmail);
		route("/api2/imgcode", PassportApi::imgcode);
		route("/api2/forgetPassword", PassportApi::forgetPassword);
		route("/api/getUserInfo", PassportApi::profile);
		// not under the store's lock: it asks NewsApi, which asks PassportApi under its own lock
		StubServer.route("/api/updateUserInfo", PassportApi::updateProfile);
		route("/api/updateSubscribed", PassportApi::updateSubscribed);
		route("/api/uploadAvatar", PassportApi::uploadAvatar);
		route("/avatar/", PassportApi::avatar);
	}

	/** Each answer is made under the store's lock. */
	private static void route(String path, Handler handler) {
		StubServer.route(path, r -> {
			synchronized (PassportApi.class) {
				return handler.handle(r);
			}
		});
	}

	/** The account of a valid access_token; null for an unknown, expired or ended one. */
	public static synchronized Account account(String accessToken) {
		return tokenError(accessToken) == 0 ? sessions.get(accessToken).account : null;
	}

	/** Ends the life of every access_token given so far, as time would. */
	public static synchronized void expireAccessTokens() {
		for (Session s : sessions.values()) {
			s.expiry = now() - 1;
		}
	}

	/** The captcha last drawn by ImageCode for this device key. */
	public static synchronized String captcha(String key) {
		return captchas.get(deviceKey(key));
	}

	/** The captcha last drawn by imgcode. */
	public static synchronized String lastImgCode() {
		return lastImgCode;
	}

	/** The SMS code last sent to this phone number. */
	public static synchronized String lastSmsCode(String mobile) {
		return smsCodes.get(mobile);
	}

	/** The last mail sent to this address: its subject, a new line, its text. */
	public static synchronized String lastMail(String address) {
		return mails.get(address.toLowerCase());
	}

	// ---- passport

	private static Response login(Request r) throws Exception {
		String name = r.param("username");
		Account a = "mobile".equals(r.param("type")) ? boundTo("mobile", name) : byName(name);
		if (a == null || a.password == null || !a.password.equalsIgnoreCase(text(r.param("password")))) {
			return error(WRONG_LOGIN, "用户名或密码错误");
		}
		return loginToken(a, null);
	}

	/** E-mail registration; its errors come as {"info":[{"errorno":..,"error":..}]}. */
	private static Response registerAccount(Request r) throws Exception {
		String username = text(r.param("username")).trim();
		String email = text(r.param("email")).trim();
		int errorno = BAD_INPUT;
		String problem = null;
		if (username.isEmpty()) {
			problem = "用户名不能为空";
		} else if (byName(username) != null) {
			errorno = NAME_TAKEN;
			problem = "用户名已存在";
		} else if (!isMd5(r.param("password"))) {
			problem = "密码不能为空";
		} else if (!isEmail(email)) {
			problem = "邮箱格式不正确";
		}
		if (problem != null) {
			JSONObject info = new JSONObject().put("errorno", errorno).put("error", problem);
			return Response.json(new JSONObject().put("info", new JSONArray().put(info)));
		}
		Account a = newAccount(username);
		a.password = r.param("password").toLowerCase();
		a.email = email;
		a.profile.put("email", email);
		return loginToken(a, null);
	}

	private static Response accessToken(Request r) throws Exception {
		String loginToken = r.param("login_token");
		Login login = loginToken == null ? null : logins.get(loginToken);
		if (login == null || login.ended) {
			return error(LOGIN_TOKEN_INVALID, "登录已失效，请重新登录");
		}
		Account a = login.account();
		if (a == null) {
			return error(NO_ACCOUNT, "该账号还没有用户名，请先设置");
		}
		Session s = new Session();
		s.login = login;
		s.account = a;
		s.expiry = now() + ACCESS_TOKEN_SECONDS;
		String token = newToken();
		sessions.put(token, s);
		return Response.json(new JSONObject().put("access_token", token).put("access_token_time", s.expiry)
				.put("username", a.username).put("login_token", loginToken));
	}

	/** The captcha of the SMS flows, keyed by the device id the app sends as key. */
	private static Response imageCode(Request r) throws Exception {
		String key = deviceKey(r.param("key"));
		String code = digits(4);
		captchas.put(key, code);
		System.out.println("[passport] captcha for device \"" + key + "\": " + code);
		return Response.bytes("image/png", captchaPng(code));
	}

	private static Response sendPhoneCode(Request r) throws Exception {
		String mobile = r.param("mobile");
		String captcha = captchas.remove(deviceKey(r.param("key")));
		if (captcha == null || !captcha.equals(text(r.param("vcode")).trim())) {
			return error(WRONG_CAPTCHA, "图形验证码错误");
		}
		if (!isMobile(mobile)) {
			return error(BAD_INPUT, "手机号格式不正确");
		}
		String code = digits(6);
		// No SMS goes out, unlike a real SMS gateway: the code only replaces the one kept for this
		// number, so an earlier code for the number stops working.
		smsCodes.put(mobile, code);
		System.out.println("[passport] SMS to " + mobile + " (" + r.param("event") + "): " + code);
		return ok();
	}

	private static Response isMobileBind(Request r) throws Exception {
		if (!isMobile(r.param("mobile"))) {
			return error(BAD_INPUT, "手机号格式不正确");
		}
		return Response.json(new JSONObject().put("bind", boundTo("mobile", r.param("mobile")) != null ? 1 : 0));
	}

	/** A login_token of the phone number, whether an account has it or not. */
	private static Response loginMobile(Request r) throws Exception {
		String mobile = r.param("mobile");
		String code = mobile == null ? null : smsCodes.get(mobile);
		if (code == null || !code.equals(text(r.param("code")).trim())) {
			return error(WRONG_SMS_CODE, "短信验证码错误");
		}
		smsCodes.remove(mobile);
		return loginToken(null, identity("mobile", mobile));
	}

	/** A login_token of the QQ/Weibo/WeChat id the app got from that platform. */
	private static Response loginThird(Request r, String type, String idField, String tokenField) throws Exception {
		String id = r.param(idField);
		if (id == null || id.isEmpty() || text(r.param(tokenField)).isEmpty()) {
			return error(BAD_INPUT, "授权信息不完整");
		}
		return loginToken(null, identity(type, id));
	}

	/** Makes the account of an identity that has none yet. */
	private static Response registerThird(Request r) throws Exception {
		Login login = logins.get(text(r.param("login_token")));
		if (login == null || login.ended || login.identity == null) {
			return error(LOGIN_TOKEN_INVALID, "登录已失效，请重新登录");
		}
		String username = text(r.param("username")).trim();
		if (login.identity.account != null) {
			return error(BAD_INPUT, "该账号已注册");
		}
		if (username.isEmpty()) {
			return error(BAD_INPUT, "用户名不能为空");
		}
		if (byName(username) != null) {
			return error(NAME_TAKEN, "用户名已存在");
		}
		Account a = newAccount(username);
		login.identity.account = a;
		return loginToken(a, null);
	}

	/** Changes the password, or sets the first one (oldpassword empty) of an account that has none. */
	private static Response changePassword(Request r) throws Exception {
		Account a = account(r.param("access_token"));
		if (a == null) {
			return tokenRefused(r);
		}
		if (!isMd5(r.param("newpassword"))) {
			return error(BAD_INPUT, "新密码不能为空");
		}
		if (a.password != null && !a.password.equalsIgnoreCase(text(r.param("oldpassword")))) {
			return error(WRONG_PASSWORD, "原密码错误");
		}
		a.password = r.param("newpassword").toLowerCase();
		return ok();
	}

	/** Password reset with the login_token of a phone number: ends every login of the account. */
	private static Response changePasswordByMobile(Request r) throws Exception {
		Login login = logins.get(text(r.param("login_token")));
		if (login == null || login.ended || login.identity == null || !"mobile".equals(login.identity.type)) {
			return error(LOGIN_TOKEN_INVALID, "登录已失效，请重新登录");
		}
		Account a = login.identity.account;
		if (a == null) {
			return error(NO_ACCOUNT, "该手机号未注册");
		}
		if (!isMd5(r.param("password"))) {
			return error(BAD_INPUT, "密码不能为空");
		}
		a.password = r.param("password").toLowerCase();
		for (Login l : logins.values()) {
			if (l.account() == a) {
				l.ended = true;
			}
		}
		return ok();
	}

	/** The account's security information (phone, e-mail, password set). */
	private static Response safeInfo(Request r) throws Exception {
		Account a = account(r.param("access_token"));
		if (a == null) {
			return tokenRefused(r);
		}
		Identity phone = identityOf(a, "mobile");
		return Response.json(new JSONObject().put("mobile", phone == null ? "" : phone.key)
				.put("mobileBind", phone == null ? 0 : 1).put("email", a.email == null ? "" : a.email)
				.put("emailBind", a.email == null ? 0 : 1).put("passwordSet", a.password == null ? 0 : 1));
	}

	/** Binds an e-mail, after the account's password; one that other accounts have needs force=1. */
	private static Response bindEmail(Request r) throws Exception {
		Account a = account(r.param("access_token"));
		if (a == null) {
			return tokenRefused(r);
		}
		String email = text(r.param("email")).trim();
		if (!isEmail(email)) {
			return error(BAD_INPUT, "邮箱格式不正确");
		}
		if (a.password == null || !a.password.equalsIgnoreCase(text(r.param("password")))) {
			return error(WRONG_PASSWORD, "密码错误");
		}
		if (!"1".equals(r.param("force"))) {
			for (Account other : accounts) {
				if (other != a && email.equalsIgnoreCase(other.email)) {
					return error(BOUND_ELSEWHERE, "该邮箱已绑定其他账号");
				}
			}
		}
		a.email = email;
		mail(email, "邮箱绑定", "您的账号 " + a.username + " 已绑定此邮箱。");
		return ok();
	}

	private static Response unbindEmail(Request r) throws Exception {
		Account a = account(r.param("access_token"));
		if (a == null) {
			return tokenRefused(r);
		}
		if (a.email == null || !a.email.equalsIgnoreCase(text(r.param("email")).trim())) {
			return error(BAD_INPUT, "邮箱与绑定的邮箱不一致");
		}
		mail(a.email, "邮箱解绑", "您的账号 " + a.username + " 已解除与此邮箱的绑定。");
		a.email = null;
		return ok();
	}

	/** Binds the phone or third-party identity of a login_token to the signed-in account. */
	private static Response bindThird(Request r) throws Exception {
		Account a = account(r.param("access_token"));
		if (a == null) {
			return tokenRefused(r);
		}
		Login login = logins.get(text(r.param("login_token")));
		if (login == null || login.ended || login.identity == null) {
			return error(BIND_FAILED, "绑定失败");
		}
		return bind(a, login.identity, r.param("force"));
	}

	/** Binds a QQ/Weibo/WeChat id given as the platform's fields (the app's account association screen). */
	private static Response thirdBind(Request r) throws Exception {
		Account a = account(r.param("access_token"));
		if (a == null) {
			return tokenRefused(r);
		}
		String type = r.param("qq_token") != null ? "qq"
				: r.param("weibo_token") != null ? "weibo" : r.param("weixin_token") != null ? "weixin" : null;
		String id = "weibo".equals(type) ? r.param("uid") : r.param("openid");
		if (type == null || id == null || id.isEmpty()) {
			return error(BIND_FAILED, "绑定失败");
		}
		return bind(a, identity(type, id), r.param("force"));
	}

	/**
	 * An identity bound to another account, or an account that has another identity of that type,
	 * needs force=1; the identity then moves here and the account's old one is let go.
	 */
	private static Response bind(Account a, Identity identity, String force) throws Exception {
		Identity old = identityOf(a, identity.type);
		boolean clash = (identity.account != null && identity.account != a) || (old != null && old != identity);
		if (clash && !"1".equals(force)) {
			return error(BOUND_ELSEWHERE, "mobile".equals(identity.type) ? "该账号已绑定其他手机号" : "该账号已绑定其他第三方账号");
		}
		if (old != null) {
			old.account = null;
		}
		identity.account = a;
		return ok();
	}

	private static Response unbindThird(Request r) throws Exception {
		Account a = account(r.param("access_token"));
		if (a == null) {
			return tokenRefused(r);
		}
		Identity phone = identityOf(a, "mobile");
		if (!"mobile".equals(r.param("type")) || phone == null || !phone.key.equals(r.param("mobile"))) {
			return error(BAD_INPUT, "手机号与绑定的手机号不一致");
		}
		phone.account = null;
		return ok();
	}

	/** Mails a new password to the account's e-mail. */
	private static Response findPassword(Request r) throws Exception {
		Account a = byName(r.param("username"));
		if (a == null) {
			return error(NOT_FOUND, "用户名不存在");
		}
		if (a.email == null) {
			return error(NOT_FOUND, "该账号没有绑定邮箱");
		}
		mailNewPassword(a);
		return Response.json(new JSONObject().put("email", a.email));
	}

	private static Response usernamesByEmail(Request r) throws Exception {
		JSONArray names = new JSONArray();
		for (Account a : accounts) {
			if (a.email != null && a.email.equalsIgnoreCase(text(r.param("email")).trim())) {
				names.put(a.username);
			}
		}
		return Response.json(new JSONObject().put("username", names));
	}

	/** The captcha of the older password recovery; that flow sends no cookie, so any code given out counts, once. */
	private static Response imgcode(Request r) throws Exception {
		String code = digits(4);
		imgCodes.add(code);
		lastImgCode = code;
		System.out.println("[passport] imgcode captcha: " + code);
		return Response.bytes("image/png", captchaPng(code));
	}

	/** Older password recovery: {"success","email"} or {"error"}. */
	private static Response forgetPassword(Request r) throws Exception {
		if (!imgCodes.remove(text(r.param("code")).trim())) {
			return Response.json(new JSONObject().put("error", "验证码错误"));
		}
		Account a = byName(r.param("username"));
		if (a == null) {
			return Response.json(new JSONObject().put("error", "用户名不存在"));
		}
		if (a.email == null) {
			return Response.json(new JSONObject().put("error", "该账号没有绑定邮箱"));
		}
		mailNewPassword(a);
		return Response.json(new JSONObject().put("success", "success").put("email", a.email));
	}

	// ---- the news site's profile

	/**
	 * The profile. Its error carries the errorno twice, as the two readers want it: in a list under
	 * "error" (PersonalActivity) and at the top (the WF layer, which refreshes the token on 10001).
	 */
	private static Response profile(Request r) throws Exception {
		String token = r.param("access_token");
		Account a = account(token);
		if (a == null) {
			int errorno = tokenError(token);
			JSONObject e = new JSONObject().put("errorno", errorno).put("error", tokenMessage(errorno));
			return Response.json(new JSONObject().put("error", new JSONArray().put(e)).put("errorno", errorno));
		}
		JSONObject out = new JSONObject().put("name", a.username).put("nickname", text(a.nickname))
				.put("avatar", text(a.avatar)).put("subscribed", a.subscribed ? "1" : "0");
		for (String field : new String[] { "honor", "category_sort", "email", "website", "city", "sign" }) {
			out.put(field, text(a.profile.get(field)));
		}
		return Response.json(out);
	}

	/** One field, given as field={"<name>":"<value>"}; the honor needs 10 articles or 50 comments. */
	private static Response updateProfile(Request r) throws Exception {
		Account a = account(r.param("access_token"));
		JSONObject field;
		try {
			field = new JSONObject(r.param("field"));
		} catch (Exception e) {
			field = new JSONObject();
		}
		String name = field.length() == 1 ? field.keys().next() : "";
		String value = field.optString(name).trim();
		int[] written = a != null && name.equals("honor") ? NewsApi.written(a) : null;
		synchronized (PassportApi.class) {
			return updateProfile(r, a, name, value, written);
		}
	}

	private static Response updateProfile(Request r, Account a, String name, String value, int[] written)
			throws Exception {
		if (a == null) {
			return tokenRefused(r);
		}
		switch (name) {
		case "nickname":
			a.nickname = value;
			break;
		case "avatar":
			a.avatar = value;
			break;
		case "honor":
			if (!value.isEmpty()) {
				if (written[0] < 10 && written[1] < 50) {
					return error(HONOR_NOT_ALLOWED, "发表文章数达10条或评论数达50条才可设置头衔");
				}
				if (value.getBytes(StandardCharsets.UTF_8).length > 15) {
					return error(HONOR_TOO_LONG, "头衔长度不能大于5个汉字或15个字符");
				}
			}
			a.profile.put(name, value);
			break;
		case "email":
			if (!value.isEmpty() && !isEmail(value)) {
				return error(BAD_INPUT, "邮箱格式不正确");
			}
			a.profile.put(name, value);
			break;
		case "website":
		case "city":
		case "sign":
		case "category_sort":
			a.profile.put(name, value);
			break;
		default:
			return error(BAD_INPUT, "参数错误");
		}
		return Response.json(new JSONObject().put("success", "success"));
	}

	/** The weekly e-mail (sort=subscribe|unsubscribe); subscribing needs the profile's e-mail. */
	private static Response updateSubscribed(Request r) throws Exception {
		String token = r.param("access_token");
		Account a = account(token);
		String sort = r.param("sort");
		JSONObject out;
		if (a == null) {
			int errorno = tokenError(token);
			out = new JSONObject().put("errorno", errorno).put("error", tokenMessage(errorno));
		} else if ("subscribe".equals(sort) && text(a.profile.get("email")).isEmpty()) {
			out = new JSONObject().put("errorno", BAD_INPUT).put("error", "请先填写邮箱");
		} else if ("subscribe".equals(sort) || "unsubscribe".equals(sort)) {
			a.subscribed = "subscribe".equals(sort);
			out = new JSONObject().put("success", "success");
		} else {
			out = new JSONObject().put("errorno", BAD_INPUT).put("error", "参数错误");
		}
		return Response.json(new JSONArray().put(out));
	}

	/** The avatar file (multipart part "avatar"); its new URL becomes the profile's avatar. */
	private static Response uploadAvatar(Request r) throws Exception {
		Account a = account(r.param("access_token"));
		if (a == null) {
			return tokenRefused(r);
		}
		byte[] image = r.files.get("avatar");
		if (image == null || image.length == 0) {
			return error(BAD_INPUT, "没有收到头像文件");
		}
		a.avatarImage = image;
		a.avatar = "http://news.portal.example/avatar/" + a.id + "-" + ++avatarUploads + ".jpg";
		return Response.json(new JSONObject().put("success", "success").put("avatar", a.avatar));
	}

	private static Response avatar(Request r) {
		for (Account a : accounts) {
			if (a.avatarImage != null && a.avatar.endsWith(r.path)) {
				return Response.bytes("image/jpeg", a.avatarImage);
			}
		}
		return null;
	}

	// ---- store

	private static Account newAccount(String username) {
		Account a = new Account();
		a.id = accounts.size() + 1;
		a.username = username;
		accounts.add(a);
		return a;
	}

	private static Account byName(String username) {
		for (Account a : accounts) {
			if (a.username.equals(username)) {
				return a;
			}
		}
		return null;
	}

	private static Identity identity(String type, String key) {
		Identity i = identities.get(type + ":" + key);
		if (i == null) {
			i = new Identity();
			i.type = type;
			i.key = key;
			identities.put(type + ":" + key, i);
		}
		return i;
	}

	/** The account an identity is bound to, or null. */
	private static Account boundTo(String type, String key) {
		Identity i = identities.get(type + ":" + key);
		return i == null ? null : i.account;
	}

	private static Identity identityOf(Account a, String type) {
		for (Identity i : identities.values()) {
			if (i.account == a && i.type.equals(type)) {
				return i;
			}
		}
		return null;
	}

	private static Response loginToken(Account account, Identity identity) throws Exception {
		Login login = new Login();
		login.account = account;
		login.identity = identity;
		String token = newToken();
		logins.put(token, login);
		return Response.json(new JSONObject().put("login_token", token));
	}

	/** 0 for a valid access_token, else its errorno: 10001 unknown or expired, 10002 its login ended. */
	private static int tokenError(String accessToken) {
		Session s = accessToken == null ? null : sessions.get(accessToken);
		if (s == null || now() > s.expiry) {
			return TOKEN_INVALID;
		}
		return s.login.ended ? LOGIN_ENDED : 0;
	}

	private static String tokenMessage(int errorno) {
		return errorno == LOGIN_ENDED ? "登录已失效，请重新登录" : "access_token无效或已过期";
	}

	private static Response tokenRefused(Request r) throws Exception {
		int errorno = tokenError(r.param("access_token"));
		return error(errorno, tokenMessage(errorno));
	}

	private static void mailNewPassword(Account a) {
		String password = digits(8);
		a.password = md5(password);
		mail(a.email, "找回密码", "您的账号 " + a.username + " 的新密码是 " + password + "，请登录后修改。");
	}

	private static void mail(String address, String subject, String text) {
		// Nothing is sent, unlike a real mail service: only the last mail per address is kept,
		// keyed by the lower-cased address so lastMail finds it whatever case the caller uses.
		mails.put(address.toLowerCase(), subject + "\n" + text);
		System.out.println("[passport] mail to " + address + ": " + subject + " / " + text);
	}

	// ---- small things

	private static Response ok() throws Exception {
		return Response.json(new JSONObject().put("status", "success"));
	}

	private static Response error(int errorno, String error) throws Exception {
		return Response.json(new JSONObject().put("error", error).put("errorno", errorno));
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String text(String s) {
		return s == null ? "" : s;
	}

	/** A device with no id asks for ImageCode?key=null and sends an empty key: both are the same device. */
	private static String deviceKey(String key) {
		return key == null || key.equals("null") ? "" : key;
	}

	private static boolean isMd5(String s) {
		return s != null && s.matches("[0-9a-fA-F]{32}");
	}

	private static boolean isMobile(String s) {
		return s != null && s.matches("1\\d{10}");
	}

	private static boolean isEmail(String s) {
		return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static String newToken() {
		return String.format("%032x", new BigInteger(128, random));
	}

	static String digits(int n) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < n; i++) {
			s.append(random.nextInt(10));
		}
		return s.toString();
	}

	/** Segments a..g of each digit, bit 0 = a (top), then clockwise, bit 6 = g (middle). */
	private static final int[] SEGMENTS = { 63, 6, 91, 79, 102, 109, 125, 7, 127, 111 };

	/** A 96x44 PNG that shows the code's digits as seven-segment figures. */
	static byte[] captchaPng(String code) throws Exception {
		BufferedImage image = new BufferedImage(96, 44, BufferedImage.TYPE_INT_RGB);
		fill(image, 0, 0, 96, 44, 0xeeeeee);
		int w = 14, h = 28, t = 3;
		for (int n = 0; n < code.length(); n++) {
			int x = 8 + n * 21, y = 8, bits = SEGMENTS[code.charAt(n) - '0'];
			int[][] rects = { { 0, 0, w, t }, { w - t, 0, t, h / 2 }, { w - t, h / 2, t, h / 2 }, { 0, h - t, w, t },
					{ 0, h / 2, t, h / 2 }, { 0, 0, t, h / 2 }, { 0, h / 2 - 1, w, t } };
			for (int s = 0; s < 7; s++) {
				if ((bits & 1 << s) != 0) {
					fill(image, x + rects[s][0], y + rects[s][1], rects[s][2], rects[s][3], 0x1f3a93);
				}
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	private static void fill(BufferedImage image, int x, int y, int w, int h, int rgb) {
		for (int i = x; i < x + w; i++) {
			for (int j = y; j < y + h; j++) {
				image.setRGB(i, j, rgb);
			}
		}
	}
}
