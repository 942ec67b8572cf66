package com.garvirel.stubserver;

/**
 * A user account of the stub passport server. The passport API (PassportApi) creates and keeps them;
 * the news API looks the caller up with PassportApi.account(accessToken).
 */
public class Account {
	public int id;
	public String username;
	public String nickname;
	public String avatar;
}
