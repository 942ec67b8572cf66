/*
 * Builds and drives a share popup for a news screen. getSharePopupWindow inflates the layout,
 * wires the click listeners and keeps the view in mShareConvertView. shareIconSettings then reads
 * that stored view to set each target's icon by skin and by which apps are installed. shareInfo
 * prepares the SystemShareFuntion that onClick later uses. So getSharePopupWindow must run before
 * shareIconSettings, and shareInfo before a click can share anything. This one instance listens to
 * every wired item, so the latest shareInfo call decides what a click shares.
 */
package com.garvirel.android.news.tool;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garvirel.android.news.R;

public class ShareUtils implements View.OnClickListener{

    /**
     * Built by shareInfo; it is null until then and replaced on each shareInfo call.
     */
    private SystemShareFuntion mShareUtil; // 分享处理
    /**
     * Root of the inflated popup, set by getSharePopupWindow and searched by shareIconSettings for
     * the icon views.
     */
    private View mShareConvertView;
    private Activity activity;

    /**
     * 返回分享使用的ViewPopupWindow
     * @param isShare 是否是正常新闻
     */
    public View getSharePopupWindow(Activity activity,boolean isShare) {
        // The layout is inflated with no parent, so the returned view is attached nowhere and the
        // caller must place it.
        mShareConvertView = activity.getLayoutInflater().inflate( R.layout.share_popup, null);
        LinearLayout shareToSina = (LinearLayout) mShareConvertView.findViewById(R.id.share_sina);
        LinearLayout shareToTengXun = (LinearLayout) mShareConvertView.findViewById(R.id.share_tengxun);
        LinearLayout shareToQQ = (LinearLayout) mShareConvertView.findViewById(R.id.share_qq);
        LinearLayout shareToZone = (LinearLayout) mShareConvertView.findViewById(R.id.share_qq_zone);
        LinearLayout shareToWX = (LinearLayout) mShareConvertView.findViewById(R.id.share_weixin);
        LinearLayout shareToWXF = (LinearLayout) mShareConvertView.findViewById(R.id.share_weixin_friend);
        LinearLayout shareToSNS = (LinearLayout) mShareConvertView.findViewById(R.id.share_sns);
        LinearLayout shareToEmail = (LinearLayout) mShareConvertView.findViewById(R.id.share_email);
        LinearLayout shareToShouCang = (LinearLayout) mShareConvertView.findViewById(R.id.share_shoucang);
        LinearLayout shareCopy = (LinearLayout) mShareConvertView.findViewById(R.id.share_copy);
        // When isShare is false, favorite and copy are hidden and get no listener, so only eight
        // items stay clickable. When true, all ten are wired.
        if(isShare) {
            //显示收藏和复制
            shareToShouCang.setOnClickListener(this);
            shareCopy.setOnClickListener(this);
        }else {
            //隐藏收藏和复制
            shareToShouCang.setVisibility(View.GONE);
            shareCopy.setVisibility(View.GONE);
        }
        shareToSina.setOnClickListener(this);
        shareToTengXun.setOnClickListener(this);
        shareToQQ.setOnClickListener(this);
        shareToZone.setOnClickListener(this);
        shareToWX.setOnClickListener(this);
        shareToWXF.setOnClickListener(this);
        shareToSNS.setOnClickListener(this);
        shareToEmail.setOnClickListener(this);
        return mShareConvertView;
    }

