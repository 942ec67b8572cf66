/*
 * Binds comment rows (author, text, article title, votes, time, avatar and article image) from a
 * list of CommentRecInfo, with mTag choosing the mode (0, 1 or 14) and mSkinPref the day or night
 * styling. The reply button stores the target id and user name in shared fields and reads the
 * stored token time, then isLogin picks one of three paths: a login dialog when no token time is
 * stored, a credential post through MutualWithService when that time has passed, or the callback's
 * reply popup otherwise. Vote taps go to NewsDetailHttpService with the same callback, and mBusy
 * only changes one argument of the image loads.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.activity.ArticleDetailActivity;
import com.garvirel.android.news.activity.CommentCollectActivity;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.NewsDetailHttpService;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.ImageLoader;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.PhotoUtils;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.TimeTransferUtil;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.view.RoundedImageView;

import java.util.ArrayList;

/**
 * 自定义适配器
 * 压缩精彩评论界面的数据
 *
 */
public class CommentCollectAdapter extends BaseAdapter{
	
	private Context mContext;
	/**
	 * Written by the latest reply or vote tap and read by isLogin: the article id for tags 0 and
	 * 1, the comment id for tag 14 and for votes.
	 */
	private String mCommentRecId;
	private int mSkinPref;
	
	/**
	 * Read once in the constructor and sent along with the credential post.
	 */
	private String mAppInfo;
	/**
	 * List mode: 0 and 1 are passed to the activity on reply, 14 uses the comment id, the delete
	 * icon and the row position.
	 */
	private int mTag;
	/**
	 * Reply target: the comment's user name for tags 0 and 1, the row position as text for tag 14.
	 */
	private String mSelectUserName;
	/**
	 * Compared against the current time in seconds; 0 means none is stored and leads to the login
	 * dialog.
	 */
	private long mTokenTime;
	private long mCurrentTimeSeconds;
	private ImageLoader mImageLoader;
	/**
	 * Receives the vote requests, the credential post and the reply popup call.
	 */
	private CallBackInterface mc;
	/**
	 * Set through setFlagBusy; only flips the fourth DisplayImage argument from false to true.
	 */
	private boolean mBusy=false;
	
	private ArrayList<CommentRecInfo> recInfos = new ArrayList<CommentRecInfo>();
	
	public CommentCollectAdapter(ArrayList<CommentRecInfo> commentRecInfos, Context context,
								 int skinPref, CallBackInterface mc,int mTag) {
		// Kept by reference, and the same list is handed to voteComment.
		this.recInfos=commentRecInfos;
		mContext = context;
		this.mc=mc;
		this.mTag=mTag;
		mSkinPref = skinPref;
		mImageLoader = new ImageLoader(mContext);
		mAppInfo = AppInfo.getInstance().AppInfoSearch(mContext);
	}
	
	/*
	 * 接收刷新后或加载更多的数据
	 */
	public void setCommentCollectInfos(ArrayList<CommentRecInfo> commentRecInfos){
		// Does not refresh the list itself; the caller has to notify the adapter after swapping.
		this.recInfos=commentRecInfos;
	}
	
	public void setFlagBusy(boolean flag){
		mBusy=flag;
	}
	 
	
	public int getCount() {
		// getItem and getItemId return null and 0 for every row, so callers can't rely on them.
		return recInfos.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}
	
	/*
	 * 减少内存消耗
	 */
	static class ViewHolder {
        RoundedImageView avatar;//头像
        TextView votes;//投票数
        TextView tvArticleTitle;//对应文章的标题
        ImageView articleImg;
        ImageButton replyComment;
        TextView userName;
        TextView tvComment;
        TextView tvCommentTime;
        TextView mLine;
        RelativeLayout layVote;
        ImageButton imgVote;
        ImageView avaterCover;
        ImageView articleImgCover;
        View commentArticel;
        TextView mDiverLine;
    }
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {
			
			convertView = LayoutInflater.from(mContext).inflate(R.layout.comment_collect_item, null);
			
			holder= new ViewHolder();

            holder.avatar=(RoundedImageView)convertView.findViewById(R.id.img_avatar);
            holder.votes=(TextView)convertView.findViewById(R.id.tv_votes);
            holder.tvArticleTitle=(TextView)convertView.findViewById(R.id.article_title);
            holder.articleImg=(ImageView) convertView.findViewById(R.id.article_img);
            holder.replyComment=(ImageButton)convertView.findViewById(R.id.imgbReplyComment);
            holder.mLine = (TextView) convertView.findViewById(R.id.textView4);
            holder.layVote = (RelativeLayout) convertView.findViewById(R.id.lay_vote);
            holder.imgVote = (ImageButton) convertView.findViewById(R.id.imgbVote);
            holder.userName=(TextView)convertView.findViewById(R.id.tv_username);
            holder.tvComment=(TextView)convertView.findViewById(R.id.tv_comment_content);
            holder.tvCommentTime=(TextView)convertView.findViewById(R.id.tv_comment_time);
            holder.avaterCover =  (ImageView) convertView.findViewById(R.id.img_avater_cover);
            holder.articleImgCover= (ImageView) convertView.findViewById(R.id.article_img_cover);
            holder.commentArticel =  convertView.findViewById(R.id.comment_articel);
            holder.mDiverLine = (TextView) convertView.findViewById(R.id.textView2);

            convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag(); 
		}
		// Listeners below are set anew on every bind so a recycled row captures this position and
		// this CommentRecInfo rather than the previous row's.
		final CommentRecInfo commentRecInfo = recInfos.get(position);
		
