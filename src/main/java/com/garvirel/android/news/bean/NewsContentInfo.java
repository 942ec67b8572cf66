/*
 * Holds an article body by id together with a content URL; only content and contentUrl have
 * getters, though all three fields are public.
 */
package com.garvirel.android.news.bean;

/**
 * 资讯正文：content 为已解码的正文
 */
public class NewsContentInfo {
	public String id;
	public String content;
	public String contentUrl;

	public NewsContentInfo(String id, String content, String contentUrl) {
		this.id = id;
		this.content = content;
		this.contentUrl = contentUrl;
	}

	public String getContent() {
		return content;
	}

	public String getContentUrl() {
		return contentUrl;
	}
}
