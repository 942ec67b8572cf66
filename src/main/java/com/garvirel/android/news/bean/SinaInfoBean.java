/*
 * Collects the Weibo uid and token through setters only; no method of this class reads them back.
 */
package com.garvirel.android.news.bean;

import com.garvirel.android.news.bean.base.WFBaseBean;

/**
 * 微博登录参数，字段名即接口参数名
 */
public class SinaInfoBean extends WFBaseBean {
	private static final long serialVersionUID = 1L;
	private String uid;
	private String weibo_token;

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setWeibo_token(String weibo_token) {
		this.weibo_token = weibo_token;
	}
}
