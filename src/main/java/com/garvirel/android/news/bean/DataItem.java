/*
 * Holds one list entry with both an original and a thumbnail image URL; every field, the counts
 * included, is a public string filled by the constructor.
 */
package com.garvirel.android.news.bean;

/**
 * 列表条目（搜索历史只用到 title）
 */
public class DataItem {
	public String id;
	public String title;
	public String userName;
	public String imageOriginalUrl;
	public String imageThumbUrl;
	public String content;
	public String votes;
	public String comments;
	public String publishtime;

	public DataItem(String id, String title, String userName,
			String imageOriginalUrl, String imageThumbUrl, String content,
			String votes, String comments, String publishtime) {
		this.id = id;
		this.title = title;
		this.userName = userName;
		this.imageOriginalUrl = imageOriginalUrl;
		this.imageThumbUrl = imageThumbUrl;
		this.content = content;
		this.votes = votes;
		this.comments = comments;
		this.publishtime = publishtime;
	}
}
