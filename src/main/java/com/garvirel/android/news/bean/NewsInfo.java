/*
 * Holds one article's list data: source, thumbnail and original image URLs, title, summary,
 * publish time, counts, an optional author and more. The comment count is a string while votes is
 * an int. Getters cover only some fields; the rest are read directly, since every field is public.
 */
package com.garvirel.android.news.bean;

import java.io.Serializable;

/**
 * 资讯信息
 */
public class NewsInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	public String id;
	public String source;
	public String imagethumbUrl;
	public String imageOriginalUrl;
	public String title;
	public String summary;
	public String publishtime;
	public String comments;
	public int votes;
	/**
	 * 搜索结果中为收藏数（favorites）；从缓存解析的文章（JsonAnalyse.analyseNewsInfo）为 null
	 */
	public String favorite;
	public String userName;
	public String original;
	public String statement;
	/**
	 * Serialized together with the article, which is why NewsInfoAuthor also implements
	 * Serializable; with a non-serializable author, writing a NewsInfo would fail.
	 */
	public NewsInfoAuthor author;

	public NewsInfo(String id, String source, String imagethumbUrl,
			String imageOriginalUrl, String title, String summary,
			String publishtime, String comments, int votes, String favorite,
			String userName, String original, String statement,
			NewsInfoAuthor author) {
		this.id = id;
		this.source = source;
		this.imagethumbUrl = imagethumbUrl;
		this.imageOriginalUrl = imageOriginalUrl;
		this.title = title;
		this.summary = summary;
		this.publishtime = publishtime;
		this.comments = comments;
		this.votes = votes;
		this.favorite = favorite;
		this.userName = userName;
		this.original = original;
		this.statement = statement;
		this.author = author;
	}

	public String getId() {
		return id;
	}

	public String getSource() {
		return source;
	}

	public String getImagethumbUrl() {
		return imagethumbUrl;
	}

	public String getImageOriginalUrl() {
		return imageOriginalUrl;
	}

	public String getTitle() {
		return title;
	}

	public String getSummary() {
		return summary;
	}

	public String getPublishtime() {
		return publishtime;
	}

	public NewsInfoAuthor getAuthor() {
		return author;
	}
}
