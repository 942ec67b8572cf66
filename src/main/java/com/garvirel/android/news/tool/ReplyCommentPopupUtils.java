/*
 * Bottom-anchored popup with a text box for commenting on an article or replying to a user. The
 * constructor inflates the layout, wires the clickable views to this object's onClick and applies
 * the skin colours. show fills the box and opens the popup with the soft keyboard. The send button
 * hands the trimmed text to OnSendListener, while every other wired view closes the popup through
 * dismiss; a send leaves the popup open, so the caller decides when to dismiss.
 */
package com.garvirel.android.news.tool;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.text.Selection;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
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
	public interface OnSendListener {
		/** content为去掉首尾空白后的非空内容 */
		void onSend(String content);
	}

	private PopupWindow mReplyPopupWindow;

	private Activity activity;

	private EditText mETReply;

	private RelativeLayout mCommentRela;

	private OnSendListener mListener;

	/**
	 * The layout must be built before setSkinPref, because that method styles mCommentRela and
	 * mETReply, which are created here.
	 */
	public ReplyCommentPopupUtils(Activity activity, int skinPref, OnSendListener listener) {
		mListener = listener;
		getReplyCommentPopup(activity);
		setSkinPref(skinPref);
	}

	private void getReplyCommentPopup(Activity activity) {
		this.activity = activity;
		// 获取视图
		View mReplyConvertView = activity.getLayoutInflater().inflate(
				R.layout.reply_comment_popup, null);
		RelativeLayout mBackRela = (RelativeLayout) mReplyConvertView
				.findViewById(R.id.reply_comment_back_layout);
		mCommentRela = (RelativeLayout) mReplyConvertView
				.findViewById(R.id.reply_comment_layout);
		ImageButton mBackBtn = (ImageButton) mReplyConvertView
				.findViewById(R.id.reply_comment_btn_back);
		TextView mEmpty = (TextView) mReplyConvertView
				.findViewById(R.id.reply_comment_emptyView);
		mETReply = (EditText) mReplyConvertView
				.findViewById(R.id.et_reply_comment);
		Button mBtnSent = (Button) mReplyConvertView
				.findViewById(R.id.btn_reply_comment);
		// The back button, back area and empty view have no case of their own in onClick and fall
		// to its default branch, which dismisses.
		mBackBtn.setOnClickListener(this);
		mBackRela.setOnClickListener(this);
		mBtnSent.setOnClickListener(this);
		mEmpty.setOnClickListener(this);

		// Full width with height wrapping the content; focusable so the EditText inside can take
		// keyboard input.
		mReplyPopupWindow = new PopupWindow(mReplyConvertView,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		mReplyPopupWindow.setTouchable(true);
		mReplyPopupWindow.setFocusable(true);
		mReplyPopupWindow.setOutsideTouchable(true);
		mReplyPopupWindow.setAnimationStyle(R.style.AnimBottom);
		// 设置背景后，点击空白处和返回键可以使popupwindow消失
		mReplyPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mReplyPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE); // 控制键盘遮挡对话框
	}

	public void setSkinPref(int skinPref) {
		// Value 1 selects the _ng background resources with white text; any other value uses the
		// plain resources with black text.
		if (skinPref == 1) {
			mCommentRela.setBackgroundResource(R.color.comment_article_bg_color_ng);
			mETReply.setBackgroundResource(R.drawable.reply_comment_edittext_rectangle_ng);
			mETReply.setTextColor(activity.getResources().getColor(android.R.color.white));
		} else {
			mCommentRela.setBackgroundResource(R.color.comment_article_bg_color);
			mETReply.setBackgroundResource(R.drawable.reply_comment_edittext_rectangle);
			mETReply.setTextColor(activity.getResources().getColor(android.R.color.black));
		}
	}

	/**
	 * 打开输入框；已打开时只更新内容，重复调用不会把它关掉。
	 * 
	 * @param userName 回复的用户，输入框预填“@用户 ”；为null时是直接评论文章
	 */
	public void show(View anchor, String userName) {
		// Example: userName "abc" gives "@abc ", and the trailing space separates the mention from
		// the reply text.
		mETReply.setText(userName == null ? "" : "@" + userName + " ");
		Selection.setSelection(mETReply.getText(), mETReply.getText().length()); // 光标在末尾
		if (!mReplyPopupWindow.isShowing()) {
			mReplyPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
			mETReply.requestFocus();
			// The keyboard is requested on a 10 ms delayed post rather than directly, after the
			// popup is shown and the box focused; when the popup is already showing, only the text
			// is replaced.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					InputMethodManager imm = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.showSoftInput(mETReply, 0);
				}
			}, 10);
		}
	}

	public void dismiss() {
		if (mReplyPopupWindow.isShowing()) {
			// The keyboard is hidden with the EditText's window token before the popup is
			// dismissed.
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(mETReply.getWindowToken(), 0);
			mReplyPopupWindow.dismiss();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reply_comment: // 回复评论
			// Input of only whitespace trims to empty and produces a toast instead of a callback.
			String content = mETReply.getText().toString().trim();
			if (content.length() > 0) {
				mListener.onSend(content);
			} else {
				ToastUtils.showToast(activity, "请输入评论内容");
			}
			break;
		default: // 回退、空白处
			dismiss();
			break;
		}
	}
}
