/*
 * Handles the response to a vote request, with tag selecting the response shape. Tags 0 and 1
 * expect an array of reply objects that each carry success or errorno. Tag 2 expects either a
 * single reply object or a nested array of per-article replies. Any reply with success "success"
 * or errorno "10401" removes that article's vote-failure record from DBManager. A "success"
 * feedback raises the cached vote count by one and starts a TopicsStatusTask to refetch stats, and
 * the feedback is then reported to the callback together with the vote TextView.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.text.TextUtils;
import android.widget.TextView;

import com.garvirel.android.news.bean.NewsStatus;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取文章点赞信息
 */
public class NewsVoteTask extends AbstractTask {

	private Context mContext;
	private CallBackInterface mc;
	private String id;
	private TextView votesView;
	private int tag;

	public NewsVoteTask(Context context, CallBackInterface mc, String id,
			TextView votesView, int tag) {
		super(context);
		this.mc = mc;
		if (mContext == null) {
			mContext = context;
		}
		this.votesView = votesView;
		this.tag = tag;
		this.id = id;
	}

	@Override
	protected void onPostExecute(String result) {
		String feedback = null;
		if (!TextUtils.isEmpty(result)) {
			JSONArray voteStatus;
			// Tags 0 and 1 share one handling path.
			switch (tag) {
			case 0:
			case 1:
				try {
					voteStatus = new JSONArray(result);
					// feedback is overwritten for each reply, so when there are several replies
					// only the last one decides the vote count update and the value sent to the
					// callback.
					for (int j = 0; j < voteStatus.length(); j++) {
						JSONObject reply = (JSONObject) voteStatus.get(j);
						if (reply.has("success")) {
							feedback = reply.getString("success");
						} else
							feedback = reply.getString("errorno");
						/**
						 * errorno 为 10401 或 success 时，删除本地数据库中的投票失败记录
						 */
						if ((feedback != null && feedback.equals("10401"))
								|| feedback.equals("success")) {
							DBManager.getInstance()
									.deleFromArticleVoteFailFroum(mContext, id);
						}

					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				try {
					voteStatus = new JSONArray(result);
					// optJSONArray(0) returns null when the first element is not an array, which
					// separates a single reply object from a batch of replies.
					JSONArray idsArray = voteStatus.optJSONArray(0);
					if (idsArray == null) {
						JSONObject reply = (JSONObject) voteStatus.get(0);
						String errorno = reply.optString("errorno");
						String success = reply.optString("success");
						if ((errorno != null && errorno.equals("10401"))
								|| (success.equals("success") && id != null)) {
							DBManager.getInstance()
									.deleFromArticleVoteFailFroum(mContext, id);
						}
					} else {
						for (int j = 0; j < voteStatus.length(); j++) {
							JSONArray array = voteStatus.getJSONArray(0);
							JSONObject reply;
							for (int i = 0; i < array.length(); i++) {
								reply = array.getJSONObject(i);
								// In a batch, each reply carries its own id, which shadows the
								// field, so failure records are cleared per article. feedback
								// stays null on this path, so no count update follows.
								String id = reply.optString("id");
								String errorno = reply.optString("errorno");
								String success = reply
										.optString("success");
								if ((errorno != null && errorno
										.equals("10401"))
										|| success.equals("success")) {
									DBManager
											.getInstance()
											.deleFromArticleVoteFailFroum(
													mContext, id);
								}
							}
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}

		if (feedback != null) {
			if ("success".equals(feedback)) {
				// Only an exact "success" bumps the cached count; for example, 12 votes become 13
				// and are saved back as stats.toString() before fresh stats are requested.
				NewsStatus stats = NewsCacheSharePref.getInstance(mContext)
						.getArticleStatus(id);
				int votes = stats.getVotes();
				stats.setVotes(votes + 1);
				NewsCacheSharePref.getInstance(mContext).setArticleStatus(id,
						stats.toString());
				TopicsStatusTask statusTask = new TopicsStatusTask(mContext, mc);
				statusTask.execute(new String[] { "http://news.garvirel.com/api/GetArticle?ids="
						+ id + "&stats=true" });
			}
		}

		// The callback receives feedback even when it is null, together with the TextView that
		// shows the votes.
		if (mc != null) {
			mc.setVotesResult(feedback, votesView, null, id);
		}
		super.onPostExecute(result);
	}
}
