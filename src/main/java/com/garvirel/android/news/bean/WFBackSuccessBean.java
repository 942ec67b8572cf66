/*
 * Exposes a single status string through a getter; nothing in this class sets it.
 */
package com.garvirel.android.news.bean;

import com.garvirel.android.news.bean.base.WFBaseBean;

/**
 * 操作成功的返回，status 非空即为成功
 */
public class WFBackSuccessBean extends WFBaseBean {
	private static final long serialVersionUID = 1L;
	private String status;

	public String getStatus() {
		return status;
	}
}
