/*
 * Counters for one article; votes can be changed in place and the whole status then written back
 * as JSON by toString.
 */
package com.garvirel.android.news.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 资讯状态：评论数、点赞数、收藏数
 */
public class NewsStatus {
	public String id;
	public int comments;
	public int votes;
	public String favorite;

	public NewsStatus(String id, int comments, int votes, String favorite) {
		this.id = id;
		this.comments = comments;
		this.votes = votes;
		this.favorite = favorite;
	}

	public int getVotes() {
		return votes;
	}

	public void setVotes(int votes) {
		this.votes = votes;
	}

	/**
	 * 返回与服务器状态相同格式的JSON，写回缓存后可由 JsonAnalyse.analyseNewsStatus 再次解析
	 */
	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			json.put("id", id);
			json.put("comments", comments);
			json.put("votes", votes);
			// The key is plural to match the server format, and a null favorite becomes an empty
			// string so the key is always present.
			json.put("favorites", favorite == null ? "" : favorite);
		} catch (JSONException e) {
		}
		return json.toString();
	}
}
