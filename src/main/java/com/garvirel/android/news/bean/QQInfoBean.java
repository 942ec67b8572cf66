/*
 * Collects the QQ login token and openid through setters only; no method of this class reads them
 * back.
 */
package com.garvirel.android.news.bean;

import com.garvirel.android.news.bean.base.WFBaseBean;

/**
 * QQ登录参数，字段名即接口参数名
 */
public class QQInfoBean extends WFBaseBean {
	private static final long serialVersionUID = 1L;
	private String qq_token;
	private String openid;

	public void setQq_token(String qq_token) {
		this.qq_token = qq_token;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
