/*
 * Shares a news item's title, link, summary and image by SMS, e-mail, the clipboard and two
 * microblog SDKs, and logs custom "Share" events along several of these paths. The constructor
 * stores the content and builds QQ and Qzone share helpers from one static Tencent instance. Weibo
 * sharing starts in shareToSina, which either authorizes first through AuthListener, or sends
 * through the installed Weibo app (ImageDownLoad fetches the image, then sendMessage posts it), or
 * falls back to the OpenAPI upload in doSinaShare. Tencent microblog sharing starts in shareToTX,
 * which posts with a saved token or runs auth first. The hosting activity must forward
 * onActivityResult to backSina and backTengxu so SSO and Tencent results reach their handlers.
 */
package com.garvirel.android.news.tool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.garvirel.android.news.R;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.StatusesAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.StatusList;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.api.util.Util;
import com.tencent.weibo.sdk.android.component.Authorize;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;
import com.tencent.weibo.sdk.android.component.sso.OnAuthListener;
import com.tencent.weibo.sdk.android.component.sso.WeiboToken;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

public class SystemShareFuntion {
    private String mTitle;
    private String url;
    private Activity activity;
    private String mImageUrl;

    private Oauth2AccessToken mAccessToken;
    private String mTXAccessToken;
    private IWXAPI wxapi;
    /**
     * Static, so every instance shares the Tencent object created by the first constructor call;
     * it outlives the activity passed in then.
     */
    private static Tencent mTencent;
    private QQShare mQQShare;
    private QzoneShare mQzoneShare;
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * Set on each Weibo share attempt; true routes to the app-based share, false to the OpenAPI
     * upload.
     */
    private boolean mIsInstalledWeibo;
    /**
     * Read nowhere in this class.
     */
    private boolean mType;
    /**
     * When true, doSendToTengxu URL-encodes the link before appending it to the post text.
     */
    private boolean isShare;
    /**
     * Stays null until setEventType is called, and is passed unchanged into every custom event.
     */
    private String eventType;
    private String eventChannel;
    /**
     * Stays null when the constructor receives a null summary; otherwise it holds at most 130
     * characters plus an ellipsis.
     */
    private String summary;

    public SystemShareFuntion(Activity activity, String mTitle, String url,
                              String imageUrl, String mSummary, boolean isShare) {
        // Truncates long summaries for the microblog length limit: a 200-character summary keeps
        // characters 0 to 129 and gains "……", giving 132 characters, while a 130-character one is
        // kept whole.
        if (mSummary != null) {
            if (mSummary.length() <= 130)
                summary = mSummary;
            else
                summary = mSummary.substring(0, 130) + "……";
        }
        this.activity = activity;
        this.mTitle = mTitle;
        this.url = url;
        this.mImageUrl = imageUrl;
        this.isShare = isShare;
        // Only the first instance creates the Tencent object; later instances reuse it and take
        // its current QQ token for their share helpers.
        if (mTencent == null) {
            mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
        }
        mQzoneShare = new QzoneShare(activity,
                mTencent.getQQToken());
        mQQShare = new QQShare(activity, mTencent.getQQToken());
    }

    public void shareToSMS() {
        // The event is logged before the SMS screen opens, so it records the attempt, not a sent
        // message.
        CustomEventUtil.setCustomEvent(activity, "Share",
                "type", eventType, "channel", eventChannel);
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        // Title and link are joined with no separator between them.
        sendIntent.putExtra("sms_body", mTitle + url);
        sendIntent.setType("vnd.android-dir/mms-sms");
        // Request code 1002 comes back to the activity's onActivityResult; nothing in this class
        // handles it.
        activity.startActivityForResult(sendIntent, 1002);
    }

    /**
     * Copies only the link, not the title, and logs no custom event.
     */
    public void copy() {
        ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // 将文本内容放到系统剪贴板里。
        cm.setText(url);
        ToastUtils.showToast(activity, activity.getResources().getString(R.string.copy_toast));
    }

    public void shareToMail() {
        CustomEventUtil.setCustomEvent(activity, "Share",
                "type", eventType, "channel", eventChannel);
        // The subject is a fixed resource string, and the body is the title followed directly by
        // the link.
        Intent email = new Intent(android.content.Intent.ACTION_SEND);
        /* 设置邮件格式 */
        email.setType("plain/text");
        String emailSubject = mTitle + url;
        /* 设置邮件标题 */
        email.putExtra(android.content.Intent.EXTRA_SUBJECT,
                activity.getResources().getString(R.string.share_email_title));
        /* 设置要默认发送的内容 */
        email.putExtra(android.content.Intent.EXTRA_TEXT, emailSubject);
        /* 调用系统的邮件系统 */
        activity.startActivityForResult(Intent.createChooser(email, activity
                .getResources().getString(R.string.share_email_choice)), 1001);
    }

