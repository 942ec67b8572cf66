/*
 * Edits one profile value: nickname, email, website, title or signature, chosen by the "listnum"
 * extra (3, 4, 5, 9, 10) and headed by the "settitle" extra. The field is prefilled from shared
 * preferences only when that value's flag is true. The starting text is kept so that unchanged
 * input can be rejected. Save checks the network and the input, shows a dialog, then posts either
 * a token refresh (if the stored token time has passed) or the update itself. Replies come in
 * through setVerifyLoginResult, setResult and setTimeOutUIVisible. Success stores the value,
 * returns result code 4 with backListNum and finishes; errors reach toasts through mHandler.
 */
package com.garvirel.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.service.SubscribedTask;
import com.garvirel.android.news.tool.AnalysisVerifyLoginJson;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明--个人中心设置个人信息
 */
public class SettingPersonalInfoActivity extends NewsCallbackActivity implements View.OnClickListener {

    private EditText mETContent;
    //修改的个人信息内容
    private String mContent;

    private String mToken;
    /**
     * Defaults to 0 when the extra is missing; 0 matches no prefill case and, on save, falls into
     * the branch that accepts any content.
     */
    private int mListNum;
    /**
     * Holds the trimmed starting text; isRightInputInfo compares the new input against it. As a
     * static field, it is replaced by each new instance's initUI.
     */
    private static String mSaveContent;
    private String mAppInfo;
    /**
     * Set in onCreate and returned by getAct; the handler and the preference calls use it as their
     * context.
     */
    private static SettingPersonalInfoActivity settingPersonalInfoActivity;
    private SkinSettingManager mSkinManager;//模式类型
    private int mSkinPref;//模式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkinManager = new SkinSettingManager(this);//模式类型
        mSkinPref = mSkinManager.getSkinType();//模式
        mSkinManager.setSkinType(mSkinPref,1);
        setContentView(R.layout.activity_setting_personal_info);
        PushAgent.getInstance(this).onAppStart();
        settingPersonalInfoActivity = this;
        // The app info string is sent with every post from this screen.
        mAppInfo = AppInfo.getInstance().AppInfoSearch(this);
        SharePrefUtil mSharePrefUtil = SharePrefUtil.getInstance(this);
        // The access token is read once here; setVerifyLoginResult rereads it after a refresh.
        mToken = mSharePrefUtil.getToken();
        initUI();
    }

    private void initUI() {
        ImageButton mImgBack = (ImageButton) findViewById(R.id.btn_setting_per_info_back);
        RelativeLayout mRelaBack = (RelativeLayout) findViewById(R.id.top_setting_per_info_layout);
        TextView mTitle = (TextView) findViewById(R.id.tv_setting_per_info_title);
        Button mBtnSave = (Button) findViewById(R.id.btn_setting_per_info_save);
        mETContent = (EditText) findViewById(R.id.et_content);

        Intent intent = getIntent();
        String title = intent.getStringExtra("settitle");
        mListNum = intent.getIntExtra("listnum", 0);

        mTitle.setText(title);

        // Each case shows the stored value only if its flag says it was set; otherwise the field
        // starts empty.
        switch (mListNum) {
            case 3://用戶昵称
                String mNickName = SharePrefUtil.getInstance(settingPersonalInfoActivity).getNickName();
                boolean isNickname = SharePrefUtil.getInstance(settingPersonalInfoActivity).getIsNickname();
                if (isNickname) {
                    mETContent.setText(mNickName);
                } else {
                    mETContent.setText("");
                }
                break;
            case 4://邮箱
                String email = SharePrefUtil.getInstance(settingPersonalInfoActivity).getEmail();
                boolean isEmail = SharePrefUtil.getInstance(settingPersonalInfoActivity).getIsEmail();
                if (isEmail) {
                    mETContent.setText(email);
                } else {
                    mETContent.setText("");
                }
                break;
            case 5://网址
                String website = SharePrefUtil.getInstance(settingPersonalInfoActivity).getWebsite();
                boolean isWebsite = SharePrefUtil.getInstance(settingPersonalInfoActivity).getIsWebsite();
                if (isWebsite) {
                    mETContent.setText(website);
                } else {
                    mETContent.setText("");
                }
                break;
            case 9://头衔
                String honor = SharePrefUtil.getInstance(settingPersonalInfoActivity).getHonor();
                boolean isHonor = SharePrefUtil.getInstance(settingPersonalInfoActivity).getIsHonor();
                if (isHonor) {
                    mETContent.setText(honor);
                } else {
                    mETContent.setText("");
                }
                break;
            case 10://签名
                String sign = SharePrefUtil.getInstance(settingPersonalInfoActivity).getSign();
                boolean isSign = SharePrefUtil.getInstance(settingPersonalInfoActivity).getIsSign();
                if (isSign) {
                    mETContent.setText(sign);
                } else {
                    mETContent.setText("");
                }
                break;
            default:
                break;
        }
        // Must run after the switch so that it captures the prefilled text; it is trimmed the same
        // way as the input in isRightInputInfo.
        mSaveContent = mETContent.getText().toString().trim();

        CharSequence text = mETContent.getText();
        // Moves the cursor to the end of the prefilled text so typing appends to it.
        if (text instanceof Spannable) {
            Spannable spanText = (Spannable) text;
            Selection.setSelection(spanText, text.length());
        }

        mImgBack.setOnClickListener(this);
        mRelaBack.setOnClickListener(this);
        mBtnSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_setting_per_info_layout://返回
            case R.id.btn_setting_per_info_back://返回
                finish();
                // Cancels any visible toast when leaving through either back control.
                ToastUtils.cancelToast();
                break;
            case R.id.btn_setting_per_info_save://保存
                //判断保存网络
                if (!NetworkUtil.getInstance().isNetworkConnected(settingPersonalInfoActivity)) {
                    ToastUtils.showToast(settingPersonalInfoActivity, getResources().getString(R.string.no_internet));
                } else {
                    if (isRightInputInfo()) {
                        DialogUtils.showNoTitleDialog(SettingPersonalInfoActivity.this, "正在保存…", false);
                        //token是否过期
                        long mTokenTime = SharePrefUtil.getInstance(SettingPersonalInfoActivity.this).getTokenTime();
                        // Both values are in seconds. For example, a stored time of 1000 with now
                        // at 1001 takes the refresh path, while equal values still send the update
                        // directly.
                        long mCurrentTimeSeconds = System.currentTimeMillis() / 1000;
                        if (mCurrentTimeSeconds > mTokenTime) {
                            String userName = SharePrefUtil.getInstance(SettingPersonalInfoActivity.this).getUserName();
                            String loginToken = SharePrefUtil.getInstance(SettingPersonalInfoActivity.this).getLoginToken();
                            MutualWithService mutServ = new MutualWithService();
                            // Sends user name and login token with type "9" and code 6 to refresh
                            // the token. The profile update is not sent here; setVerifyLoginResult
                            // sends it after the refresh reply, using mContent already captured by
                            // isRightInputInfo.
                            mutServ.dataPost(SettingPersonalInfoActivity.this, userName,
                                    loginToken, null, "9", null, mAppInfo, 6,
                                    "https://passport.newsapp.example/api2/accessToken", null, SettingPersonalInfoActivity.this);
                        } else {
                            MutualWithService mutServ = new MutualWithService();
                            // Sends the token, the new content and the list number as a string
                            // with code 5.
                            mutServ.dataPost(SettingPersonalInfoActivity.this, mToken, mContent, mListNum + "", null, null, mAppInfo, 5,
                                    "https://news.newsapp.example/api/updateUserInfo", null, SettingPersonalInfoActivity.this);
                        }
                    }
                }

                break;
            default:
                break;
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hides the saving dialog in case a reply never arrived.
        DialogUtils.hideDialog();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        ToastUtils.cancelToast();
    }

    /**
     * 判断保存的信息否有误
     *
     * @return
     */
    private boolean isRightInputInfo() {
        boolean isRight = false;
        if (!ClickTimeUtils.isFastDoubleClick()) {
            mContent = mETContent.getText().toString().trim();
            // Trimmed equality: a prefilled "Tom" saved as " Tom " counts as unchanged, and so
            // does an empty field left empty.
            if (mSaveContent.equals(mContent)) {
                ToastUtils.showToast(settingPersonalInfoActivity, "您尚未修改内容");

            } else {
                // For email, an empty value is allowed and clears the address; it sets the
                // subscribed preference to "0" right away, before any server reply. A non-empty
                // value must pass Utils.isEmail.
                if (mListNum == 4) {
                    if (TextUtils.isEmpty(mContent)) {
                        SharePrefUtil.getInstance(settingPersonalInfoActivity).setSubscribed("0");

                        isRight = true;
                    } else {
                        if (!TextUtils.isEmpty(mContent)) {
                            if (new Utils().isEmail(mContent)) {
                                isRight = true;
                            } else {
                                ToastUtils.showToast(SettingPersonalInfoActivity.this, "邮箱格式出错，请重新输入");
                            }
                        }
                    }
                } else if (mListNum == 9) {//头衔长度需小于15
                    // Only values whose Utils.length result is below 15 pass; 15 or more is
                    // rejected, and the toast adds the measured length.
                    int length = new Utils().length(mContent);
                    if (length < 15) {
                        isRight = true;
                    } else {
                        ToastUtils.showToast(SettingPersonalInfoActivity.this, "头衔长度不能大于5个汉字或15个字符" + length);
                    }
                } else {
                    // Nickname, website, signature and any other list number accept any changed
                    // content, including an empty string.
                    isRight = true;
                }
            }
        }
        return isRight;
    }

    /**
     * 返回当前实例
     *
     * @return
     */
    public static SettingPersonalInfoActivity getAct() {
        // Returns the most recently created instance, or null if none has been created.
        return settingPersonalInfoActivity;
    }

    /**
     * Hides the dialog before anything else; a null or empty reply is dropped with no message.
     */
    public void setResult(String mBackResult) {
        DialogUtils.hideDialog();
        if ((mBackResult != null) && (!mBackResult.equals(""))) {
            analysisJson(mBackResult);
        }
    }

    //解析json数据
    private void analysisJson(String mBackResult) {
        // Starts as true and is cleared only by the check below.
        boolean mIsResultSuccess = true;
        int error;
        try {
            JSONObject result = new JSONObject(mBackResult);
            Log.e("settingper", "analysisJson  " + result);
            // Failure means the "success" key is missing, null or false.
            if (result.isNull("success") || !result.optBoolean("success", true)) {
                mIsResultSuccess = false;
            }
            Log.e("settingper", "mIsResultSuccess  " + mIsResultSuccess);
            if (!mIsResultSuccess) {
                // If "errorno" is missing, getInt throws; the catch only prints the trace, so no
                // toast is shown.
                error = result.getInt("errorno");
                Log.e("settingper", "error  " + error);
                // The error code travels in arg1 and the tag "error" in obj, and mHandler turns
                // them into a toast.
                Message ms = Message.obtain();
                ms.obj = "error";
                ms.arg1 = error;
                mHandler.sendMessage(ms);
            } else {
                Intent data = new Intent();
                // Tells the caller which field changed.
                data.putExtra("backListNum", mListNum);
                switch (mListNum) {
                    case 3://用戶昵称
                        // Each flag is set true only for non-empty content; saving an empty value
                        // leaves the nickname, website, title and signature flags as they were.
                        if (!TextUtils.isEmpty(mContent)) {
                            SharePrefUtil.getInstance(settingPersonalInfoActivity).setIsNickname(true);
                        }
                        SharePrefUtil.getInstance(settingPersonalInfoActivity).setNickname(mContent);
                        break;
                    case 4://邮箱
                        if (!TextUtils.isEmpty(mContent)) {
                            SharePrefUtil.getInstance(settingPersonalInfoActivity).setIsEmail(true);
                        } else {
                            // Email is the only field whose flag is cleared on empty content;
                            // clearing it also starts an unsubscribe request with the current
                            // access token.
                            SharePrefUtil.getInstance(settingPersonalInfoActivity).setIsEmail(false);
                            SubscribedTask subscribedTask = new SubscribedTask(settingPersonalInfoActivity, settingPersonalInfoActivity);
                            subscribedTask.execute("https://news.newsapp.example/api/updateSubscribed?access_token=" + mToken + "&sort=unsubscribe");
                        }
                        SharePrefUtil.getInstance(settingPersonalInfoActivity).setEmail(mContent);

                        break;
                    case 5://网址
                        if (!TextUtils.isEmpty(mContent)) {
                            SharePrefUtil.getInstance(settingPersonalInfoActivity).setIsWebsite(true);
                        }
                        SharePrefUtil.getInstance(settingPersonalInfoActivity).setWebsite(mContent);

                        break;
                    case 9://头衔
                        if (!TextUtils.isEmpty(mContent)) {
                            SharePrefUtil.getInstance(settingPersonalInfoActivity).setIsHonor(true);
                        }
                        SharePrefUtil.getInstance(settingPersonalInfoActivity).setHonor(mContent);

                        break;
                    case 10://签名
                        if (!TextUtils.isEmpty(mContent)) {
                            SharePrefUtil.getInstance(settingPersonalInfoActivity).setIsSign(true);
                        }
                        SharePrefUtil.getInstance(settingPersonalInfoActivity).setSign(mContent);

                        break;
                    default:
                        break;
                }
                // Result code 4 with backListNum is what the caller receives in its activity
                // result.
                settingPersonalInfoActivity.setResult(4, data);
                settingPersonalInfoActivity.finish();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 验证登录成功后重新提交个人信息
     *
     * @param mBackResult
     */
    public void setVerifyLoginResult(String mBackResult) {
        // A null or empty reply is ignored, and the saving dialog stays up.
        if ((mBackResult != null) && (!mBackResult.equals(""))) {
            // The update is sent again only if the login check succeeds; on failure the saving
            // dialog is hidden (the login check has shown its error).
            boolean isLoginSuccess = AnalysisVerifyLoginJson.getInstance(SettingPersonalInfoActivity.this).analysisVerifyLoginJson(mBackResult);
            if (isLoginSuccess) {

                // The token is reread from preferences rather than taken from mToken, which was
                // read in onCreate.
                mToken = SharePrefUtil.getInstance(SettingPersonalInfoActivity.this).getToken();
                MutualWithService mutServ = new MutualWithService();
                mutServ.dataPost(SettingPersonalInfoActivity.this, mToken, mContent, mListNum + "", null, null, mAppInfo, 5,
                        "https://news.newsapp.example/api/updateUserInfo", null, SettingPersonalInfoActivity.this);
            } else {
                DialogUtils.hideDialog();
            }
        }
    }

    @Override
    public void setVotesResult(String feedback, String commentId, String articleId) {
        if (TextUtils.isEmpty(feedback)) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public void setTimeOutUIVisible() {
        // The "outtime" message reaches mHandler, which shows toasts only for "error", so a
        // timeout just closes the dialog.
        DialogUtils.hideDialog();
        Message ms = Message.obtain();
        ms.obj = "outtime";
        mHandler.sendMessage(ms);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    /**
     * Created on the main thread with the activity, so handleMessage runs on the UI thread, where
     * the toasts are shown.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // obj must be a String; both senders in this class set "error" or "outtime".
            String mState = (String) msg.obj;
            DialogUtils.hideDialog();
            if (mState.equals("error")) {
                switch (msg.arg1) {

                    // 10302 and 10304 get specific messages; any other code shows the generic
                    // retry toast.
                    case 10302://文章不足
                        ToastUtils.showToast(SettingPersonalInfoActivity.getAct(), "发表文章数达10条或评论数达50条才可设置头衔~");
                        break;
                    case 10304://头衔长度超长
                        ToastUtils.showToast(SettingPersonalInfoActivity.getAct(), "头衔长度不能大于5个汉字或15个字符");
                        break;
                    default:
                        ToastUtils.showToast(SettingPersonalInfoActivity.getAct(), "修改失败，请重试");
                        break;
                }


            }

        }
    };
}
