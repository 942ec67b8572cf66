/*
 * Holds a tag and its occurrence count, the count kept as a string.
 */
package com.garvirel.android.news.bean;

import java.io.Serializable;

/**
 * 云标签：标签名和出现次数
 */
public class LabelCloudInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String tag;
	public String times;

	public LabelCloudInfo(String tag, String times) {
		this.tag = tag;
		this.times = times;
	}
}
