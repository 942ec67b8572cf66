/*
 * Lets the user pick one account name, from a comma-separated list passed in the launching intent,
 * and request password recovery for it. onCreate parses the extra into userData and initUi shows
 * it in a single-choice list. An item click stores the chosen name in mSelectUsername, which
 * onClick then sends through WFUserService. The result comes back to the handler field: on success
 * a masked email is shown and the login screen opens; on failure an analytics event is recorded by
 * exception type.
 */
package com.garvirel.android.news.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirel.android.news.Exception.WFServerException;
import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.SelectUsernameAdapter;
import com.garvirel.android.news.bean.GarviRelErrorBean;
import com.garvirel.android.news.service.WFUserService;
import com.garvirel.android.news.service.base.WFUICallBackHandle;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.tool.WFErrorToast;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 用户名的选择
 *
 */

public class SelectUsernameActivity extends SwipeBackActivity implements AdapterView.OnItemClickListener,
        View.OnClickListener {

    private ListView mList;
    /**
     * Holds the non-empty names parsed from the intent extra, in their original order; list
     * positions index into it.
     */
    private ArrayList<String> userData = new ArrayList<String>();
    private String mUsername;
    /**
     * Stays null until an item is clicked, so the send button refuses to proceed before a choice.
     */
    private String mSelectUsername;
    private SkinSettingManager mSkinManager;
    private int mSkinPref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSkinManager = new SkinSettingManager(this);
        mSkinPref = mSkinManager.getSkinType();
        mSkinManager.setSkinType(mSkinPref, 1);
        setContentView(R.layout.activity_select_username);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        mUsername = getIntent().getStringExtra("getUsernameByEmail");
        // finish() does not end onCreate, so initUi still runs and binds an empty list before the
        // activity closes.
        if (TextUtils.isEmpty(mUsername)) {
            finish();
        } else {
            // For "alice,,bob" split yields "alice", "" and "bob"; the empty piece is skipped,
            // leaving userData as [alice, bob].
            String[] strArr = mUsername.split(",");
            for (int i = 0; i < strArr.length; i++) {
                if (!TextUtils.isEmpty(strArr[i])) {
                    userData.add(strArr[i]);
                }
            }
        }
        initUi();
    }

    private void initUi() {
        Button mSendEmail = (Button) findViewById(R.id.select_username_btn);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(getResources().getString(R.string.email_find_password_title));
        mList = (ListView) findViewById(R.id.select_listview);
        // The third argument is null here, where onItemClick passes the clicked position as a
        // string.
        SelectUsernameAdapter adapter = new SelectUsernameAdapter(this, userData, null);
        mList.setAdapter(adapter);
        mList.setOnItemClickListener(this);
        mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        mSendEmail.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Guards the userData.get call below against a position outside the list.
        if (userData != null && userData.size() > position && mList != null) {
            // A fresh adapter is built for every click, with the position as text (position 2
            // gives "2").
            SelectUsernameAdapter adapter = new SelectUsernameAdapter(this, userData, position + "");
            mList.setAdapter(adapter);
            mSelectUsername = userData.get(position);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Umeng session tracking needs onPause and onResume paired in each activity.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the progress dialog opened in onClick if the activity is destroyed before the
        // request returns.
        DialogUtils.hideDialog();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_username_btn:
                if (TextUtils.isEmpty(mSelectUsername)) {
                    ToastUtils.showToast(this, "请选择用户名");
                    return;
                }
                // The progress dialog is opened only when the request is actually sent, and each
                // callback path closes it.
                if (NetworkUtil.getInstance().isNetworkConnected(this)) {
                    DialogUtils.showNoTitleDialog(this, getResources().getString(R.string.submit_tip), false);
                    WFUserService.Action_usernameFindPassword(mSelectUsername, handler);
                } else {
                    ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
                }
                break;
        }
    }

    /**
     * Passed to the service call in onClick; both callbacks close the progress dialog first.
     */
    WFUICallBackHandle handler = new WFUICallBackHandle() {

        @Override
        public void onFailure(Throwable t) {
            DialogUtils.hideDialog();
            failureEvent("邮箱找回密码", t);
            WFErrorToast.failureToast(SelectUsernameActivity.this, t);
        }

        @Override
        public void onSuccess(Object responseObject) {
            DialogUtils.hideDialog();
            // Only a String response is treated as the recovery email; anything else, or an empty
            // string, just closes the dialog and leaves the user on this screen.
            if (responseObject != null && responseObject instanceof String) {
                CustomEventUtil.setCustomEvent(SelectUsernameActivity.this, "AccountForgot",
                        "from", "邮箱找回密码", "result",
                        "成功");
                String email = (String) responseObject;
                if (!TextUtils.isEmpty(email)) {
                    String hideEmail = Utils.hideEmail(email);
                    ToastUtils.showToast(SelectUsernameActivity.this, "新密码已成功发送到您的邮箱 ( " + hideEmail + " )");
                    Intent intent = new Intent();
                    intent.setClass(SelectUsernameActivity.this, LoginActivity.class);
                    startActivity(intent);
                    // Finishing removes this screen so that Back from the login screen does not
                    // return to the name list.
                    finish();
                }
            }
        }
    };

    /**
     * The type checks run in order and the first match wins, so the two specific types must stay
     * ahead of the general Exception check. A null t, or a Throwable that is not an Exception,
     * records no event.
     */
    private void failureEvent(String from, Throwable t) {
        // 自定义统计
        if (t != null) {
            if (t instanceof GarviRelErrorBean) {
                CustomEventUtil.setCustomEvent(this, "AccountForgot", "from",
                        from, "result", "失败",
                        "errorReason", "用户名或密码出错");
            } else if (t instanceof WFServerException) {
                CustomEventUtil.setCustomEvent(this, "AccountForgot", "from",
                        from, "result", "失败",
                        "errorReason", "其他");
            } else if (t instanceof Exception) {
                CustomEventUtil.setCustomEvent(this, "AccountForgot", "from",
                        from, "result", "失败",
                        "errorReason", "网络错误");
            }
        }
    }

}
