/*
 * Sends a comment vote through AbstractTask's download and handles the JSON reply on the main
 * thread. With a comment list, it reads success or an errorno from each reply object, clears the
 * stored failed-vote record on success or 10401, and raises the displayed count. Without a list,
 * the request is a resend of cached votes, and it only clears records for the ids that succeeded.
 * The read result is then reported to the listener.
 */
package com.garvirel.android.news.service;

import android.content.Context;
import android.widget.TextView;

import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.db.DBManager;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentVoteTask extends AbstractTask{
	private String id;
	private TextView votes;
	private CallBackInterface mc;
	private ArrayList<CommentRecInfo> commentRecInfo;
	private int position;
	private Context mContext;
	public CommentVoteTask(Context context, CallBackInterface mc, String commentId, 
			TextView votes, ArrayList<CommentRecInfo> commentRecInfo, int position) {
		super(context);
		this.mc = mc;
		if (mContext == null) {
			mContext = context;
		}
		id = commentId;
		this.votes = votes;
		this.commentRecInfo = commentRecInfo;
		this.position = position;
	}

	@Override
	protected void onPostExecute(String result) {
		String requestResult = null;
		// 先查失败记录：点赞成功时下面会删掉它
		boolean voteFailState = DBManager.getInstance().isExitCommentVoteFail(mContext, id);
		try{
			JSONArray jsonArray = new JSONArray(result);		
			for(int i = 0; i < jsonArray.length();i++){
				if(commentRecInfo != null){
					JSONObject jsonObject = (JSONObject) jsonArray.get(i);
					
					if (jsonObject.has("success")) {// 点赞成功
						requestResult = jsonObject.getString("success");
					} else
						requestResult = jsonObject.getString("errorno");		
					if((requestResult != null && requestResult.equals("10401"))
						|| requestResult.equals("success")){
						DBManager.getInstance().deleFromCommentVoteFailFroum(mContext, id);
					}
				}else{
					// 重发缓存的点赞请求, 处理完即结束
					JSONArray replies = jsonArray.optJSONArray(0);
					if (replies == null) {// 只重发一条时，返回的是不嵌套的单条结果
						replies = jsonArray;
					}
					for(int j =0;j<replies.length();j++){
						JSONObject object = replies.getJSONObject(j);
						// Falls back to this task's own id when a reply has no id field.
						String cacheId = object.optString("id", id);
						String errorno = object.optString("errorno");
						String success = object.optString("success");
						if((errorno != null && errorno.equals("10401"))
								|| success.equals("success")){
							DBManager.getInstance().deleFromCommentVoteFailFroum(mContext, cacheId);
						}
					}
					return;
				}
			}
		}catch(JSONException e){
					
		}
		// The count rises when no code was read, on success, or on 10402, but only if no failure
		// record existed before this reply. For example, a shown "5" becomes "6" in both the
		// TextView and the list item at position.
		if(commentRecInfo != null && (requestResult == null || "success".equals(requestResult) || "10402".equals(requestResult))){
			if(!voteFailState){
				CommentRecInfo info = commentRecInfo.get(position);
				String votesText = votes.getText().toString();
				int number = Integer.valueOf(votesText);
				number = number+1;
				votes.setText(number+"");
				info.setVotes(number + "");
			}
		}
		
		if (mc != null) {
			mc.setVotesResult(requestResult, id, null);
		}
		
		super.onPostExecute(result);
	}
}
