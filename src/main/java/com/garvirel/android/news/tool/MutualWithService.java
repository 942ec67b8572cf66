/*
 * Sends form-encoded POST requests on a new worker thread and builds the parameters from an
 * integer request type. Each HTTP 200 body goes to the screen tied to that type, mostly through
 * static getAct() accessors and sometimes through the passed callback. When there is no network or
 * a request fails, a Handler shows a toast and calls setTimeOutUIVisible on the callback. Two
 * private helpers parse particular replies and update channel order or the favourite retry tables
 * through DBManager. A separate static method uploads an avatar as multipart data and reports
 * whether it worked.
 */
package com.garvirel.android.news.tool;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;

import com.garvirel.android.news.R;
import com.garvirel.android.news.activity.ArticleCommentActivity;
import com.garvirel.android.news.activity.ArticleDetailActivity;
import com.garvirel.android.news.activity.ChangePassWordActivity;
import com.garvirel.android.news.activity.CitySelectActivity;
import com.garvirel.android.news.activity.CommentCollectActivity;
import com.garvirel.android.news.activity.ForgetPasswordActivity;
import com.garvirel.android.news.activity.LabelArticleActivity;
import com.garvirel.android.news.activity.MyCommentsActivity;
import com.garvirel.android.news.activity.MyFavorActivity;
import com.garvirel.android.news.activity.PersonalActivity;
import com.garvirel.android.news.activity.SettingPersonalInfoActivity;
import com.garvirel.android.news.activity.WeeklyReadActivity;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.fragment.CommentCollectFragment;
import com.garvirel.android.news.fragment.NewsFragment;
import com.garvirel.android.news.fragment.SwitchChanelFragment;
import com.garvirel.android.news.service.CallBackInterface;

import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each dataPost call overwrites the instance state (context, callback, last reply body), so the
 * Handler always works with the values stored by the latest call.
 */
@SuppressLint("NewApi")
@TargetApi(Build.VERSION_CODES.GINGERBREAD)
/**
 * 该类用于与服务器进行Post和上传图片等交互操作
 */
public class MutualWithService {

    /**
     * Callback from the most recent dataPost call. The Handler, the failure path, and the type 6
     * tag 11 and type 19 branches all read it; the latter two pick their target by its runtime
     * class.
     */
    private CallBackInterface mc;

    /**
     * Used only by the Handler, to load string resources and show toasts.
     */
    private Context mContext;
    /**
     * Static, so every instance and every thread shares it. uploadFile writes it on both the
     * success and failure paths before returning it.
     */
    private static boolean isUploadSuccess;

