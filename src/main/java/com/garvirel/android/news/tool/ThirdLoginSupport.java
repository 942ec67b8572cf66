/*
 * Handles sign-in and sign-out with QQ, WeChat and Sina Weibo, and turns each provider's answer
 * into a bean that it hands to a ThirdLoginCallback. QQ and WeChat go through the Umeng
 * controller's doOauthVerify and deleteOauth. Sina goes through the caller's SsoHandler and
 * LogoutAPI, and its token is saved through AccessTokenKeeper. Every public entry first stores its
 * callback in one shared field and then starts an asynchronous request, so a second call made
 * before the first answers redirects where the first result goes. Where no callback is set, each
 * handler only hides the DialogUtils dialog.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.QQInfoBean;
import com.garvirel.android.news.bean.SinaInfoBean;
import com.garvirel.android.news.bean.WXInfoBean;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.LogoutAPI;
import com.sina.weibo.sdk.openapi.models.User;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ThirdLoginSupport {

    /**
     * The Sina token. It is set when Sina authorization completes, or read back from
     * AccessTokenKeeper before logout; fillSinaInfo and mListener read it, so it must be set
     * before they run.
     */
    private Oauth2AccessToken mAccessToken;
    private Context mContext;
    private UMSocialService mController;
    /**
     * Shared by all flows and replaced by each public entry; every asynchronous handler reports to
     * whatever callback is stored when it fires.
     */
    private ThirdLoginCallback callBack;
    /**
     * openid, qqToken and refresh_token are filled in doOauth only when the response carries the
     * key, so a response without it keeps and resends the value from an earlier authorization on
     * this instance.
     */
    protected String openid;
    protected String qqToken;
    protected String refresh_token;
    protected String thirdToken;
    /**
     * Keeps the WeChat unionid between authorizations, because a response may omit it.
     */
    private SharePrefUtil mSharePrefUtil;

    public ThirdLoginSupport(UMSocialService mController, Context mContext) {
        this.mController = mController;
        this.mContext = mContext;
        mSharePrefUtil = SharePrefUtil.getInstance(mContext);
    }

    // QQ第三方登陆
    public void getQQInfo(ThirdLoginCallback callback) {
        this.callBack = callback;
        // The QQInfoBean result arrives later through the listener in doOauth, not through a
        // return value.
        doOauth(SHARE_MEDIA.QQ);
    }

    // 微信第三方登陆
    public void getWXInfo(ThirdLoginCallback callback) {
        this.callBack = callback;
        doOauth(SHARE_MEDIA.WEIXIN);
    }

    //新浪第三方登录
    public void getSinaInfo(SsoHandler mSsoHandler, ThirdLoginCallback callback) {
        this.callBack = callback;
        // The caller supplies the SsoHandler; AuthListener reports a SinaInfoBean or shows a
        // toast.
        mSsoHandler.authorize(new AuthListener());
    }

    // 取消QQ登录
    public void deleteQQInfo(ThirdLoginCallback callback) {
        this.callBack = callback;
        // deleteOauth reports success whatever status the controller returns.
        deleteOauth(SHARE_MEDIA.QQ);
    }

    // 取消微信登录
    public void deleteWXInfo(ThirdLoginCallback callback) {
        this.callBack = callback;
        deleteOauth(SHARE_MEDIA.WEIXIN);
    }

    // 取消新浪登录
    public void deleteSinaInfo(ThirdLoginCallback callback) {
        this.callBack = callback;
        // The token is read back from storage because mAccessToken may still be null on this
        // instance. Without a valid session there is nothing to log out, so success is reported at
        // once.
        mAccessToken = AccessTokenKeeper.readAccessToken(mContext);
        if (mAccessToken != null && mAccessToken.isSessionValid()) {
            LogoutAPI mLogoutAPI = new LogoutAPI(mAccessToken);
            mLogoutAPI.logout(logoutListener);
        } else {
            if (callBack != null) {
                callBack.deleteResult(true);
            } else {
                DialogUtils.hideDialog();
            }
        }
    }

    /*
     * 新浪授权回调
     */
    class AuthListener implements WeiboAuthListener {

        @Override
        public void onComplete(Bundle values) {
            // On success the bundle carries the token; a bundle that fails isSessionValid takes
            // the error branch below.
            mAccessToken = Oauth2AccessToken.parseAccessToken(values);
            if (mAccessToken.isSessionValid()) {
                // 保存 Token 到 SharedPreferences
                AccessTokenKeeper.writeAccessToken(mContext, mAccessToken);
                // fillSinaInfo reads mAccessToken, which was parsed just above, so this order must
                // be kept.
                SinaInfoBean data = fillSinaInfo();
                if (callBack != null) {
                    callBack.DataComplete(data);
                } else {
                    DialogUtils.hideDialog();
                }
            } else {
                // On failure only a toast is shown and the callback is not called, so the caller
                // gets no result.
                DialogUtils.hideDialog();
                // 以下几种情况，您会收到 Code：
                // 1. 当您未在平台上注册的应用程序的包名与签名时；
                // 2. 当您注册的应用程序包名与签名不正确时；
                // 3. 当您在平台上注册的包名和签名与您当前测试的应用的包名和签名不匹配时。
                String code = values.getString("code");
                // The code from the bundle is appended only when it is non-empty.
                String message = mContext.getString(R.string.weibosdk_demo_toast_auth_failed);
                if (!TextUtils.isEmpty(code)) {
                    message = message + "\nObtained the code: " + code;
                }
                Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void onCancel() {
            // A cancel hides the dialog and does not call the callback.
            DialogUtils.hideDialog();
            Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onWeiboException(WeiboException e) {
            DialogUtils.hideDialog();
            Toast.makeText(mContext,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Parses the JSON that the logout call returns. Only a result value of "true", in any letter
     * case, clears the saved token and reports success. An empty body or a JSONException,
     * including a missing result key, reports failure.
     */
    private RequestListener logoutListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                String result = "";
                try {
                    JSONObject obj = new JSONObject(response);
                    result = obj.getString("result");
                    if ("true".equalsIgnoreCase(result)) {
                        // The token is cleared before success is reported, so a sign-in that
                        // follows starts without the old token.
                        AccessTokenKeeper.clear(mContext);
                        if (callBack != null) {
                            callBack.deleteResult(true);
                        } else {
                            DialogUtils.hideDialog();
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callBack != null) {
                        callBack.deleteResult(false);
                    } else {
                        DialogUtils.hideDialog();
                    }
                }

            } else {
                if (callBack != null) {
                    callBack.deleteResult(false);
                } else {
                    DialogUtils.hideDialog();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            // A network or API error reports failure after showing its message.
            Toast.makeText(mContext, "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
            if (callBack != null) {
                callBack.deleteResult(false);
            } else {
                DialogUtils.hideDialog();
            }
        }
    };

    /**
     * Runs Umeng authorization for QQ or WeChat. On completion, a WeChat platform builds a
     * WXInfoBean and any other platform builds a QQInfoBean, both filled from the returned bundle.
     */
    private void doOauth(SHARE_MEDIA mPlatform) {
        mController.doOauthVerify(mContext, mPlatform,
                new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onError(SocializeException e,
                                        SHARE_MEDIA platform) {
                        Toast.makeText(mContext, "授权错误", Toast.LENGTH_SHORT).show();
                        DialogUtils.hideDialog();
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        if (value.get("openid") != null) {
                            openid = value.get("openid").toString();
                        }
                        // The enum names are compared, so only WEIXIN takes this branch; QZone or
                        // any other platform would fall to the QQ branch.
                        if (platform.name().equals(SHARE_MEDIA.WEIXIN.name())) {
                            if (value.get("refresh_token") != null) {
                                refresh_token = value.get("refresh_token").toString();
                            }
                            String unionid = "";
                            // A unionid in the response is saved for later; without one, the last
                            // saved value is sent instead.
                            if (value.get("unionid") != null) {
                                unionid = value.get("unionid").toString();
                                mSharePrefUtil.setWXUnionid(unionid);
                            } else {
                                unionid = mSharePrefUtil.getWXUnionid();
                            }
                            WXInfoBean data = new WXInfoBean();
                            data.setOpenid(openid);
                            data.setUnionid(unionid);
                            // The WeChat token field carries the refresh token, not an access
                            // token.
                            data.setWeixin_token(refresh_token);
                            if (callBack != null) {
                                callBack.DataComplete(data);
                            } else {
                                DialogUtils.hideDialog();
                            }
                        } else {
                            // QQ sends its access token, unlike WeChat above.
                            if (value.get("access_token") != null) {
                                qqToken = value.get("access_token").toString();
                            }

                            QQInfoBean data = new QQInfoBean();
                            data.setQq_token(qqToken);
                            data.setOpenid(openid);
                            if (callBack != null) {
                                callBack.DataComplete(data);
                            } else {
                                DialogUtils.hideDialog();
                            }
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        DialogUtils.hideDialog();
                        Toast.makeText(mContext, "授权取消", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    /**
     * Fetches profile data through getPlatformInfo. Only status 200 with a non-null map yields a
     * result; anything else is only logged. The QQ bean is built from stored fields, and only the
     * WeChat unionid is taken from the map.
     */
    private void getOauthInfo(final SHARE_MEDIA mPlatform) {
        mController.getPlatformInfo(mContext, mPlatform, new SocializeListeners.UMDataListener() {
            // A copy of the platform held for the anonymous listener to compare against.
            SHARE_MEDIA platform = mPlatform;

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                if (status == 200 && info != null) {
                    if (platform.name().equals(SHARE_MEDIA.QQ.name())) {
                        QQInfoBean data = new QQInfoBean();
                        data.setQq_token(qqToken);
                        data.setOpenid(openid);
                        if (callBack != null) {
                            callBack.DataComplete(data);
                        } else {
                            DialogUtils.hideDialog();
                        }
                    } else {
                        String unionid = "";
                        if (info.get("unionid") != null) {
                            unionid = info.get("unionid").toString();
                        }
                        WXInfoBean data = new WXInfoBean();
                        data.setOpenid(openid);
                        data.setUnionid(unionid);
                        data.setWeixin_token(refresh_token);
                        if (callBack != null) {
                            callBack.DataComplete(data);
                        } else {
                            DialogUtils.hideDialog();
                        }
                    }
                } else {
                    Log.e("TestData", "发生错误：" + status);
                }
            }
        });
    }

    /**
     * 新浪填充数据
     */
    private SinaInfoBean fillSinaInfo() {
        // Requires mAccessToken to be non-null; the bean carries the access token and uid.
        String weibo_Token = mAccessToken.getToken();
        String uid = mAccessToken.getUid();
        SinaInfoBean data = new SinaInfoBean();
        data.setUid(uid);
        data.setWeibo_token(weibo_Token);
        return data;
    }


    /**
     * On a non-empty response it reports the uid and the refresh token from mAccessToken, not the
     * parsed user's fields; an empty response produces no report at all.
     */
    private RequestListener mListener = new RequestListener() {

        @Override
        public void onComplete(String response) {
            if (!TextUtils.isEmpty(response)) {
                // 调用 User#parse 将JSON串解析成User对象
                User.parse(response);
                String uid = mAccessToken.getUid();
                String refreshToken = mAccessToken.getRefreshToken();
                SinaInfoBean data = new SinaInfoBean();
                data.setUid(uid);
                // Here the weibo_token field holds the refresh token, whereas fillSinaInfo puts
                // the access token in it.
                data.setWeibo_token(refreshToken);
                if (callBack != null) {
                    callBack.DataComplete(data);
                } else {
                    DialogUtils.hideDialog();
                }
            }
        }

        @Override
        public void onWeiboException(WeiboException e) {
            DialogUtils.hideDialog();
            Toast.makeText(mContext,
                    "Auth exception : " + e.getMessage(), Toast.LENGTH_LONG).show();
        }
    };

    private void deleteOauth(SHARE_MEDIA mPlatform) {
        // The status and entity are ignored, so completion always reports success.
        mController.deleteOauth(mContext, mPlatform, new SocializeListeners.SocializeClientListener() {

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, SocializeEntity entity) {
                if (callBack != null) {
                    callBack.deleteResult(true);
                } else {
                    DialogUtils.hideDialog();
                }
            }

        });
    }
}
