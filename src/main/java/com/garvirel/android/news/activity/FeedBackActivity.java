/*
 * Collects feedback text and contact text, posts them as a form on a worker thread, and shows the
 * outcome as a toast. On start, ImageTask downloads and decodes an image from the feedback server,
 * sending the app info string as User-agent. The worker writes mBackResult and isFinish, turns the
 * JSON reply into a message through analysisJson, and posts it to ResultHandler. On the main
 * thread, result then finishes the activity after a success, or otherwise starts ImageTask again.
 * A progress dialog is shown while the post runs, and each branch of the worker hides it.
 */
package com.garvirel.android.news.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SettingEditTextHintSize;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户反馈
 */
public class FeedBackActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private EditText mContent;
	private EditText mEmail;
	/**
	 * Applied to the HTTP client only when non-null; otherwise the client keeps its own cookies.
	 */
	private CookieStore cookieStore;
	private String mAppInfo;
	/**
	 * Raw reply body, written and parsed on the worker thread before the message is posted.
	 */
	private String mBackResult;
	private ResultHandler mHandler;
	/**
	 * Set to true only when the server status is "success"; result reads it to decide between
	 * finishing and reloading the image.
	 */
	private boolean isFinish;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_feed_back);
		PushAgent.getInstance(this).onAppStart();
		// 启动时隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mAppInfo = AppInfo.getInstance().AppInfoSearch(this);
		initUI();
		initTask();
		// mHandler is created after initTask starts, so it must exist before any message can be posted;
		// submitInfo runs only later on a click.
		mHandler = new ResultHandler(this);
	}

	/**
	 * Holds the activity weakly, so queued messages do not keep it reachable, and passes each
	 * message's text to result on the main thread.
	 */
	private static class ResultHandler extends Handler {
		WeakReference<FeedBackActivity> mActivity;

		public ResultHandler(FeedBackActivity feedbackActivity) {
			mActivity = new WeakReference<FeedBackActivity>(feedbackActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			FeedBackActivity activity = mActivity.get();
			activity.result(msg.obj.toString());
		}

	}

	class ImageTask extends AsyncTask<String, Void, Bitmap> {
		private FeedBackActivity parent;

		public ImageTask(FeedBackActivity parent) {
			super();
			this.parent = parent;
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];
			HttpGet http = new HttpGet(url);
			DefaultHttpClient client = new DefaultHttpClient();
			http.setHeader("User-agent", mAppInfo);
			Bitmap bitmap = null;
			try {
				HttpResponse response = client.execute(http);
				HttpEntity entity = response.getEntity();
				InputStream is = entity.getContent();
				// decodeStream returns null for bytes that are not an image; network errors are
				// logged and null is returned as well.
				bitmap = BitmapFactory.decodeStream(is);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initTask() {
		ImageTask task = new ImageTask(this);
		task.execute("http://www.newsapp.example/appfeedback/imgcode");
	}

	private void initUI() {
		Button btnSubmit = (Button) this.findViewById(R.id.btn_sent);
		ImageButton btnBack = (ImageButton) this.findViewById(R.id.btn_back);
		mContent = (EditText) this.findViewById(R.id.feedback_content);
		mEmail = (EditText) this.findViewById(R.id.feedback_email);
		SettingEditTextHintSize.SetHintSize(mContent, getResources()
				.getString(R.string.feedback_hint), 15);
		SettingEditTextHintSize.SetHintSize(mEmail, getResources().getString(
				R.string.feedback_email), 15);
		btnBack.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			finish();
			ToastUtils.cancelToast();
			break;
		case R.id.btn_sent:
			// With no connection only a toast is shown, and no thread or dialog is started.
			boolean connected = NetworkUtil.getInstance().isNetworkConnected(this);
			if (!connected) {
				ToastUtils.showToast(this, getResources().getString(R.string.no_internet));
			} else {
				submitFeedback();
			}
			break;

		}

	}

	private void submitFeedback() {
		// Trimmed first, so input made only of spaces counts as empty and is not sent.
		String content = mContent.getText().toString().trim();
		Log.e("feedback", "" + content);
		if (!"".equals(content)) {
			submitInfo();
		} else {
			ToastUtils.showToast(this, getResources().getString(R.string.feedback_toast2));
		}
	}

	/**
	 * {"status":"success"} gives "success"; {"status":"error","message":"X"} gives "X"; malformed
	 * JSON or a missing key gives null, which the caller treats as no connection.
	 */
	private String analysisJson() {
		String str = null;
		JSONObject json;
		try {
			json = new JSONObject(mBackResult);
			str = json.getString("status");
			if (str.equals("error")) {
				str = json.getString("message");
			}
			Log.e("feedback", "str  " + str);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return str;
	}

	/**
	 * Runs on the main thread via ResultHandler; a failed or rejected submit reloads the image, so
	 * the user gets a fresh one before trying again.
	 */
	private void result(String message) {
		ToastUtils.showToast(FeedBackActivity.this, message);
		if (isFinish) {
			finish();
		} else {
			initTask();
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ToastUtils.cancelToast();
	}

	private void submitInfo() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Field text is read again here on the worker, so the values sent are the ones
				// present when the thread runs.
				String content = mContent.getText().toString().trim();
				String email = mEmail.getText().toString().trim();
				Message msg = new Message();
				HttpPost httpRequest = new HttpPost(
						"http://www.newsapp.example/appfeedback/submit");
				httpRequest.setHeader("User-agent", mAppInfo);
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("contact", email));
				params.add(new BasicNameValuePair("content", content));
				params.add(new BasicNameValuePair("channel", "APP-NEWS"));

				try {
					// UTF-8 form encoding, so non-ASCII feedback text is sent intact.
					HttpEntity entity = new UrlEncodedFormEntity(params,
							"UTF-8");

					httpRequest.setEntity(entity);
					HttpResponse httpResponse = null;
					DefaultHttpClient client = new DefaultHttpClient();
					if (cookieStore != null) {
						client.setCookieStore(cookieStore);
					}
					httpResponse = client.execute(httpRequest);
					// Only a 200 reply is parsed; any other status yields a fixed message.
					if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						DialogUtils.hideDialog();
						// 取出应答字符串
						mBackResult = EntityUtils.toString(httpResponse
								.getEntity());
						Log.e("feedback", "mBackResult " + mBackResult);
						String str = analysisJson();
						// A null or empty result posts the no-connection text and returns, which
						// skips the final sendMessage, so exactly one message is sent.
						if (TextUtils.isEmpty(str)) {
							msg.obj = getResources().getString(R.string.no_internet);
							mHandler.sendMessage(msg);
							return;
						}
						Log.e("feedback", "analysisJson " + str);
						// "success" maps to the success text; the exact server text for a wrong
						// verification code is passed through unchanged; anything else maps to the
						// generic failure text.
						if (str.equals("success")) {
							isFinish = true;
							str = getResources().getString(R.string.feedback_success);
						} else if (str.equals("验证码错误!")) {
							str = "验证码错误!";
						} else {
							str = getResources().getString(R.string.feedback_fail);
						}
						msg.obj = str;
					} else {
						DialogUtils.hideDialog();
						msg.obj = "服务器无反应";
					}
				} catch (Exception e) {
					// e.getMessage() may be null; the exception's own text is shown then.
					msg.obj = e.getMessage() != null ? e.getMessage() : e.toString();
					DialogUtils.hideDialog();
					Log.e("feedback", "" + e);
					e.printStackTrace();
				}
				// Each run posts one message, carrying either the mapped reply, the fixed status
				// text, or the exception text.
				mHandler.sendMessage(msg);
			}
		}).start();
		// Shown on the main thread right after the worker starts; the worker hides it in each
		// branch.
		DialogUtils.showNoTitleDialog(FeedBackActivity.this,
				getResources().getString(R.string.feedback_current_tijiao), false);
	}
}
