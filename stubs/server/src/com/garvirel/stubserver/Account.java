package com.garvirel.stubserver;

import java.util.HashMap;
import java.util.Map;

/**
 * A user account of the stub passport server. The passport API (PassportApi) creates and keeps them;
 * the news API looks the caller up with PassportApi.account(accessToken).
 */
public class Account {
	public int id;
	public String username;
	public String nickname;
	public String avatar;
	/** The md5 of the password as the app sends it; null until one is set. */
	String password;
	/** The e-mail bound on the passport (account security, password recovery); null when none. */
	String email;
	/** The news site's other profile fields (email, website, city, honor, sign, category_sort). */
	final Map<String, String> profile = new HashMap<String, String>();
	boolean subscribed;
	/** The uploaded avatar image, served at avatar. */
	byte[] avatarImage;
}