    /**
     * The meaning of user, name, passWord, email and code depends on type. For example, type 3
     * sends user as the old password, name as the new one and passWord as the token. The method
     * returns at once, and any result arrives later through a screen callback or the Handler.
     */
    public void dataPost(final Context context, final String user, final String name, final String passWord,
                         final String email, final String code, final String mAppInfo, final int type,
                         final String url, final CookieStore cookieStore,
                         final CallBackInterface mc) {
        // Both fields are set on the calling thread before the worker starts, so the Handler can
        // read them for any message the worker posts.
        mContext = context;
        this.mc = mc;
        new Thread(new Runnable() {
            @Override
            public void run() {
                // A Looper is prepared on this worker thread for code run here that needs one.
                // mHandler belongs to the thread that created this instance and handles its
                // messages there.
                Looper.prepare();
                // When offline, no request is built. Only the "nointernet" message is posted, and
                // the Handler turns it into a toast plus the timeout UI.
                if (!NetworkUtil.getInstance().isNetworkConnected(context)) {
                    Message ms = Message.obtain();
                    ms.obj = "nointernet";
                    mHandler.sendMessage(ms);

                } else {
                    // 创建HttpPost对象
                    HttpPost httpRequest = new HttpPost(url);
                    // 设置请求头User-Agent
                    httpRequest.setHeader("User-agent", mAppInfo);

                    // 设置请求参数
                    List<NameValuePair> params = new ArrayList<NameValuePair>();

                    // Picks the form fields for the request type. A type with no case here, such
                    // as 24, is still posted, but with an empty form body.
                    switch (type) {
                        case 0:
                            params.add(new BasicNameValuePair("username", user));
                            params.add(new BasicNameValuePair("password", passWord));
                            params.add(new BasicNameValuePair("apptype", "news"));
                            break;
                        case 1:
                            params.add(new BasicNameValuePair("username", user));
                            params.add(new BasicNameValuePair("realname", name));
                            params.add(new BasicNameValuePair("apptype", "news"));
                            params.add(new BasicNameValuePair("password", passWord));
                            params.add(new BasicNameValuePair("email", email));
                            params.add(new BasicNameValuePair("code", code));
                            break;
                        case 2:
                            params.add(new BasicNameValuePair("username", user));
                            params.add(new BasicNameValuePair("code", code));
                            break;
                        case 3:
                            params.add(new BasicNameValuePair("oldpassword", user));
                            params.add(new BasicNameValuePair("newpassword", name));
                            params.add(new BasicNameValuePair("access_token", passWord));
                            break;
                        case 4:
                        // Type 23 sends only the token, like type 4, but its reply goes to
                        // analysisPersonalInfoResultJson instead of a screen.
                        case 23:
                            params.add(new BasicNameValuePair("access_token", user));
                            break;
                        case 5:
                            // passWord 表示要修改的个人信息字段
                            JSONObject jsonObject = new JSONObject();
                            try {
                                // passWord must be a decimal integer string here, because parseInt
                                // throws NumberFormatException otherwise, and only JSONException
                                // is caught. An unknown code leaves the object empty, so field is
                                // sent as "{}".
                                switch (Integer.parseInt(passWord)) {
                                    case 3:
                                        jsonObject.put("nickname", name);
                                        break;
                                    case 9:
                                        jsonObject.put("honor", name);
                                        break;
                                    case 5:
                                        jsonObject.put("website", name);
                                        break;
                                    case 10:
                                        jsonObject.put("sign", name);
                                        break;
                                    case 4:
                                        jsonObject.put("email", name);
                                        break;
                                    case 0:
                                        jsonObject.put("avatar", name);
                                        break;
                                    case 7:
                                        jsonObject.put("city", name);
                                        break;
                                    default:
                                        break;
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            // The single edited field is sent as JSON text. For example, passWord
                            // "3" and name "Tom" give field={"nickname":"Tom"}.
                            params.add(new BasicNameValuePair("access_token", user));
                            params.add(new BasicNameValuePair("field", jsonObject.toString()));
                            Log.e("MutualWithService", "params  " + params.size());
                            break;
                        case 6:
                            params.add(new BasicNameValuePair("username", user));
                            params.add(new BasicNameValuePair("login_token", name));
                            break;
                        // These four types share one layout: article id, content text and token.
                        // Only types 10 and 12 have a reply branch below.
                        case 7:
                        case 10:
                        case 11:
                        case 12:
                            params.add(new BasicNameValuePair("article_id", user));
                            params.add(new BasicNameValuePair("content", name));
                            params.add(new BasicNameValuePair("access_token", passWord));
                            break;
                        case 8:
                            params.add(new BasicNameValuePair("id", user));
                            break;
                        case 9:
                        case 13:
                        case 15:
                        case 18:
                            // Types 9, 13, 15 and 18 send an id and a token. None of them has a
                            // reply branch below, so their response bodies are read and logged
                            // only.
                            params.add(new BasicNameValuePair("id", user));
                            params.add(new BasicNameValuePair("access_token", name));
                            break;
                        case 14:
                        case 16:
                        case 19:
                        case 20:
                        case 21:
                            params.add(new BasicNameValuePair("id", user));
                            params.add(new BasicNameValuePair("access_token", name));
                            // The sort value is taken from passWord. Types 14, 19, 20 and 21 each
                            // have their own reply branch further down.
                            params.add(new BasicNameValuePair("sort", passWord));
                            break;
                        case 17:
                            // Type 17 passes the comment id in user. The same value is handed back
                            // to MyCommentsActivity with the reply, so the screen knows which
                            // comment the result is for.
                            params.add(new BasicNameValuePair("comment_id", user));
                            params.add(new BasicNameValuePair("access_token", name));
                            break;
                        case 22:
                            JSONObject fieldJson = new JSONObject();
                            try {
                                // Type 22 sends the new channel order, taken from name, as the
                                // only key of the field JSON. The reply goes to
                                // SwitchChanelFragment.
                                fieldJson.put("category_sort", name);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            params.add(new BasicNameValuePair("access_token", user));
                            params.add(new BasicNameValuePair("field", fieldJson.toString()));
                            break;
                        default:
                            break;
                    }

                    try {
                        // The form is encoded as UTF-8. An encoding failure here lands in the
                        // general catch below and is reported as a bad network.
                        httpRequest.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
                        Log.e("MutualWithService", "params  " + params.size());
                        DefaultHttpClient client = new DefaultHttpClient();
                        // Both the connect and the read timeout are 15000 ms. A timeout surfaces
                        // as an exception and takes the "internetIsBad" path.
                        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
                        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 15000);
                        Log.e("MutualWithService", "httpRequest  " + httpRequest);
                        // Only types 1 and 2 use the caller's cookie store, so these two requests
                        // carry those cookies. Every other type starts with the new client's own
                        // empty store.
                        switch (type) {
                            case 1:
                            case 2:
                                if (cookieStore != null) {
                                    client.setCookieStore(cookieStore);
                                    Log.e("MutualWithService", "cookieStore set");
                                }
                                break;
                        }

                        // 执行该post请求
                        HttpResponse httpResponse = client.execute(httpRequest);
                        // execute has already blocked the worker thread until the response or a
                        // timeout. This log line runs for every status code.
                        Log.e("MutualWithService", "httpResponse  "
                                + httpResponse.getStatusLine().getStatusCode());
                        // 处理返回结果
                        if (httpResponse.getStatusLine().getStatusCode() == 200) {
                            // 返回结果通过对应界面的setResult等方法通知调用方
                            mBackResult = EntityUtils.toString(httpResponse.getEntity());
                            Log.e("MutualWithService", "mBackResult  " + mBackResult);
                            // Every callback below runs on this worker thread, not on the main
                            // thread. Types 0, 1, 8, 9, 11, 13, 15, 16 and 18 have no branch, so
                            // their body is only logged.
                            switch (type) {
                                case 2:
                                    ForgetPasswordActivity forgetPasswordActivity = ForgetPasswordActivity.getAct();
                                    if (forgetPasswordActivity != null) {
                                        forgetPasswordActivity.setResult(mBackResult);
                                    }
                                    break;
                                case 3:
                                    ChangePassWordActivity changePassWordActivity = ChangePassWordActivity
                                            .getAct();
                                    if (changePassWordActivity != null) {
                                        changePassWordActivity.setResult(mBackResult);
                                    }
                                    break;
                                case 4:
                                    PersonalActivity personalActivity = PersonalActivity.getAct();
                                    if (personalActivity != null) {
                                        personalActivity.setResult(mBackResult);
                                    }
                                    break;

                                case 5:
                                    // Code 7 is the same code that put "city" into the field JSON
                                    // above, so city changes report to CitySelectActivity and
                                    // every other field reports to the settings screen.
                                    if (Integer.parseInt(passWord) == 7) {
                                        CitySelectActivity citySelectActivity = CitySelectActivity.getAct();
                                        if (citySelectActivity != null) {
                                            citySelectActivity.setResult(mBackResult);
                                        }
                                    } else {
                                        SettingPersonalInfoActivity settingPersonalInfoActivity = SettingPersonalInfoActivity
                                                .getAct();
                                        if (settingPersonalInfoActivity != null) {
                                            settingPersonalInfoActivity.setResult(mBackResult);
                                        }
                                    }
                                    break;

                                case 6:
                                    // email 表示发起登录校验的界面
                                    switch (Integer.parseInt(email)) {

                                        case 0:
                                        case 1:
                                            CommentCollectActivity commentAct = CommentCollectActivity.getAct();
                                            if (commentAct != null) {
                                                int tag = Integer.valueOf(email);// 使用email的值作为评论/文章收藏的标识位
                                                // A tag of 0 or 1 selects which of the two fragments
                                                // receives the login result.
                                                CommentCollectFragment fragment = commentAct.getFragment(tag);
                                                fragment.setVerifyLoginResult(mBackResult, passWord, code);
                                            }
                                            break;

                                        case 2:
                                            Log.e("MutualWithService", "登录过期重新登录 ");
                                            ArticleDetailActivity articleDetailAct = ArticleDetailActivity.getAct();
                                            if (articleDetailAct != null) {
                                                articleDetailAct.setVerifyLoginResult(mBackResult, passWord, code);
                                            }
                                            break;

                                        case 4:
                                            ArticleCommentActivity articleCommentActivity = ArticleCommentActivity
                                                    .getAct();
                                            if (articleCommentActivity != null) {
                                                // With tag 4, ArticleCommentActivity is called
                                                // twice: first with code and false here, then with
                                                // null and true in the case 5 block.
                                                articleCommentActivity.setVerifyLoginResult(mBackResult, passWord,
                                                        code, false);
                                            }
                                            // 继续执行下面的回复处理
                                        case 5:
                                            ArticleCommentActivity commentreplyAct = ArticleCommentActivity.getAct();
                                            if (commentreplyAct != null) {
                                                commentreplyAct.setVerifyLoginResult(mBackResult, passWord, null,
                                                        true);
                                            }
                                            break;

                                        case 7:
                                            PersonalActivity personalAct = PersonalActivity.getAct();
                                            if (personalAct != null) {
                                                personalAct.setVerifyLoginResult(mBackResult);
                                            }
                                            break;

                                        case 8:
                                            CitySelectActivity citySelectActivity = CitySelectActivity.getAct();
                                            if (citySelectActivity != null) {
                                                citySelectActivity.setVerifyLoginResult(mBackResult);
                                            }
                                            break;

                                        case 9:// 个人信息预操作
                                            SettingPersonalInfoActivity settingPersonalInfoActivity = SettingPersonalInfoActivity
                                                    .getAct();
                                            if (settingPersonalInfoActivity != null) {
                                                settingPersonalInfoActivity.setVerifyLoginResult(mBackResult);
                                            }
                                            break;

                                        case 10:
                                        case 14:// CommentCollectAdapter sends its tag, 14 in my comments
                                            // Tags 10 and 14 both go to the same screen, with the
                                            // same arguments.
                                            MyCommentsActivity myCommentsActivity2 = MyCommentsActivity.getAct();
                                            if (myCommentsActivity2 != null) {
                                                myCommentsActivity2.setVerifyLoginResult(mBackResult, passWord, code);
                                            }
                                            break;

                                        case 11:
                                            // The target is chosen from the callback's runtime
                                            // class. If mc is none of these three types, or is
                                            // null, the result is dropped.
                                            if (mc instanceof NewsFragment) {
                                                NewsFragment newsFragment = (NewsFragment) mc;
                                                if (newsFragment != null) {
                                                    newsFragment.setVerifyLoginResult(mBackResult, passWord);
                                                }
                                            } else if (mc instanceof LabelArticleActivity) {
                                                LabelArticleActivity labAct = (LabelArticleActivity) mc;
                                                labAct.setVerifyLoginResult(mBackResult, passWord);
                                            } else if (mc instanceof WeeklyReadActivity) {
                                                WeeklyReadActivity weeklyAct = (WeeklyReadActivity) mc;
                                                weeklyAct.setVerifyLoginResult(mBackResult, passWord);
                                            }
                                            break;

                                        case 12:
                                            SwitchChanelFragment switchChanelFragment = SwitchChanelFragment.getAct();
                                            if (switchChanelFragment != null) {
                                                switchChanelFragment.setVerifyLoginResult(mBackResult);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                    break;

                                case 7:
                                    // Same tag rule as type 6: only 0 and 1 reach a fragment, and
                                    // every other value ignores the reply.
                                    int tag = Integer.valueOf(email);// 使用email的值作为评论/文章收藏的标识位
                                    switch (tag) {
                                        case 0:
                                        case 1:
                                            CommentCollectActivity act = CommentCollectActivity.getAct();
                                            if (act != null) {
                                                CommentCollectFragment fragment = act.getFragment(tag);
                                                fragment.setResult(mBackResult);
                                            }
                                            break;

                                        default:
                                            break;
                                    }
                                    break;

                                case 10:
                                    ArticleDetailActivity articleDetailActivity = ArticleDetailActivity.getAct();
                                    if (articleDetailActivity != null) {
                                        articleDetailActivity.setResult(mBackResult);
                                    }
                                    break;

                                case 12:
                                    ArticleCommentActivity articleCommentActivity = ArticleCommentActivity.getAct();
                                    if (articleCommentActivity != null) {
                                        articleCommentActivity.setResult(mBackResult);
                                    }
                                    break;

                                case 14:
                                    ArticleDetailActivity articleDetailAct2 = ArticleDetailActivity.getAct();
                                    if (articleDetailAct2 != null) {
                                        articleDetailAct2.setFavorServiceResult(mBackResult);
                                    }
                                    break;

                                case 17:
                                    MyCommentsActivity myCommentsActivity = MyCommentsActivity.getAct();
                                    if (myCommentsActivity != null) {
                                        myCommentsActivity.setResult(mBackResult, user);
                                    }
                                    break;

                                case 19:
                                    if (mc instanceof NewsFragment) {
                                        NewsFragment newsFragment = (NewsFragment) mc;
                                        if (newsFragment != null) {
                                            // user carries the article id that was sent. code is
                                            // not sent to the server at all; it is only passed
                                            // back so the caller can tell what the request was
                                            // for.
                                            newsFragment.setFavorServiceResult(mBackResult, user, code);
                                        }
                                    } else if (mc instanceof LabelArticleActivity) {
                                        LabelArticleActivity labAct = (LabelArticleActivity) mc;
                                        labAct.setFavorServiceResult(mBackResult, user, code);
                                    } else if (mc instanceof WeeklyReadActivity) {
                                        WeeklyReadActivity weeklyAct = (WeeklyReadActivity) mc;
                                        weeklyAct.setFavorServiceResult(mBackResult, user, code);
                                    }
                                    break;

                                case 20:
                                    MyFavorActivity myFavorActivity = MyFavorActivity.getAct();
                                    if (myFavorActivity != null) {
                                        // user is the id that was sent, handed back to
                                        // MyFavorActivity with the reply body.
                                        myFavorActivity.setFavorServiceResult(mBackResult, user);
                                    }
                                    break;

                                case 21:
                                    // For type 21, code is the add-or-cancel flag and user holds
                                    // the ids that were sent. Both are forwarded so the reply can
                                    // be matched to local rows.
                                    analysisFavorResultJson(context, mBackResult, code, user);
                                    break;

                                case 22:
                                    SwitchChanelFragment switchChanelFragment = SwitchChanelFragment.getAct();
                                    if (switchChanelFragment != null) {
                                        switchChanelFragment.setResult(mBackResult);
                                    }
                                    break;

                                case 23:
                                    analysisPersonalInfoResultJson(context, mBackResult);
                                    break;

                                default:
                                    break;
                            }

                        }
                    } catch (Exception e) {
                        // An exception whose text names CalledFromWrongThreadException is only
                        // logged. No toast, no message and no timeout UI follow for it.
                        if (e.toString().contains("CalledFromWrongThreadException")) {
                            Log.e("MutualWithService", "进入ex " + e.toString());
                        } else {
                            Log.e("MutualWithService", "e  " + e.toString());
                            // For a failed request, setTimeOutUIVisible runs here on the worker
                            // thread, and then again when the Handler processes the
                            // "internetIsBad" message.
                            if (mc != null) {
                                mc.setTimeOutUIVisible();
                            }
                            Message ms = Message.obtain();
                            ms.obj = "internetIsBad";
                            MutualWithService.this.mHandler.sendMessage(ms);
                        }
                        e.printStackTrace();
                    }

                }
            }
        }).start();
    }

    /**
     * 个人信息获取作出的特殊处理,保存栏目顺序
     */
    private void analysisPersonalInfoResultJson(Context context, String json) {
        try {
            // A reply counts as successful when the "error" key is missing or null. A body that is
            // not JSON, or a success reply without category_sort, throws JSONException and changes
            // nothing.
            JSONObject result = new JSONObject(json);
            boolean mIsResultSuccess = result.isNull("error");
            if (mIsResultSuccess) {
                String category_sort = result.getString("category_sort");
                Log.e("", "category_sort  " + category_sort);
                if (!TextUtils.isEmpty(category_sort)) {
                    // Each id gets a two-digit position that starts at "02". For example, "a,b,c"
                    // passes ("02", "a"), ("03", "b"), ("04", "c"), and the ninth id gets "10".
                    // Duplicate ids are passed as often as they appear.
                    String[] idsSplit = category_sort.split(",");
                    for (int i = 0; i < idsSplit.length; i++) {
                        int j = i + 2;
                        if (j < 10) {
                            DBManager.getInstance().updateChannelSort(context, "0" + j, idsSplit[i]);
                        } else {
                            DBManager.getInstance().updateChannelSort(context, "" + j, idsSplit[i]);
                        }
                    }

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 解析本地收藏同步到服务器后的添加和取消结果,成功的条目从本地失败表中删除
     * 
     * @param tag
     *            0是取消,其他为收藏
     */
    private void analysisFavorResultJson(final Context context, String json, String tag, String ids) {
        // The server answers with an array of arrays, or with a flat array when one id was sent.
        try {
            // The whole body must be a JSON array; anything else ends in the catch without
            // touching the database.
            JSONArray array = new JSONArray(json);
            for (int j = 0; j < array.length(); j++) {
                // optJSONArray returns null when the element is not an array. In that case the
                // outer array itself is used as the result list.
                JSONArray results = array.optJSONArray(j);
                if (results == null) {// 只重发一条时，返回的是不嵌套的单条结果
                    results = array;
                }
                for (int i = 0; i < results.length(); i++) {
                    JSONObject jsonObject = results.getJSONObject(i);
                    // A result without an "id" falls back to the ids argument, which covers the
                    // case where only a single id was sent.
                    String id = jsonObject.optString("id", ids);
                    String errorno = jsonObject.optString("errorno");
                    String success = jsonObject.optString("success");
                    // An empty tag deletes nothing. A non-numeric tag throws
                    // NumberFormatException, which the JSONException catch does not handle.
                    if (!TextUtils.isEmpty(tag)) {
                        if (Integer.parseInt(tag) == 0) {
                            // For a cancellation, error code 10502 is handled the same way as a
                            // success: the id is removed from the cancel-failure table.
                            if ((errorno != null && errorno.equals("10502")) || success.equals("success")) {
                                DBManager.getInstance().deleFromCancelFavorFailFroum(context, id);
                            }
                        } else {
                            // For an add, error code 10501 is handled the same way as a success,
                            // and the id is removed from the add-failure table.
                            if ((errorno != null && errorno.equals("10501")) || success.equals("success")) {
                                DBManager.getInstance().deleFromFavorFailFroum(context, id);
                            }
                        }
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 上传头像文件
     */

    public static boolean uploadFile(final Context context, final String fileName, final String mAppInfo, String mUrl,
            final String filePath) {
        String end = "\r\n";
        String twoHyphens = "--";
        try {
            String boundary = "*****";
            // The token is read from SharePrefUtil and sent as an access_token query parameter,
            // not as a form field.
            String mToken = SharePrefUtil.getInstance(context).getToken();
            URL url = new URL(mUrl + "?access_token=" + mToken);
            // Everything below runs synchronously on the calling thread, including the network
            // I/O. The method returns only after the reply has been read, or after a failure.
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            // Allow Inputs & Outputs
            con.setDoOutput(true);
            con.setDoInput(true);
            con.setUseCaches(false);
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");// 设置编码
            con.setRequestProperty("User-agent", mAppInfo);
            // The same boundary string has to separate the parts in the body written below. Each
            // delimiter line is "--" plus the boundary, and the final one also ends with "--".
            con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // This thread policy logs disk reads, disk writes and network access on the calling
            // thread. It stays in force for that thread after the method returns.
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                    .detectDiskReads()
                    .detectDiskWrites()
                    .detectNetwork()
                    .penaltyLog().build();
            StrictMode.setThreadPolicy(policy);

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(twoHyphens + boundary + end);
            // The body holds one part, named "avatar", with the file name fileName + ".jpg".
            ds.writeBytes("Content-Disposition: form-data; name=\"avatar\";filename=\"" + fileName + ".jpg\"" + end);
            ds.writeBytes("Content-Type: image/jpg;boundary=" + boundary + end);
            ds.writeBytes(end);
            // If the file is missing, FileInputStream throws. The catch then shows the failure
            // toast and returns false.
            FileInputStream fStream = new FileInputStream(filePath);
            int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            int length = -1;
            // read file and write it into form...
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            // The closing delimiter marks the end of the multipart body, and closing the stream
            // finishes the request.
            ds.writeBytes(twoHyphens + boundary + twoHyphens + end);
            fStream.close();
            ds.close();
            // For an HTTP error status, HttpURLConnection throws from getInputStream, so a server
            // rejection also ends in the failure branch.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer reply = new StringBuffer();
            // The reply is read byte by byte, and each byte is cast to a char, so only single-byte
            // characters come out intact. The text is used only for logging.
            while ((ch = is.read()) != -1) {
                reply.append((char) ch);
            }
            ToastUtils.showToast(context, "头像修改成功");
            Log.e("头像修改成功", "e   " + reply.toString().trim());
            isUploadSuccess = true;
        } catch (Exception e) {
            isUploadSuccess = false;
            ToastUtils.showToast(context, "头像上传失败");
            Log.e("头像上传失败", "e  " + e);
        }
        return isUploadSuccess;
    }

    /**
     * 处理无网络和网络不佳提示的Handler
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.e("MutualWithService", "mContext" + mContext);
            // msg.obj is expected to be one of the two key strings, and any other key is ignored.
            // Both keys show a toast and then call setTimeOutUIVisible on the stored callback, if
            // there is one.
            String key = (String) msg.obj;
            if (key.equals("nointernet")) {
                ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.no_internet));
                if (mc != null) {
                    mc.setTimeOutUIVisible();
                }
            } else if (key.equals("internetIsBad")) {
                ToastUtils.showToast(mContext, mContext.getResources().getString(R.string.internet_is_bad));
                Log.e("MutualWithService", " e  " + mContext.getResources().getString(R.string.internet_is_bad));
                if (mc != null) {
                    mc.setTimeOutUIVisible();
                }
            }
        }
    };
    /**
     * Holds the last HTTP 200 body, written by the worker thread. Concurrent calls on one instance
     * overwrite each other's value.
     */
    private String mBackResult;
}