    /**
     * Must be called from the host activity's onActivityResult so the Tencent SDK can deliver QQ
     * and Qzone share results.
     */
    public void backTengxu(int requestCode, int resultCode,
                           Intent data) {
        if (mTencent != null)
            mTencent.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Three paths: a stored valid token plus the Weibo app sends through the app with a downloaded
     * image; a valid token without the app uploads through the OpenAPI; no valid token starts SSO
     * authorization, whose AuthListener later resumes one of the first two paths.
     */
    public void shareToSina(IWeiboShareAPI weiboShareAPI, Activity act) {

        mWeiboShareAPI = weiboShareAPI;
        mAccessToken = AccessTokenKeeper.readAccessToken(act);
        if (mAccessToken.isSessionValid()) {
            mIsInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
            if (mIsInstalledWeibo) {
                // The app must be registered with the SDK before checkEnvironment and sendRequest
                // will work.
                mWeiboShareAPI.registerApp();

                // Passing true lets the SDK report an unusable Weibo app to the user; on false
                // nothing is sent.
                if (mWeiboShareAPI.checkEnvironment(true)) {
                    new ImageDownLoad().execute(mImageUrl);
                }
            } else {
                doSinaShare(act);
            }
        } else {
            // SSO only finishes if the host activity forwards its result to backSina, which calls
            // authorizeCallBack.
            mWeiboAuth = new WeiboAuth(act, "YOUR_SINA_APP_KEY",
                    "http://www.sina.com",
                    "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
            mSsoHandler = new SsoHandler(act, mWeiboAuth);
            mSsoHandler.authorize(new AuthListener(act));
        }

    }

    /**
     * Downloads the share image off the UI thread and hands it to sendMessage on the UI thread.
     */
    class ImageDownLoad extends AsyncTask<String, Void, Bitmap> {

        @Override
        protected Bitmap doInBackground(String... params) {

            Bitmap bitmap;
            try {
                // Any failure to reach the URL, or a response that does not decode as an image,
                // falls back to the bundled share logo, so a bitmap is always produced.
                bitmap = BitmapFactory.decodeStream(new URL(params[0])
                        .openStream());
            } catch (MalformedURLException e) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.logo_share);
            } catch (IOException e) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.logo_share);
            }
            // 下载内容无法解码为图片时使用默认图标
            if (bitmap == null) {
                bitmap = BitmapFactory.decodeResource(activity.getResources(),
                        R.drawable.logo_share);
            }
            // The result is always 150 by 150 pixels, whatever the source's size or aspect ratio.
            return Bitmap.createScaledBitmap(bitmap, 150, 150, true);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            sendMessage(result);
        }

    }

    private WeiboAuth mWeiboAuth;
    private SsoHandler mSsoHandler;
    private void sendMessage(Bitmap bitmap) {
        // 初始化微博的分享消息
        ImageObject imageobj = new ImageObject();
        // A null bitmap leaves the image object empty, though it is still attached to the message.
        if (bitmap != null) {
            imageobj.setImageObject(bitmap);
        }

        WeiboMultiMessage multiMessage = new WeiboMultiMessage();

        TextObject textobj = new TextObject();
        // The summary and link are joined with no separator; a null summary becomes the text
        // "null" here.
        textobj.text = summary + url;
        multiMessage.textObject = textobj;

        multiMessage.imageObject = imageobj;

        SendMultiMessageToWeiboRequest multRequest = new SendMultiMessageToWeiboRequest();

        multRequest.multiMessage = multiMessage;
        // The current time in milliseconds gives each request its own transaction id.
        multRequest.transaction = String.valueOf(System.currentTimeMillis());

        mWeiboShareAPI.sendRequest(multRequest);

    }

    /**
     * 微博认证授权回调类。
     * 1. SSO 授权时，需要在 {@link SystemShareFuntion#backSina} 中调用 {@link SsoHandler#authorizeCallBack} 后，
     *    该回调才会被执行。
     * 2. 非 SSO 授权时，当授权结束后，该回调就会被执行。
     * 当授权成功后，保存该 Token 到 SharedPreferences 中。
     */
    class AuthListener implements WeiboAuthListener {
        /**
         * The activity that started authorization; failure and cancel finish it, and the OpenAPI
         * path finishes it after uploading.
         */
        private Activity act;
        public AuthListener(Activity act) {
            this.act = act;
        }

        @Override
        public void onComplete(Bundle values) {
            // 从 Bundle 中解析 Token
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            // Repeats the installed-app check from shareToSina, so a fresh token leads to the same
            // app or OpenAPI path.
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(act, mAccessToken);
                Toast.makeText(act, R.string.weibosdk_demo_toast_auth_success,
                        Toast.LENGTH_SHORT).show();

                mIsInstalledWeibo = mWeiboShareAPI.isWeiboAppInstalled();
                if (mIsInstalledWeibo) {
                    mWeiboShareAPI.registerApp();

                    if (mWeiboShareAPI.checkEnvironment(true)) {
                        new ImageDownLoad().execute(mImageUrl);
                    }
                } else {
                    doSinaShare(act);
                }
            } else {
                // 以下几种情况，您会收到 Code：
                // 1. 当您未在平台上注册的应用程序的包名与签名时；
                // 2. 当您注册的应用程序包名与签名不正确时；
                // 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
                String code = values.getString("code");
                String message = act.getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(act, message, Toast.LENGTH_LONG).show();
                // Closing the activity ends the share flow when authorization fails.
                act.finish();
            }
        }

        @Override
        public void onCancel() {
            // Logs the event against the activity given to the constructor, which may differ from
            // act.
            CustomEventUtil.setCustomEvent(activity, "Share",
                    "type", eventType, "channel", eventChannel, "result", "失败");
            Toast.makeText(act, R.string.weibosdk_demo_toast_auth_canceled,
                    Toast.LENGTH_LONG).show();
            act.finish();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            Toast.makeText(act,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG)
                    .show();
        }
    }

    /**
     * 微博 OpenAPI 回调接口。
     */
    private RequestListener mListener = new RequestListener() {
        @Override
        public void onComplete(String response) {
            // An empty response shows nothing; the JSON opening tells a status-list reply from a
            // single posted status, and anything else is shown raw.
            if (!TextUtils.isEmpty(response)) {
                if (response.startsWith("{\"statuses\"")) {
                    // 调用 StatusList#parse 解析字符串成微博列表对象
                    StatusList statuses = StatusList.parse(response);
                    // A toast is shown only when the list parses and reports at least one status.
                    if (statuses != null && statuses.total_number > 0) {
                        Toast.makeText(activity,
                                "获取微博信息流成功, 条数: " + statuses.statusList.size(),
                                Toast.LENGTH_LONG).show();
                    }
                } else if (response.startsWith("{\"created_at\"")) {
                    // 调用 Status#parse 解析字符串成微博对象
                    com.sina.weibo.sdk.openapi.models.Status.parse(response);
                    Toast.makeText(
                            activity,
                            activity.getResources().getString(
                                    R.string.weibosdk_demo_toast_share_success),
                            Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(activity, response, Toast.LENGTH_LONG)
                            .show();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // The exception message is parsed as an OpenAPI error body so its fields can be shown.
            ErrorInfo info = ErrorInfo.parse(e.getMessage());
            Toast.makeText(activity, info.toString(), Toast.LENGTH_LONG).show();
        }
    };

    private StatusesAPI mStatusesAPI;

    /**
     * Posts the text with the image URL through the OpenAPI; "0.0" fills both coordinate
     * arguments, and replies arrive in mListener.
     */
    private void doSinaShare(Activity act) {
        // uploadUrlText
        mStatusesAPI = new StatusesAPI(mAccessToken);
        mStatusesAPI.uploadUrlText(summary + url, mImageUrl, null, "0.0", "0.0",
                mListener);
        // The activity is finished right after the request is queued, so mListener's toasts use
        // the outer activity rather than act.
        act.finish();

    }


    public void backSina(int requestCode, int resultCode, Intent data) {
        // SSO 授权回调
        // 重要：发起 SSO 登陆的 Activity 必须重写 onActivityResult
        if (mSsoHandler != null) {
            mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * An empty or missing saved token both count as not authorized.
     */
    public void shareToTX() {
        mTXAccessToken = Util.getSharePersistent(
                activity.getApplicationContext(), "ACCESS_TOKEN");
        if (mTXAccessToken != null && !"".equals(mTXAccessToken)) {
            doSendToTengxu();
        } else {
            shareToTenXun();
        }

    }

    private void shareToTenXun() {
        // Long.valueOf throws NumberFormatException if APP_KEY is absent from the SDK config or is
        // not numeric.
        long appid = Long.valueOf(Util.getConfig().getProperty("APP_KEY"));
        String appSecret = Util.getConfig().getProperty("APP_KEY_SEC");
        auth(appid, appSecret);
    }

    private HttpCallback mCallBack = new HttpCallback() {
        @Override
        public void onResult(Object object) {
            // A null result is ignored without a toast or an event.
            if (object != null) {
                ModelResult result = (ModelResult) object;
                // An expired token counts as failure, and its error message is shown before
                // success is checked.
                if (result.isExpires()) {
                    CustomEventUtil.setCustomEvent(
                            activity,
                            "Share",
                            "type", eventType, "channel", eventChannel,
                            "result", "失败");
                    Toast.makeText(activity, result.getError_message(),
                            Toast.LENGTH_SHORT).show();
                } else {
                    if (result.isSuccess()) {
                        CustomEventUtil.setCustomEvent(
                                activity,
                                "Share",
                                "type", eventType, "channel", eventChannel,
                                "result", "成功");
                        Toast.makeText(activity,activity.getResources().getString(R.string.weibosdk_demo_toast_share_success),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        CustomEventUtil.setCustomEvent(
                                activity,
                                "Share",
                                "type", eventType, "channel", eventChannel,
                                "result", "失败");
                        Toast.makeText(activity, result.getError_message(),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    protected void doSendToTengxu() {
        // Rereads the token so a call right after auth's onAuthPassed uses the newly saved value.
        mTXAccessToken = Util.getSharePersistent(
                activity.getApplicationContext(), "ACCESS_TOKEN");
        AccountModel account = new AccountModel(mTXAccessToken);
        WeiboAPI api = new WeiboAPI(account);
        String TXUrl;
        if (isShare) {
            try {
                // Encoding only fails if the charset is unsupported; the raw link is used then.
                TXUrl = URLEncoder.encode(url, "utf-8");
            } catch (UnsupportedEncodingException e) {
                TXUrl = url;
            }
        } else {
            TXUrl = url;
        }
        // The image is passed by URL for the server to fetch, unlike the Weibo app path, which
        // sends a downloaded bitmap.
        api.addPicUrl(activity.getApplicationContext(),  summary + TXUrl, "json",
                0.0, 0.0, mImageUrl, 0, 0, mCallBack, null,
                4);

    }

    private void auth(long appid, String appSecret) {
        // The application context is kept for saving tokens inside the callback, where it outlives
        // the activity.
        final Context context = activity.getApplicationContext();
        AuthHelper.register(activity, appid, appSecret, new OnAuthListener() {

            @Override
            public void onWeiBoNotInstalled() {
                // Without a usable client app, the helper is unregistered and the Authorize
                // activity is opened instead of SSO.
                AuthHelper.unregister(activity);
                Intent i = new Intent(activity, Authorize.class);
                activity.startActivity(i);
            }

            @Override
            public void onWeiboVersionMisMatch() {
                AuthHelper.unregister(activity);
                Intent i = new Intent(activity, Authorize.class);
                activity.startActivity(i);
            }

            @Override
            public void onAuthFail(int result, String err) {
                Toast.makeText(
                        activity,
                        activity.getResources().getString(
                                R.string.weibosdk_demo_toast_auth_failed),
                        Toast.LENGTH_SHORT).show();
                // Failure only shows a toast and unregisters; no share event is logged.
                AuthHelper.unregister(activity);
            }

            @Override
            public void onAuthPassed(String name, WeiboToken token) {
                // All tokens are saved under fixed keys; shareToTX and doSendToTengxu read
                // ACCESS_TOKEN later.
                Util.saveSharePersistent(context, "ACCESS_TOKEN",
                        token.accessToken);
                Util.saveSharePersistent(context, "EXPIRES_IN",
                        String.valueOf(token.expiresIn));
                Util.saveSharePersistent(context, "OPEN_ID", token.openID);
                Util.saveSharePersistent(context, "REFRESH_TOKEN", "");
                Util.saveSharePersistent(context, "CLIENT_ID", Util.getConfig()
                        .getProperty("APP_KEY"));
                Util.saveSharePersistent(context, "AUTHORIZETIME",
                        String.valueOf(System.currentTimeMillis() / 1000L));
                AuthHelper.unregister(activity);
                // Sharing continues right after a successful authorization, with no new call from
                // the caller.
                doSendToTengxu();
            }
        });
        // The listener must be registered before auth starts, since results come back through it.
        AuthHelper.auth(activity, "");
    }

    /**
     * Must be called before a share so the custom events carry a type rather than null.
     */
    public void setEventType(String type) {
        this.eventType = type;
    }

    /**
     * Sets the channel recorded with each custom share event.
     */
    public void setChannel(String channel) {
        this.eventChannel = channel;
    }
}