		/*
		 * 跳转到文章详情
		 */
		holder.commentArticel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, ArticleDetailActivity.class);
				Log.e("CommentCollectAdapter", "commentRecInfo.articleId"+commentRecInfo.articleId);
				// The article id travels under the extra key "id".
				intent.putExtra("id", commentRecInfo.articleId);
				mContext.startActivity(intent);
			}
		});
		
		/*
		 * 对评论弹出评论框操作
		 */
		holder.replyComment.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// May be null, in which case the tag is simply not forwarded.
				CommentCollectActivity act = CommentCollectActivity.getAct();
				// For any tag other than 0, 1 and 14 the previous target fields are left as they
				// were.
				switch (mTag) {
				case 0:
				case 1:
						/* 告知当前采用压缩精彩评论评论界面对应的类型 ：标识最新评论 or 精彩评论*/
						if(act!=null){
							act.setTag(mTag);
						}
					mSelectUserName=commentRecInfo.userName;
					mCommentRecId=commentRecInfo.articleId;
					break;
				case 14:
					mSelectUserName=""+position;
					mCommentRecId = commentRecInfo.id;
					break;
				}
				// The token time and the current time it is compared with are read on each click.
				mTokenTime = SharePrefUtil.getInstance(mContext).getTokenTime();
				mCurrentTimeSeconds = System.currentTimeMillis()/1000;
				// Offline taps only show a toast; no login check or popup happens.
				if(NetworkUtil.getInstance().isNetworkConnected(mContext)){
					isLogin();
				}else{
					ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.no_internet));
				}
			}
		});

		// The vote area, the vote icon and the count text all send the same vote request with this
		// row's count view, the list and the position.
		holder.layVote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCommentRecId = commentRecInfo.id;
				NewsDetailHttpService httpService = new NewsDetailHttpService(mContext);
				httpService.voteComment(holder.votes,recInfos,position,mCommentRecId,mc);
			}
		});

		holder.imgVote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCommentRecId = commentRecInfo.id;
				NewsDetailHttpService httpService = new NewsDetailHttpService(mContext);
				httpService.voteComment(holder.votes,recInfos,position,mCommentRecId,mc);
			}
		});

		holder.votes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mCommentRecId = commentRecInfo.id;
				NewsDetailHttpService httpService = new NewsDetailHttpService(mContext);
				httpService.voteComment(holder.votes,recInfos,position,mCommentRecId,mc);
			}
		});
		
		/*头像统计*/
		holder.avatar.setOnTouchListener(new View.OnTouchListener() {
			// Keeps its last value between touches, and stays null if the first touch happens with
			// a tag other than 0, 1 or 14.
			private String from;
			public boolean onTouch(View v, MotionEvent event) {
				switch (mTag) {
				case 0:
					from="最新评论";
					break;
				case 1:
					from="精彩评论";
					break;					
				case 14:
					from="我的评论";
					break;
				}
				CustomEventUtil.setCustomEvent(mContext, "UserPortrait", "from", from);
				// Returning false leaves the touch to normal view handling, so the event is only
				// recorded.
				return false;
			}
		});

		/**
		 * 皮肤控制
		 */
		if (mSkinPref == 0) {
			if (mTag==14) {
				holder.replyComment.setImageDrawable(mContext.getResources().getDrawable(R.drawable.comments_dele));
			} else {
				holder.replyComment.setImageResource(R.drawable.common_rep_ico);
			}
			holder.avaterCover.setVisibility(View.GONE);
			holder.userName.setTextColor(mContext.getResources().getColor(R.color.comment_user_text_color));
			holder.tvCommentTime.setTextColor(mContext.getResources().getColor(R.color.comment_time_color));
			holder.tvComment.setTextColor(mContext.getResources().getColor(R.color.comment_user_text_color));
			holder.articleImgCover.setVisibility(View.GONE);
			holder.commentArticel.setBackgroundResource(R.color.comment_article_bg_color);
			holder.votes.setTextColor(mContext.getResources().getColor(R.color.comment_vote_text_color));
			holder.mLine.setBackgroundResource(R.color.comment_divider_bg_color);
			holder.imgVote.setImageResource(R.drawable.common_zan_ico);
			holder.mDiverLine.setBackgroundResource(R.color.divider_bg_color);
		} else if (mSkinPref == 1) {
			if (mTag==14) {
				holder.replyComment.setImageDrawable(mContext.getResources().getDrawable(R.drawable.comments_dele_ng));
				
			} else {
				holder.replyComment.setImageResource(R.drawable.common_rep_ico_ng);
			}
			holder.avaterCover.setVisibility(View.VISIBLE);
			holder.articleImgCover.setVisibility(View.VISIBLE);
			holder.userName.setTextColor(mContext.getResources().getColor(R.color.comment_user_text_color_ng));
			holder.tvCommentTime.setTextColor(mContext.getResources().getColor(R.color.comment_time_color_ng));
			holder.tvComment.setTextColor(mContext.getResources().getColor(R.color.comment_user_text_color_ng));
			holder.commentArticel.setBackgroundResource(R.color.comment_article_bg_color_ng);
			holder.votes.setTextColor(mContext.getResources().getColor(R.color.comment_vote_text_color_ng));
			holder.mLine.setBackgroundResource(R.color.comment_vote_text_color_ng);
			holder.imgVote.setImageResource(R.drawable.common_zan_ico_ng);
			holder.mDiverLine.setBackgroundResource(R.color.divider_bg_color_ng);
		}

		/**
		 * 设置数据
		 */
		
		if(commentRecInfo.userName==null){
			String userName = SharePrefUtil.getInstance(mContext).getUserName();
			holder.userName.setText(userName);
		}else{
			holder.userName.setText(commentRecInfo.userName);
		}
		
		holder.tvComment.setText(commentRecInfo.content);
		holder.tvArticleTitle.setText(commentRecInfo.article);
		holder.votes.setText(commentRecInfo.votes);
		String time = TimeTransferUtil.getInstance().getTime(commentRecInfo.createTime);
		holder.tvCommentTime.setText(time);
			
		/*
		 * 头像未加载完毕时，设置为默认图片，缓存头像加载完毕后，异步显示头像
		 */
		
		holder.avatar.setImageResource(R.drawable.user_default);
		holder.articleImg.setImageResource(R.drawable.no_pic);
		// The stored local avatar is read on every bind but only shown when the comment has no
		// avatar URL.
		String mPhotoAvatar = SharePrefUtil.getInstance(mContext).getAvatar();
		Bitmap localBitmap = null;
		if(mPhotoAvatar!=null){
			localBitmap = PhotoUtils.getLocalBitmap(mPhotoAvatar);
		}
		// The two branches differ only in the fourth DisplayImage argument, which is true while
		// busy.
		if(mBusy==false){
			if(commentRecInfo.avatar!=null){
				mImageLoader.DisplayImage(commentRecInfo.avatar, holder.avatar, null, false, true,true);
			}else{
				if(localBitmap!=null){
					holder.avatar.setImageBitmap(localBitmap);
				}else{
					holder.avatar.setImageResource(R.drawable.user_default);
				}
			}
			mImageLoader.DisplayImage(commentRecInfo.articleImg, holder.articleImg, null, false, true,false);
		}else{
			if(commentRecInfo.avatar!=null){
				mImageLoader.DisplayImage(commentRecInfo.avatar, holder.avatar, null, true, true,true);
			}else{
				if(localBitmap!=null){
					holder.avatar.setImageBitmap(localBitmap);
				}else{
					holder.avatar.setImageResource(R.drawable.user_default);
				}
			}
			mImageLoader.DisplayImage(commentRecInfo.articleImg, holder.articleImg, null, true, true,false);
		}
		
		
		return convertView;
	}
	
	/*
	 * 评论
	 */
	private void isLogin() {
		// Example: token time 1000 with current time 1200 posts the stored credentials; with
		// current time 900 the reply popup opens straight away.
		if(mTokenTime==0){
			DialogUtils.showLoginTipDialog(mContext);
		}else if(mTokenTime!=0 &&mCurrentTimeSeconds>mTokenTime){
			String userName = SharePrefUtil.getInstance(mContext).getUserName();
			String loginToken = SharePrefUtil.getInstance(mContext).getLoginToken();
			
			MutualWithService mutualWithService = new MutualWithService();
			// Sends the stored user name and login token with the reply target, tag, selected user
			// and app info; the result goes to mc.
			mutualWithService.dataPost(mContext, userName, loginToken, mCommentRecId, mTag+"",mSelectUserName,mAppInfo, 6, "https://passport.example/api2/accessToken",null,mc);
		}else{
			mc.showReplyCommentPopup(mCommentRecId,mSelectUserName,false);
		}
		
	}

	/**
	 * 更换皮肤
	 * @param skin
	 */
	public void setSkinPref(int skin) {
		// Takes effect from the next getView; nothing is redrawn here.
		mSkinPref = skin;
	}


	
}
