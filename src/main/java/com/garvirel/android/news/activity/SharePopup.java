/*
 * Builds a bottom PopupWindow from ShareUtils' share panel, set up either for an article (newsInfo
 * not null) or for the app itself. It wires the visible channel buttons to its own onClick. Each
 * click first closes the popup, then sends the Weibo button to WeiboEntryActivity, Tencent Weibo
 * to SystemShareFuntion, the QQ and WeChat buttons to UMShareFuntion, and favorites to the
 * caller's listener. Any other id goes back to ShareUtils. The title, URL, image and event-type
 * helpers switch between article and app values based on mNewsInfo.
 */
package com.garvirel.android.news.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.tool.ShareUtils;
import com.garvirel.android.news.tool.SystemShareFuntion;
import com.garvirel.android.news.tool.UMShareFuntion;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

/**
 * 文章页和设置页共用的分享弹窗。面板和短信、邮件、复制由ShareUtils处理；
 * 新浪微博(WeiboEntryActivity)、腾讯微博、QQ、QQ空间、微信、朋友圈和收藏在这里接上。
 */
class SharePopup implements View.OnClickListener {

	private Activity mActivity;
	private ShareUtils mShareUtils = new ShareUtils();
	private PopupWindow mPopupWindow;
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/** 腾讯微博分享，宿主的onActivityResult需要转给它 */
	private SystemShareFuntion mTxShare;
	/** null表示分享应用本身 */
	private NewsInfo mNewsInfo;
	private String mImageUrl;
	private String mSummary;
	private View.OnClickListener mFavorListener;

	/**
	 * @param newsInfo 要分享的文章，null为分享应用
	 * @param favorListener 面板上“收藏”的处理，仅分享文章时显示
	 */
	SharePopup(Activity activity, int skinPref, NewsInfo newsInfo, String imageUrl, String summary,
			View.OnClickListener favorListener) {
		mActivity = activity;
		mNewsInfo = newsInfo;
		mImageUrl = imageUrl;
		mSummary = summary;
		mFavorListener = favorListener;
		// isShare chooses both the panel layout and which shareInfo setup ShareUtils receives.
		boolean isShare = newsInfo != null;
		View view = mShareUtils.getSharePopupWindow(activity, isShare);
		mShareUtils.shareIconSettings(activity, skinPref);
		if (isShare) {
			mShareUtils.shareInfo(newsInfo.getTitle(), imageUrl, newsInfo.id, activity, summary, true);
		} else {
			mShareUtils.shareInfo(null, null, null, activity, summary, false);
		}
		int[] ids = { R.id.share_sina, R.id.share_tengxun, R.id.share_qq, R.id.share_qq_zone,
				R.id.share_weixin, R.id.share_weixin_friend, R.id.share_sns, R.id.share_email,
				R.id.share_shoucang, R.id.share_copy };
		for (int id : ids) {
			View item = view.findViewById(id);
			// 不分享文章时ShareUtils已隐藏收藏和复制
			if (item.getVisibility() == View.VISIBLE) {
				item.setOnClickListener(this);
			}
		}
		mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		// A background drawable is set because on older Android versions PopupWindow dismisses on
		// an outside touch or back press only when it has one.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setAnimationStyle(R.style.AnimBottom);
	}

	void show(View anchor) {
		// The popup sits at the bottom of the anchor's window with no offset, wherever the anchor
		// itself is.
		mPopupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	void dismiss() {
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	/**
	 * 腾讯微博授权返回
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mTxShare != null) {
			mTxShare.backTengxu(requestCode, resultCode, data);
		}
	}

	private String getTitle() {
		if (mNewsInfo != null) {
			// The article title is followed by the share_email_title_suffix string; app shares use
			// a fixed title.
			return mNewsInfo.getTitle() + mActivity.getResources().getString(R.string.share_email_title_suffix);
		}
		return "新闻资讯客户端";
	}

	private String getUrl() {
		if (mNewsInfo != null) {
			// An article link ends with the article id; app shares link to a fixed page.
			return "http://news.newsapp.example/story/" + mNewsInfo.id;
		}
		return "http://www.newsapp.example/apps/wiki/";
	}

	private String getImageUrl() {
		// A null or empty image URL falls back to the fixed logo image.
		if (mImageUrl == null || mImageUrl.equals("")) {
			return "http://static.newsapp.example/news/images/logo-ph2.png";
		}
		return mImageUrl;
	}

	private String getEventType() {
		return mNewsInfo != null ? "条目" : "应用";
	}

	@Override
	public void onClick(View v) {
		// Closing first keeps the popup from staying over the screen or dialog that the share
		// opens.
		dismiss();
		UMShareFuntion umShare;
		switch (v.getId()) {
		case R.id.share_sina:
			Intent intent = new Intent(mActivity, WeiboEntryActivity.class);
			if (mNewsInfo != null) {
				intent.putExtra("newsInfo", mNewsInfo);
				intent.putExtra("imgUrl", getImageUrl());
			} else {
				intent.putExtra("isAppRec", true);
			}
			mActivity.startActivity(intent);
			break;
		case R.id.share_tengxun:
			// Each Tencent click replaces mTxShare, so onActivityResult reaches only the most
			// recent share.
			mTxShare = new SystemShareFuntion(mActivity, getTitle(), getUrl(), getImageUrl(), mSummary,
					mNewsInfo != null);
			mTxShare.setEventType(getEventType());
			mTxShare.setChannel("腾讯微博");
			mTxShare.shareToTX();
			break;
		case R.id.share_qq:
		case R.id.share_qq_zone:
		case R.id.share_weixin:
		case R.id.share_weixin_friend:
			// One UMShareFuntion serves all four channels; the id picks which share method runs.
			umShare = new UMShareFuntion(mActivity, getTitle(), getUrl(), getImageUrl(), mSummary,
					mNewsInfo != null, mController);
			umShare.setEventType(getEventType());
			if (v.getId() == R.id.share_qq) {
				umShare.shareToQQ();
			} else if (v.getId() == R.id.share_qq_zone) {
				umShare.shareToZone();
			} else if (v.getId() == R.id.share_weixin) {
				umShare.shareToWX();
			} else {
				umShare.shareToWXFriend();
			}
			break;
		case R.id.share_shoucang:
			// When sharing the app, favorListener is null and a click here does nothing.
			if (mFavorListener != null) {
				mFavorListener.onClick(v);
			}
			break;
		default:
			// 短信、邮件、复制
			mShareUtils.onClick(v);
			break;
		}
	}
}
