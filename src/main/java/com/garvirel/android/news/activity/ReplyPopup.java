package com.garvirel.android.news.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.garvirel.android.news.R;
import com.garvirel.android.news.tool.ToastUtils;

/**
 * 文章页和文章评论页共用的评论/回复输入框(reply_comment_popup)，与评论汇的回复框做法相同。
 */
class ReplyPopup implements View.OnClickListener {

	interface OnSendListener {
		/** content为去掉首尾空白后的非空内容 */
		void onSend(String content);
	}

	private Activity mActivity;
	private PopupWindow mPopupWindow;
	private EditText mETReply;
	private View mCommentRela;
	private OnSendListener mListener;

	ReplyPopup(Activity activity, int skinPref, OnSendListener listener) {
		mActivity = activity;
		mListener = listener;
		View view = activity.getLayoutInflater().inflate(R.layout.reply_comment_popup, null);
		mCommentRela = view.findViewById(R.id.reply_comment_layout);
		mETReply = (EditText) view.findViewById(R.id.et_reply_comment);
		view.findViewById(R.id.reply_comment_back_layout).setOnClickListener(this);
		view.findViewById(R.id.reply_comment_btn_back).setOnClickListener(this);
		view.findViewById(R.id.reply_comment_emptyView).setOnClickListener(this);
		view.findViewById(R.id.btn_reply_comment).setOnClickListener(this);
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setTouchable(true);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setSkinPref(skinPref);
	}

	void setSkinPref(int skinPref) {
		if (skinPref == 1) {
			mCommentRela.setBackgroundResource(R.color.comment_article_bg_color_ng);
			mETReply.setBackgroundResource(R.drawable.reply_comment_edittext_rectangle_ng);
			mETReply.setTextColor(mActivity.getResources().getColor(android.R.color.white));
		} else {
			mCommentRela.setBackgroundResource(R.color.comment_article_bg_color);
			mETReply.setBackgroundResource(R.drawable.reply_comment_edittext_rectangle);
			mETReply.setTextColor(mActivity.getResources().getColor(android.R.color.black));
		}
	}

	/**
	 * 打开输入框；已打开时只更新内容，重复调用不会把它关掉。
	 * 
	 * @param userName 回复的用户，输入框预填“@用户 ”；为null时是直接评论文章
	 */
	void show(View anchor, String userName) {
		mETReply.setText(userName == null ? "" : "@" + userName + " ");
		Selection.setSelection(mETReply.getText(), mETReply.getText().length());
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
			mETReply.requestFocus();
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) mActivity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mETReply, 0);
				}
			}, 10);
		}
	}

	void dismiss() {
		if (mPopupWindow.isShowing()) {
			InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mETReply.getWindowToken(), 0);
			mPopupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reply_comment:
			String content = mETReply.getText().toString().trim();
			if (content.length() > 0) {
				mListener.onSend(content);
			} else {
				ToastUtils.showToast(mActivity, "请输入评论内容");
			}
			break;
		default:
			// 返回键、空白处
			dismiss();
			break;
		}
	}
}
