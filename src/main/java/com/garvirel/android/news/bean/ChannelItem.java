/*
 * Plain holder for one channel's title, id and order number; all fields are public and mutable.
 */
package com.garvirel.android.news.bean;

/**
 * 频道条目：名称、频道id、排序号（两位数字，如"03"）
 */
public class ChannelItem {
	public String title;
	public String id;
	public String number;

	public ChannelItem(String title, String id, String number) {
		this.title = title;
		this.id = id;
		this.number = number;
	}
}
