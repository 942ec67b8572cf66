package com.garvirel.android.news.bean;

import com.garvirel.android.news.bean.base.WFBaseBean;

/**
 * 微信登录参数，字段名即接口参数名；weixin_token 为微信的 refresh_token
 */
public class WXInfoBean extends WFBaseBean {
	private static final long serialVersionUID = 1L;
	private String openid;
	private String unionid;
	/**
	 * weixin_token carries the refresh_token. Field names must stay equal to the API parameter
	 * names.
	 */
	private String weixin_token;

	public void setOpenid(String openid) {
		this.openid = openid;
	}

	public void setUnionid(String unionid) {
		this.unionid = unionid;
	}

	public void setWeixin_token(String weixin_token) {
		this.weixin_token = weixin_token;
	}
}
