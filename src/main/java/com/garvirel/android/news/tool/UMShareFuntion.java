/*
 * Shares one article's title, link, summary and image to QQ, QZone, WeChat friends or WeChat
 * Moments through the shared Umeng controller, then logs the outcome as a "Share" custom event.
 * Each shareTo method builds content for its platform, sets it on the controller, records the
 * platform and a channel label in fields, then calls tryShare. The completion listener reads
 * channel and eventType when it fires, so setEventType must be called before sharing or the event
 * type logged is null.
 */
package com.garvirel.android.news.tool;

import android.app.Activity;
import android.widget.Toast;

import com.garvirel.android.news.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

public class UMShareFuntion {

    private UMSocialService mController;
    private String eventType;
    /**
     * A readable channel label sent with the analytics event; each shareTo method overwrites it.
     */
    protected String channel;

    private String mTitle;
    private String url;
    private UMImage shareImg;
    private String summary;
    private SHARE_MEDIA mPlatform;
    private Activity activity;

    /**
     * A null or empty image URL falls back to the bundled icon, so every share carries an image.
     */
    public UMShareFuntion(Activity activity, String mTitle, String url, String imageUrl, String mSummary,
                          boolean isShare, UMSocialService mController) {
        this.summary = mSummary;
        this.mController = mController;
        this.activity = activity;
        this.mTitle = mTitle;
        this.url = url;
        if (imageUrl == null || imageUrl.equals("")) {
            shareImg = new UMImage(activity, R.drawable.icon_zixun);
        } else {
            shareImg = new UMImage(activity, imageUrl);
        }
    }

    /**
     * 分享到QQ
     */
    @SuppressWarnings("deprecation")
    public void shareToQQ() {
        QQShareContent qqShareContent = new QQShareContent();
        qqShareContent.setShareContent(summary);
        qqShareContent.setTitle(mTitle);
        qqShareContent.setTargetUrl(url);
        qqShareContent.setShareImage(shareImg);

        // The content must be set before directShare, which posts whatever content the controller
        // holds.
        mController.setShareMedia(qqShareContent);
        mPlatform = SHARE_MEDIA.QQ;
        channel = "QQ";
        tryShare();
    }


    @SuppressWarnings("deprecation")
    public void shareToZone() {
        QZoneShareContent qzone = new QZoneShareContent();
        qzone.setShareContent(summary);
        qzone.setTargetUrl(url);
        qzone.setTitle(mTitle);
        qzone.setShareImage(shareImg);
        mController.setShareMedia(qzone);
        mPlatform = SHARE_MEDIA.QZONE;
        channel = "QQ空间";
        tryShare();
    }

    // 分享到微信
    @SuppressWarnings("deprecation")
    public void shareToWX() {
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        weixinContent.setShareContent(summary);
        weixinContent.setTitle(mTitle);
        weixinContent.setTargetUrl(url);
        weixinContent.setShareImage(shareImg);

        mController.setShareMedia(weixinContent);
        mPlatform = SHARE_MEDIA.WEIXIN;
        channel = "微信好友";
        tryShare();
    }

    // 分享到朋友圈
    @SuppressWarnings("deprecation")
    public void shareToWXFriend() {
        // For Moments the summary is also appended to the title on a new line, and the image is
        // attached with setShareMedia instead of setShareImage.
        CircleShareContent circleMedia = new CircleShareContent();
        circleMedia.setShareContent(summary);
        circleMedia.setTitle(mTitle + "\r\n" + summary);
        circleMedia.setShareMedia(shareImg);
        circleMedia.setTargetUrl(url);

        mController.setShareMedia(circleMedia);
        mPlatform = SHARE_MEDIA.WEIXIN_CIRCLE;
        channel = "微信朋友圈";
        tryShare();
    }


    // 直接分享到指定平台，失败时提示分享失败
    private void tryShare() {
        // Catches only exceptions thrown while the share starts; failures reported later arrive as
        // an eCode in the listener.
        try {
            directShare();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(activity, "分享失败", Toast.LENGTH_SHORT).show();
        }
    }

    private void directShare() {
        // The share goes straight to mPlatform without a platform picker.
        mController.directShare(activity, mPlatform, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode,
                                   SocializeEntity entity) {
                // Any code other than 200 is logged as a failure.
                String result = "成功";
                if (eCode != 200) {
                    result = "失败";
                }

                // 分享后的行为
                CustomEventUtil.setCustomEvent(activity, "Share",
                        "type", eventType,
                        "channel", channel,
                        "result", result
                );
            }
        });
    }

    // 如果获得当前分享的新闻id,那么点击分享后，统计事件类型需要进行手动设置
    public void setEventType(String type) {
        // Must be called before a shareTo method to label the logged event.
        this.eventType = type;
    }
}
