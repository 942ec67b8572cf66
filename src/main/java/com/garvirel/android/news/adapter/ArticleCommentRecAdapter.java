/*
 * Binds a list of CommentRecInfo records to comment rows showing avatar, user name, text, time and
 * vote count, coloured by the skin preference. Tapping the vote area, the count or the vote icon
 * sends a vote through NewsDetailHttpService. Tapping reply stores the selected comment's ids and
 * name, then calls isLogin. isLogin either opens LoginActivity, posts the stored user name and
 * token through MutualWithService once the saved token time has passed, or asks the
 * CallBackInterface to show the reply popup. The tag given at construction decides which id and
 * type code those calls use.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.activity.LoginActivity;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.NewsDetailHttpService;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.ImageLoader;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.TimeTransferUtil;
import com.garvirel.android.news.view.RoundedImageView;

import java.util.ArrayList;

public class ArticleCommentRecAdapter extends BaseAdapter{
	private ArrayList<CommentRecInfo> mRecInfos = new ArrayList<CommentRecInfo>();
	private Context mContext;	
	private ImageLoader mImageLoader;
	/**
	 * Set through setFlagBusy; it changes one argument of the avatar load in getView.
	 */
	private boolean mBusy = false;
	private int mSkinPref;  
	/**
	 * The selection fields are written by the click listeners just before a call; one adapter
	 * serves every row, so only the latest tap's values are kept.
	 */
	private String mSelectArticleId;
	private String mSelectCommnetId;
	private String mSelectUserName;
	private CallBackInterface mc;
	/**
	 * Stored token time, compared as seconds with mCurrentTimeSeconds in isLogin; both are
	 * refreshed on each reply tap.
	 */
	private long mTokenTime;
	private long mCurrentTimeSeconds;
	private String mAppInfo;
	/**
	 * 0 is the comment tab, 1 the latest tab and 2 the comment list, as the switch comments in
	 * isLogin mark; it selects the id and type code isLogin sends.
	 */
	private int mTag;

	public ArticleCommentRecAdapter(ArrayList<CommentRecInfo> mRecInfos, CallBackInterface callBack,Context context,int tag,int skinPref){
		this.mRecInfos = mRecInfos;
		this.mContext = context;
		mc = callBack;
		mTag = tag;
		mSkinPref = skinPref;
		mImageLoader = new ImageLoader(mContext);
		// App info string computed once here and passed with every post made from isLogin.
		mAppInfo = AppInfo.getInstance().AppInfoSearch(mContext);
	}
	
	/**
	 * Affects only rows bound after the call; rows already on screen keep the load mode they were
	 * bound with.
	 */
	public void setFlagBusy(boolean flag){
		mBusy = flag;
	}
	
	@Override
	public int getCount() {
		// The list given to the constructor or setCommentsData must be non-null, since it is read
		// directly here and in getView.
		return mRecInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values; rows and vote calls read mRecInfos by
		// position instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		ViewHolder holder;
		// A row is inflated once and its views are cached in a ViewHolder tag; recycled rows reuse
		// them, so every row-dependent value, listeners included, is set again below.
		if (convertView == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.comment_rec_item, null);
			holder = new ViewHolder();
			holder.avatar = ((RoundedImageView) view.findViewById(R.id.img_avatar));
			holder.userName = (TextView) view.findViewById(R.id.tv_username);
			holder.tvComment = (TextView) view.findViewById(R.id.tv_comment_content);
			holder.layVote = (RelativeLayout) view.findViewById(R.id.lay_vote);
			holder.tvVotes = (TextView) view.findViewById(R.id.tv_comment_rec_count);
			holder.imgVote = (ImageButton) view.findViewById(R.id.img_comment_rec_vote);
			holder.replyComment = (ImageButton) view.findViewById(R.id.img_comment_rec);
			holder.tvCommentTime = (TextView) view.findViewById(R.id.tv_comment_time);
			holder.line = (TextView) view.findViewById(R.id.textView4);
			holder.divider = (TextView) view.findViewById(R.id.divider);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder)view.getTag();
		}
		
		final CommentRecInfo commentRecInfo = mRecInfos.get(position);
		
		// Skin 0 uses day colours and 1 night ones; any other value leaves whatever colours the
		// recycled row last had.
		if (mSkinPref == 0) {
			holder.userName.setTextColor(mContext.getResources().getColor(R.color.comment_user_text_color));
			holder.tvCommentTime.setTextColor(mContext.getResources().getColor(R.color.comment_time_color));
			holder.tvComment.setTextColor(mContext.getResources().getColor(R.color.comment_user_text_color));
			holder.tvVotes.setTextColor(mContext.getResources().getColor(R.color.comment_vote_text_color));
			holder.line.setBackgroundResource(R.color.comment_divider_bg_color);
			holder.imgVote.setImageResource(R.drawable.common_zan_ico);
			holder.replyComment.setImageResource(R.drawable.common_rep_ico);
			holder.divider.setBackgroundResource(R.color.divider_bg_color);
		} else if (mSkinPref == 1) {
			holder.userName.setTextColor(mContext.getResources().getColor(R.color.comment_user_text_color_ng));
			holder.tvCommentTime.setTextColor(mContext.getResources().getColor(R.color.comment_user_text_color_ng));
			holder.tvComment.setTextColor(mContext.getResources().getColor(R.color.comment_user_text_color_ng));
			holder.tvVotes.setTextColor(mContext.getResources().getColor(R.color.comment_vote_text_color_ng));
			holder.line.setBackgroundResource(R.color.comment_vote_text_color_ng);
			holder.imgVote.setImageResource(R.drawable.common_zan_ico_ng);
			holder.replyComment.setImageResource(R.drawable.common_rep_ico_ng);
			holder.divider.setBackgroundResource(R.color.divider_bg_color_ng);
		}    
		
		//回复评论事件
		holder.replyComment.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				mSelectArticleId = commentRecInfo.articleId;
				mSelectCommnetId = commentRecInfo.id;
				mSelectUserName = commentRecInfo.userName;
				// A token time of 0 means not logged in; isLogin branches on it and on the time of
				// the tap.
				mTokenTime = SharePrefUtil.getInstance(mContext).getTokenTime();
				mCurrentTimeSeconds =  System.currentTimeMillis() / 1000;
				isLogin();
			}
		});
		
		//对评论进行投票
		holder.layVote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each of the three vote targets sends the same call with this row's count view,
				// the shared list, the position and the callback.
				mSelectCommnetId = commentRecInfo.id;
				NewsDetailHttpService newsDetailHttpService = new NewsDetailHttpService(mContext);
				newsDetailHttpService.voteComment(holder.tvVotes,mRecInfos,position,mSelectCommnetId,mc);
			}
			
		});
		
		holder.tvVotes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectCommnetId = commentRecInfo.id;
				NewsDetailHttpService newsDetailHttpService = new NewsDetailHttpService(mContext);
				newsDetailHttpService.voteComment(holder.tvVotes,mRecInfos,position,mSelectCommnetId,mc);
			}
			
		});
		
		holder.imgVote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSelectCommnetId = commentRecInfo.id;
				NewsDetailHttpService newsDetailHttpService = new NewsDetailHttpService(mContext);
				newsDetailHttpService.voteComment(holder.tvVotes,mRecInfos,position,mSelectCommnetId,mc);
			}
			
		});
		
		holder.avatar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Logs once for each touch event the avatar receives; returning false lets the
				// view's own handling continue.
				CustomEventUtil.setCustomEvent(mContext, "UserPortrait", "from","评论页");
				return false;
			}
		});
		
		holder.userName.setText(commentRecInfo.userName);
		holder.tvComment.setText(commentRecInfo.content);
		String commentTime = TimeTransferUtil.getInstance().getTime(commentRecInfo.createTime);
		holder.tvCommentTime.setText(commentTime);;
		holder.tvVotes.setText(commentRecInfo.votes);
		// The default picture is set first, so a recycled row does not keep the previous user's
		// avatar if no new image is applied.
		holder.avatar.setImageResource(R.drawable.user_default);

		//设置缩略图
		if (mBusy == false) {
			mImageLoader.DisplayImage(commentRecInfo.avatar, holder.avatar, null, false, true,true);
		} else {
			mImageLoader.DisplayImage(commentRecInfo.avatar, holder.avatar, null, true, true,true);
		}
		
		return view;
	}
	
	protected void isLogin() {
		// Example: a token time of 0 opens login with the "reply_unlogin" flag; 1700 with a tap at
		// 1800 takes the post branch; 1900 with a tap at 1800 shows the reply popup directly.
		if (mTokenTime == 0) {
			Intent intent = new Intent();
			intent.setClass(mContext, LoginActivity.class);
			intent.putExtra("reply_unlogin", true);
			mContext.startActivity(intent);
		} else if (mTokenTime != 0 && mCurrentTimeSeconds > mTokenTime) {
			String userName = SharePrefUtil.getInstance(mContext).getUserName();
			String token = SharePrefUtil.getInstance(mContext).getLoginToken();
			// Tags 0 and 1 send the article id with type codes "2" and "3", tag 2 sends the
			// comment id with "4", and any other tag sends nothing.
			switch (mTag) {
			//评论TAB页
			case 0:
				new MutualWithService().dataPost(mContext,userName, token, mSelectArticleId, "2", mSelectUserName,
						mAppInfo,6,"https://passport.newsportal.example/api2/accessToken",null,mc) ;
				break;
			
				//最新TAB页
			case 1:
				new MutualWithService().dataPost(mContext,userName, token, mSelectArticleId, "3", mSelectUserName,
						mAppInfo,6,"https://passport.newsportal.example/api2/accessToken",null,mc) ;
				break;
				
				//评论列表
			case 2:
				new MutualWithService().dataPost(mContext,userName, token, mSelectCommnetId, "4", mSelectUserName,
						mAppInfo,6,"https://passport.newsportal.example/api2/accessToken",null,mc) ;
				break;

			default:
				break;
			}
		} else {
			// Both tabs pass the article id and the comment list passes the comment id; the last
			// argument is false in every case.
			switch (mTag) {
			//评论TAB页
			case 0:
			//最新TAB页
			case 1:
				mc.showReplyCommentPopup(mSelectArticleId,mSelectUserName,false);
				break;
				//评论列表
			case 2:
				mc.showReplyCommentPopup(mSelectCommnetId,mSelectUserName,false);
				break;
			default:
				break;
			}
		}
			
	}

	/**
	 * Views looked up once per inflated row and stored as that row's tag.
	 */
	static class ViewHolder {
		RelativeLayout layVote;
		RoundedImageView avatar;
		TextView userName;
		TextView tvComment;
		TextView tvCommentTime;
		TextView tvVotes;
		ImageButton replyComment, imgVote;
		TextView line;
		TextView divider;
	}

	/**
	 * Replaces the list reference without calling notifyDataSetChanged; later vote calls receive
	 * the new list.
	 */
	public void setCommentsData(ArrayList<CommentRecInfo> mRecInfo) {
		this.mRecInfos = mRecInfo;
	}
	
	public void  setSkinPref(int skinPref) {
		this.mSkinPref = skinPref;
	}



}
