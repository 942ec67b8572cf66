/*
 * Holds one comment together with the commented article's id, title and image and the author's id,
 * name and avatar; every field is a string, including the vote count.
 */
package com.garvirel.android.news.bean;

/**
 * 评论信息
 */
public class CommentRecInfo {
	public String id;
	public String content;
	public String createTime;
	/** 文章标题 */
	public String article;
	public String articleId;
	public String userId;
	public String userName;
	public String avatar;
	public String articleImg;
	public String votes;

	public CommentRecInfo(String id, String content, String createTime,
			String article, String articleId, String userId, String userName,
			String avatar, String articleImg, String votes) {
		this.id = id;
		this.content = content;
		this.createTime = createTime;
		this.article = article;
		this.articleId = articleId;
		this.userId = userId;
		this.userName = userName;
		this.avatar = avatar;
		this.articleImg = articleImg;
		this.votes = votes;
	}

	/**
	 * Votes is the only field with a setter; the others are set by the constructor or directly.
	 */
	public void setVotes(String votes) {
		this.votes = votes;
	}
}
