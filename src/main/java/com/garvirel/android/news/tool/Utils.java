/*
 * Static helpers for the account screens: an MD5 hex digest, phone and e-mail format checks, a
 * byte-weighted length, and masking of phones, e-mails and user names. It also has a QQ install
 * check and reads the version code and name from the package info.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.regex.Pattern;

public class Utils {

	/**
	 * Eleven digits, starting with 1 and then 3 to 9; "13800138000" matches, while the ten-digit
	 * "1380013800" does not.
	 */
	private static final Pattern MOBILE_PATTERN = Pattern.compile("^1[3-9]\\d{9}$");
	private static final Pattern EMAIL_PATTERN = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/**
	 * 32位小写MD5（UTF-8）
	 */
	public static String get32MD5Str(String str) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest = md5.digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// Masking with 0xff turns the signed byte into 0 to 255, and %02x pads it to two
				// digits, so the 16 digest bytes always give 32 lowercase hex characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** 是否手机号 */
	public static boolean isMobileNO(String mobiles) {
		return mobiles != null && MOBILE_PATTERN.matcher(mobiles).matches();
	}

	/** 是否邮箱 */
	public static boolean isEmail(String email) {
		return email != null && EMAIL_PATTERN.matcher(email).matches();
	}

	/**
	 * 字符长度：一个汉字（非ASCII字符）算3个字符，其余算1个
	 */
	public static int length(String value) {
		if (value == null) {
			return 0;
		}
		int length = 0;
		for (int i = 0; i < value.length(); i++) {
			// Each char above 0x7f counts 3, so "ab中" has length 5; a character outside the BMP
			// takes two chars and so counts 6.
			length += value.charAt(i) > 0x7f ? 3 : 1;
		}
		return length;
	}

	/** 手机号中间四位显示为* ，如 138****5678 */
	public static String hidePhone(String phone) {
		// Input shorter than 7 characters is returned unchanged; "13800138000" becomes
		// "138****8000".
		if (phone == null || phone.length() < 7) {
			return phone;
		}
		return phone.substring(0, 3) + "****" + phone.substring(phone.length() - 4);
	}

	/** 邮箱@前只显示首尾字符，如 a****z@example.com */
	public static String hideEmail(String email) {
		if (email == null) {
			return null;
		}
		int at = email.indexOf('@');
		if (at < 0) {
			return hideMiddle(email);
		}
		return hideMiddle(email.substring(0, at)) + email.substring(at);
	}

	/** 用户名只显示首尾字符 */
	public static String hideUsername(String username) {
		return hideMiddle(username);
	}

	private static String hideMiddle(String str) {
		if (str == null || str.length() < 2) {
			return str;
		}
		StringBuilder sb = new StringBuilder();
		sb.append(str.charAt(0));
		for (int i = 1; i < str.length() - 1; i++) {
			sb.append('*');
		}
		// With two characters the loop adds no star, so one replaces the last character: "ab"
		// gives "a*", "abc" gives "a*c", and "abcdef" gives "a****f".
		if (str.length() == 2) {
			sb.append('*');
		} else {
			sb.append(str.charAt(str.length() - 1));
		}
		return sb.toString();
	}

	/** 是否安装QQ */
	public static boolean isInstallQQ(Context context) {
		return IsInstallApp.checkApp(context, "com.tencent.mobileqq");
	}

	private static PackageInfo getPackageInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			return pm.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/** 从AndroidManifest.xml取得版本号，失败时为0 */
	public static int getVersionCode(Context context) {
		PackageInfo info = getPackageInfo(context);
		return info == null ? 0 : info.versionCode;
	}

	/** 从AndroidManifest.xml取得版本名，并保存到SharePrefUtil */
	public static String getVersionName(Context context) {
		PackageInfo info = getPackageInfo(context);
		String versionName = info == null ? null : info.versionName;
		if (versionName != null) {
			// Side effect: every successful read also stores the name through SharePrefUtil.
			SharePrefUtil.getInstance(context).setVersionName(versionName);
		}
		return versionName;
	}
}
