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
	private TextView zan;
	private int tag;

	public NewsVoteTask(Context context, CallBackInterface mc, String id,
			TextView zan, int tag) {
		super(context);
		this.mc = mc;
		if (mContext == null) {
			mContext = context;
		}
		this.zan = zan;
		this.tag = tag;
		this.id = id;
	}

	@Override
	protected void onPostExecute(String result) {
		String feedback = null;
		if (!TextUtils.isEmpty(result)) {
			JSONArray voteStatus;
			switch (tag) {
			case 0:
			case 1:
				try {
					voteStatus = new JSONArray(result);
					for (int j = 0; j < voteStatus.length(); j++) {
						JSONObject zanstatus = (JSONObject) voteStatus.get(j);
						if (zanstatus.has("success")) {
							feedback = zanstatus.getString("success");
						} else
							feedback = zanstatus.getString("errorno");
						/**
						 * errorno 为 10401 或 success 时，删除本地数据库中的投票失败记录
						 */
						if ((feedback != null && feedback.equals("10401"))
								|| feedback.equals("success")) {
							DBManager.getInstance()
									.deleFromArticleVoteFailFroum(mContext, id);
						}

					}

				} catch (JSONException e1) {
					e1.printStackTrace();
				}
				break;
			case 2:
				try {
					voteStatus = new JSONArray(result);
					JSONArray idsArray = voteStatus.optJSONArray(0);
					if (idsArray == null) {
						JSONObject zanstatus = (JSONObject) voteStatus.get(0);
						String errorno = zanstatus.optString("errorno");
						String suc = zanstatus.optString("success");
						if ((errorno != null && errorno.equals("10401"))
								|| (suc.equals("success") && id != null)) {
							DBManager.getInstance()
									.deleFromArticleVoteFailFroum(mContext, id);
						}
					} else {
						for (int j = 0; j < voteStatus.length(); j++) {
							JSONArray array = voteStatus.getJSONArray(0);
							JSONObject zanstatus;
							for (int i = 0; i < array.length(); i++) {
								zanstatus = array.getJSONObject(i);
								String id = zanstatus.optString("id");
								String errorno = zanstatus.optString("errorno");
								String suc = zanstatus
										.optString("success");
								if ((errorno != null && errorno
										.equals("10401"))
										|| suc.equals("success")) {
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
				NewsStatus stats = NewsCacheSharePref.getInstance(mContext)
						.getArticleStatus(id);
				int votes = stats.getVotes();
				stats.setVotes(votes + 1);
				NewsCacheSharePref.getInstance(mContext).setArticleStatus(id,
						stats.toString());
				TopicsStatusTask ttask = new TopicsStatusTask(mContext, mc);
				ttask.execute(new String[] { "http://news.garvirel.com/api/GetArticle?ids="
						+ id + "&stats=true" });
			}
		}

		if (mc != null) {
			mc.setVotesResult(feedback, zan, null, id);
		}
		super.onPostExecute(result);
	}
}
