package com.garvirel.android.news.tool;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;

/**
 * 回复评论的Popup
 * 
 */
public class ReplyCommentPopupUtils implements View.OnClickListener {
	private PopupWindow mReplyPopupWindow;

	private Activity activity;

	private EditText mETReply;

	private void getReplyCommentPopup(Activity activity) {
		this.activity = activity;
		// 获取视图
		View mReplyConvertView = activity.getLayoutInflater().inflate(
				R.layout.reply_comment_popup, null);
		RelativeLayout mBackRela = (RelativeLayout) mReplyConvertView
				.findViewById(R.id.reply_comment_back_layout);
		ImageButton mBackBtn = (ImageButton) mReplyConvertView
				.findViewById(R.id.reply_comment_btn_back);
		TextView mEmpty = (TextView) mReplyConvertView
				.findViewById(R.id.reply_comment_emptyView);
		mETReply = (EditText) mReplyConvertView
				.findViewById(R.id.et_reply_comment);
		Button mBtnSent = (Button) mReplyConvertView
				.findViewById(R.id.btn_reply_comment);
		mBackBtn.setOnClickListener(this);
		mBackRela.setOnClickListener(this);
		mBtnSent.setOnClickListener(this);
		mEmpty.setOnClickListener(this);

		mReplyPopupWindow = new PopupWindow(mReplyConvertView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mReplyPopupWindow.setTouchable(true);
		mReplyPopupWindow.setFocusable(true);
		mReplyPopupWindow.setOutsideTouchable(true);
		mReplyPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mReplyPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 控制键盘遮挡对话框
	}

	@Override
	public void onClick(View v) {

	}
}