    /**
     * Reads mShareConvertView, so it throws NullPointerException if getSharePopupWindow has not
     * run on this instance. skinSetting 0 selects day icons and 1 night icons. Any other value
     * hits the default case and leaves every icon as the layout set it.
     */
    public void shareIconSettings(Activity activity, int skinSetting) {
        //取得share图标
        ImageView imageWX = (ImageView) mShareConvertView.findViewById(R.id.share_weixin_image);
        ImageView imageWXF = (ImageView) mShareConvertView.findViewById(R.id.share_weixin_friend_image);
        ImageView imageSina = (ImageView) mShareConvertView.findViewById(R.id.share_sina_image);
        ImageView imageTX = (ImageView) mShareConvertView.findViewById(R.id.share_tengxun_image);
        ImageView imageQQ = (ImageView) mShareConvertView.findViewById(R.id.share_qq_image);
        ImageView imageZone = (ImageView) mShareConvertView.findViewById(R.id.share_qq_zone_image);
        ImageView imageSns = (ImageView) mShareConvertView.findViewById(R.id.share_sns_image);
        ImageView imageEmail = (ImageView) mShareConvertView.findViewById(R.id.share_email_image);
        ImageView imageCopy = (ImageView) mShareConvertView.findViewById(R.id.share_copy_image);

        // 检查是否安装微信、新浪微博、腾讯微博、QQ、QQ空间,未安装的显示不同的图标
        IsInstallApp isInstallApp = new IsInstallApp();
        switch (skinSetting){
            case 0 :    // 白天
                // A single WeChat check decides both the WX and the WXF icon.
                if (isInstallApp.isWXAppInstalled(activity)) {
                    imageWX.setBackgroundResource(R.drawable.wx);
                    imageWXF.setBackgroundResource(R.drawable.wxf);
                } else {
                    imageWX.setBackgroundResource(R.drawable.weixin_uninstall);
                    imageWXF.setBackgroundResource(R.drawable.weixinfriend_uninstall);
                }
                if (isInstallApp.isSinaAppInstalled(activity)) {
                    imageSina.setBackgroundResource(R.drawable.sinawb);
                } else {
                    imageSina.setBackgroundResource(R.drawable.sina_uninstall);
                }
                // Tencent Weibo, QQ and Qzone are checked by package name through the static
                // checkApp, while WeChat and Sina use instance methods.
                if (IsInstallApp.checkApp(activity,"com.tencent.WBlog")) {
                    imageTX.setBackgroundResource(R.drawable.txwb);
                } else {
                    imageTX.setBackgroundResource(R.drawable.tengxun_uninstall);
                }
                if (IsInstallApp.checkApp(activity,"com.tencent.mobileqq")) {
                    imageQQ.setBackgroundResource(R.drawable.qq);
                } else {
                    imageQQ.setBackgroundResource(R.drawable.qq_uninstall);
                }
                if (IsInstallApp.checkApp(activity,"com.qzone")) {
                    imageZone.setBackgroundResource(R.drawable.zone);
                } else {
                    imageZone.setBackgroundResource(R.drawable.zone_uninstall);
                }
                // The sns, email and copy icons get no install check and always use the skin's
                // plain drawable.
                imageSns.setBackgroundResource(R.drawable.sns);
                imageEmail.setBackgroundResource(R.drawable.email);
                imageCopy.setBackgroundResource(R.drawable.copy);
                break;
            // Runs the same checks as the day branch, using night drawables for installed apps and
            // separate night drawables for missing ones.
            case 1 :    // 夜间
                if (isInstallApp.isWXAppInstalled(activity)) {
                    imageWXF.setBackgroundResource(R.drawable.wxf_night);
                    imageWX.setBackgroundResource(R.drawable.wx_night);
                } else {
                    imageWX.setBackgroundResource(R.drawable.wx_uninstall);
                    imageWXF.setBackgroundResource(R.drawable.wxf_uninstall);
                }
                if (isInstallApp.isSinaAppInstalled(activity)) {
                    imageSina.setBackgroundResource(R.drawable.sinawb_night);
                } else {
                    imageSina.setBackgroundResource(R.drawable.sinawb_uninstall);
                }
                if (IsInstallApp.checkApp(activity,"com.tencent.WBlog")) {
                    imageTX.setBackgroundResource(R.drawable.txwb_night);
                } else {
                    imageTX.setBackgroundResource(R.drawable.txwb_uninstall);
                }
                if (IsInstallApp.checkApp(activity,"com.tencent.mobileqq")) {
                    imageQQ.setBackgroundResource(R.drawable.qq_night);
                } else {
                    imageQQ.setBackgroundResource(R.drawable.qq_uninstall_ng);
                }
                if (IsInstallApp.checkApp(activity,"com.qzone")) {
                    imageZone.setBackgroundResource(R.drawable.zone_night);
                } else {
                    imageZone.setBackgroundResource(R.drawable.zone_uninstall_ng);
                }
                imageSns.setBackgroundResource(R.drawable.sns_night);
                imageEmail.setBackgroundResource(R.drawable.email_night);
                imageCopy.setBackgroundResource(R.drawable.copy_night);
                break;
            default :
                break;
        }
    }

    public void shareInfo(String mTitle,String mNewsImg,String id, final Activity activity, String mSummary,boolean isShare) {

        // Example: with title "T", id "42" and a null image, the target gets "T" followed by the
        // share_email_title_suffix string as its title, a link ending in "/story/42", and the
        // default logo as its image.
        if(isShare) {

            // If the title or id is null, no share target is built and any earlier one is dropped,
            // so a later click is ignored.
            mShareUtil = null;
            if(mTitle != null && id != null) {

                // Only null falls back to the logo; an empty string is passed on unchanged.
                if(mNewsImg == null) {
                    mNewsImg = "http://static.newsapp.example/news/images/logo-ph2.png";
                }
                mShareUtil = new SystemShareFuntion(activity,
                        mTitle + activity.getResources().getString(R.string.share_email_title_suffix),
                        "http://news.newsapp.example/story/"+id,
                        mNewsImg,
                        mSummary,
                        true);
            }

        } else {

            // Whatever the caller passes for title, image and id is ignored here; only mSummary is
            // used, with a fixed title, link and logo. This branch always leaves mShareUtil
            // non-null.
            mShareUtil = new SystemShareFuntion(activity,
                    "新闻资讯客户端",
                    "http://www.newsapp.example/apps/wiki/",
                    "http://static.newsapp.example/news/images/logo-ph2.png",
                    mSummary,
                    false);

        }

    }

    @Override
    public void onClick(View v) {
        // Dispatch is by the clicked view's id. Only the sns, email and copy ids have a case, so
        // clicks on the other wired items do nothing here.
        switch (v.getId()){
            case R.id.share_sns:
                // A null check is needed because mShareUtil is null until shareInfo has built a
                // target, and after a call that built none.
                if (mShareUtil != null){
                    mShareUtil.shareToSMS();
                }
                break;
            case R.id.share_email:
                if (mShareUtil != null){
                    mShareUtil.shareToMail();
                }
                break;
            case R.id.share_copy:
                if (mShareUtil != null){
                    mShareUtil.copy();
                }
                break;
        }
    }
}
