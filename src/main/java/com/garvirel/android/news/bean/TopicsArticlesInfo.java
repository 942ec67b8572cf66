/*
 * Pairs an id with a title; both fields are public strings.
 */
package com.garvirel.android.news.bean;

/**
 * 专题文章（也用作频道：id 和名称）
 */
public class TopicsArticlesInfo {
	public String id;
	public String title;

	public TopicsArticlesInfo(String id, String title) {
		this.id = id;
		this.title = title;
	}
}
