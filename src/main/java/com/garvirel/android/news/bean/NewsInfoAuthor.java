/*
 * Author name, intro and avatar for an article; it is Serializable because the Serializable
 * NewsInfo holds it as a field, and only the name has a getter.
 */
package com.garvirel.android.news.bean;

import java.io.Serializable;

/**
 * 文章作者
 */
public class NewsInfoAuthor implements Serializable {
	private static final long serialVersionUID = 1L;
	public String author_name;
	public String author_intro;
	public String author_avatar;

	public NewsInfoAuthor(String author_name, String author_intro,
			String author_avatar) {
		this.author_name = author_name;
		this.author_intro = author_intro;
		this.author_avatar = author_avatar;
	}

	public String getAuthor_name() {
		return author_name;
	}
}
