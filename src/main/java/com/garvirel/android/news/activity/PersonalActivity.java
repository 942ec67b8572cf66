/*
 * Shows the signed-in user's personal center: a list header with avatar, nickname, honor and
 * signature, menu rows that open other screens, and a footer that signs the account out. The
 * header is first drawn from values cached in SharePrefUtil. onCreate then asks the server for
 * fresh user info, refreshing an expired access token first. analysisJson parses the JSON reply,
 * writes it back to preferences and redraws the screen through the handler. The isSubscribed flag
 * decides whether a successful token refresh goes on to toggle the weekly subscription or to
 * reload user info.
 */
package com.garvirel.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.PersonalAdapter;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.WFUserBean;
import com.garvirel.android.news.bean.WFUserInfoBean;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.service.SubscribedTask;
import com.garvirel.android.news.tool.AnalysisVerifyLoginJson;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.Errors;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.PhotoUtils;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.UpdateFailDaToService;
import com.garvirel.android.news.view.RoundedImageView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalActivity extends NewsCallbackActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener {
	private SkinSettingManager mSkinManager;
	private int mSkinPref;
	private com.garvirel.android.news.fragment.TitleBarFragment mTitleBarFragment;
	private Button mBtnBack;
	private ListView mPersonalList;
	private PersonalAdapter mPersonalAdapter;
	private View mHeadView;
	private TextView mHeadLine;
	private RoundedImageView mRIVPhoto;
	private View mFootView;
	private SharePrefUtil mSharePrefUtil;
	/**
	 * True when the last user-info reply had no non-null "error" key.
	 */
	private boolean mIsResultSuccess;
	private TextView mTV_userName,mTV_sign, mTV_honor;
	private String mPhoto, mNickName, mHonor, mSign;
	private Bitmap photoBitMap;
	/**
	 * Location returned by saveMyBitmap; the stored avatar path is this value plus
	 * "newsphoto.jpg".
	 */
	private String mSaveMyBitmap;
	private String mToken;
	private String mLoginToken;
	/**
	 * Token expiry in epoch seconds, compared against System.currentTimeMillis() / 1000.
	 */
	private long mTokenTime;
	private String mAppInfo;
	private boolean mIsFromGuide;
	/**
	 * Most recently created instance, used as the Context for preference and database calls and
	 * returned by getAct.
	 */
	private static PersonalActivity personalActivity;
	private View mPerLay;
	private TextView tv_subscribed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		// The skin type is read and reapplied before the layout is set, so mSkinPref is ready for
		// initUI and the adapter.
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_personal);
		PushAgent.getInstance(this).onAppStart();

		mAppInfo = AppInfo.getInstance().AppInfoSearch(this);
		// Assigned before any request is posted, so the callbacks below that use personalActivity
		// have a non-null context.
		personalActivity = this;
		mSharePrefUtil = SharePrefUtil.getInstance(PersonalActivity.this);
		mIsFromGuide = mSharePrefUtil.getIsFromGuide();

		if (mIsFromGuide) {
			setSlideAble(false);
		}
		mToken = SharePrefUtil.getInstance(personalActivity).getToken();
		mLoginToken = SharePrefUtil.getInstance(PersonalActivity.this)
				.getLoginToken();
		mTokenTime = SharePrefUtil.getInstance(PersonalActivity.this)
				.getTokenTime();
		long currentTime = System.currentTimeMillis() / 1000;

		// initUI must run first, because setOriginalState writes into the header views that initUI
		// looks up.
		initUI();
		setOriginalState();

		// When offline, the "noweb" message only redraws the cached header and does no network
		// work.
		if (!(NetworkUtil.getInstance().isNetworkConnected(this))) {
			Message ms = Message.obtain();
			ms.obj = "noweb";
			handler.sendMessage(ms);

		} else if (currentTime > mTokenTime) {
			// token expired: refresh it before loading the user info
			String userName = SharePrefUtil.getInstance(PersonalActivity.this)
					.getUserName();
			new MutualWithService().dataPost(this, userName, mLoginToken, null,
					"7", null, mAppInfo, 6,
					"https://passport.newsportal.example/api2/accessToken", null, this);

		} else {
			// The token is still valid, so user info is fetched directly with the stored access
			// token.
			new MutualWithService().dataPost(this, mToken, null, null, null,
					null, mAppInfo, 4, "https://news.newsportal.example/api/getUserInfo", null,
					this);
		}

	}

	/**
	 * Fills the header from cached preferences, with placeholder texts when the nickname is empty
	 * or no honor or signature is flagged.
	 */
	public void setOriginalState() {
		String avatar = SharePrefUtil.getInstance(PersonalActivity.this)
				.getAvatar();
		String name = SharePrefUtil.getInstance(PersonalActivity.this)
				.getNickName();
		String honor = SharePrefUtil.getInstance(PersonalActivity.this)
				.getHonor();
		String sign = SharePrefUtil.getInstance(PersonalActivity.this)
				.getSign();
		boolean isHonor = SharePrefUtil.getInstance(PersonalActivity.this)
				.getIsHonor();
		boolean isSign = SharePrefUtil.getInstance(PersonalActivity.this)
				.getIsSign();

		if(TextUtils.isEmpty(name)){
			name = "昵称未设置";
		}
		mTV_userName.setText(name);
		
		if (!isHonor) {
			mTV_honor.setVisibility(View.GONE);
		} else {
			mTV_honor.setVisibility(View.VISIBLE);
			mTV_honor.setText(honor);
		}
		
		if (!isSign) {
			mTV_sign.setText("你还没有设置签名哦~");
		} else {
			mTV_sign.setText(sign);
		}
		// If an avatar path is stored but no bitmap can be loaded from it, the image view keeps
		// whatever it already shows.
		if (!TextUtils.isEmpty(avatar)) {
			Log.e("PersonalActivity.this", "avatar  " + avatar);
			Bitmap localBitmap = PhotoUtils.getLocalBitmap(avatar);
			Log.e("PersonalActivity", "loacalBitmap  " + localBitmap);
			if (localBitmap != null) {
				mRIVPhoto.setImageBitmap(localBitmap);
			}
		} else {
			mRIVPhoto.setImageResource(R.drawable.photo_nomal);
		}

	}

	@Override
	protected void onStart() {
		IntentFilter nightModeFilter = new IntentFilter(
				"com.garvirel.android.news.night.mode.switch");
		// Registered on each start and unregistered only in onDestroy.
		registerReceiver(mNightModeReceiver, nightModeFilter);
		super.onStart();
	}

	/**
	 * Skin 0 selects the day palette and 1 selects the _ng night resources. Any other value leaves
	 * the backgrounds as they are but still passes the value to the adapter.
	 */
	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			mSkinPref = mSkinManager.getSkinType();
			mTitleBarFragment.setUInightMode(mSkinPref);
			switch (mSkinPref) {
			case 0:
				mPerLay.setBackgroundResource(R.color.setting_item_diver);
				mHeadView
						.setBackgroundResource(R.drawable.select_personalinfo_item);
				mFootView.setBackgroundResource(R.color.setting_item_diver);
				mHeadLine.setBackgroundResource(R.color.horizontal_bar_bg);
				break;
			case 1:
				mPerLay.setBackgroundResource(android.R.color.black);
				mHeadView
						.setBackgroundResource(R.drawable.select_personalinfo_item_ng);
				mFootView.setBackgroundResource(android.R.color.black);
				mHeadLine.setBackgroundResource(R.color.horizontal_bar_bg_ng);
				break;
			}
			// Reuses the adapter when it exists, so the list keeps its rows and only redraws with
			// the new skin.
			if (mPersonalAdapter != null) {
				mPersonalAdapter.setSkinPref(mSkinPref);
				mPersonalAdapter.notifyDataSetChanged();
			} else {
				mPersonalAdapter = new PersonalAdapter(PersonalActivity.this,
						mSkinPref);
				mPersonalList.setAdapter(mPersonalAdapter);
			}
		}
	};

	@Override
	protected void onDestroy() {
		unregisterReceiver(mNightModeReceiver);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Redraws from preferences on every resume, so values saved by screens opened from here
		// show on return.
		setOriginalState();

	}

	/**
	 * Confirms sign-out: records the event, posts pending data, clears favourites, preferences,
	 * three article-id caches and both user beans, then returns to the main screen.
	 */
	private DialogInterface.OnClickListener exitAccountLis = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			CustomEventUtil.setCustomEvent(PersonalActivity.this,
					"UserCenter", "dest", "退出账号");
			// Runs before the preferences are cleared.
			new UpdateFailDaToService().updateFailData(PersonalActivity.this,
					false, null);
			DBManager.getInstance().deleAllFromFavorFroum(
					PersonalActivity.this);

			SharePrefUtil.getInstance(PersonalActivity.this).cleanCacheFile();
			NewsCacheSharePref.getInstance(PersonalActivity.this)
					.setArticleIdList("130", null);
			NewsCacheSharePref.getInstance(PersonalActivity.this)
					.setArticleIdList("120", null);
			NewsCacheSharePref.getInstance(PersonalActivity.this)
					.setArticleIdList("14", null);
			WFUserBean.clearUserInfo();
			WFUserInfoBean.clearUserInfo();
			jumpToMain();

		}
	};
	/**
	 * Opens the personal-info editor with list number 4 and an email prompt title.
	 */
	private DialogInterface.OnClickListener bindEmailLis = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			Intent intent = new Intent();
			intent.setClass(PersonalActivity.this,
					SettingPersonalInfoActivity.class);
			intent.putExtra("settitle", "请输入邮箱地址");
			intent.putExtra("listnum", 4);
			startActivity(intent);
		}
	};
	private DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
		}
	};

	private boolean isSubscribed;

	/**
	 * The header sits at list position 0, so adapter rows start at position 1 and the footer
	 * follows them.
	 */
	private void initUI() {
		mTitleBarFragment = (TitleBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.personal_title_fragment);
		mTitleBarFragment.setTitle("我");

		mBtnBack = (Button) findViewById(R.id.btn_back);
		mBtnBack.setOnClickListener(this);

		mPerLay = findViewById(R.id.personal_lay);
		
		mPersonalList = (ListView) findViewById(R.id.personal_list);
		mHeadView = getLayoutInflater().inflate(R.layout.personal_head, null);

		mHeadLine = (TextView) mHeadView.findViewById(R.id.textView3);

		mRIVPhoto = (RoundedImageView) mHeadView.findViewById(R.id.imageView1);
		mTV_honor = (TextView) mHeadView.findViewById(R.id.tv_honor);
		mTV_userName = (TextView) mHeadView.findViewById(R.id.textView1);
		mTV_sign = (TextView) mHeadView.findViewById(R.id.textView2);

		// The header is added before setAdapter, which older Android versions require for header
		// views.
		mPersonalList.addHeaderView(mHeadView);

		mFootView = getLayoutInflater().inflate(R.layout.personal_foot, null);
		((TextView) mFootView.findViewById(R.id.textView1))
				.setText("退出账号");

		mPersonalList.addFooterView(mFootView);

		mPersonalAdapter = new PersonalAdapter(this, mSkinPref);
		mPersonalList.setAdapter(mPersonalAdapter);

		mPersonalList.setOnItemClickListener(this);
		// The footer only opens a confirmation dialog; the actual sign-out happens in
		// exitAccountLis.
		mFootView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				DialogUtils.showCustomExitAccountDialog(PersonalActivity.this,
						exitAccountLis, cancelLis, R.string.exit_account_dialog_content,
						R.string.exit_account_dialog_title, false);
			}
		});
	}

	/**
	 * Confirms the subscribe or unsubscribe dialog. It sets isSubscribed so that a token refresh
	 * started here continues in setVerifyLoginResult with doSubscribed.
	 */
	private DialogInterface.OnClickListener subscribeLis = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Log.e("PersonalActivity", "okLi  " + mSubscribed);

			isSubscribed = true;
			mTokenTime = SharePrefUtil.getInstance(personalActivity)
					.getTokenTime();
			mToken = SharePrefUtil.getInstance(personalActivity).getToken();
			long currentTime = System.currentTimeMillis() / 1000;
			// An expired token is refreshed first using mLoginToken, which onCreate read. A valid
			// token toggles the subscription immediately.
			if (currentTime > mTokenTime) {
				String userName = SharePrefUtil.getInstance(personalActivity)
						.getUserName();
				new MutualWithService().dataPost(PersonalActivity.this,
						userName, mLoginToken, null, "7", null, mAppInfo, 6,
						"https://passport.newsportal.example/api2/accessToken", null,
						PersonalActivity.this);
			} else {
				doSubscribed();

			}

		}

	};

	/**
	 * Sends the toggle with the current mToken in the query string. A value of "0" requests
	 * "subscribe" and any other value requests "unsubscribe", so mSubscribed must be non-null
	 * here.
	 */
	private void doSubscribed() {
		if (mSubscribed.equals("0")) {
			new SubscribedTask(this, this).execute(new String[] { "https://news.newsportal.example/api/updateSubscribed?access_token="
					+ mToken + "&sort=" + "subscribe" });
		} else {
			new SubscribedTask(this, this).execute(new String[] { "https://news.newsportal.example/api/updateSubscribed?access_token="
					+ mToken + "&sort=" + "unsubscribe" });
		}
	}

	/**
	 * Subscription state as a string, where "1" is shown as subscribed. It is loaded in case 6 of
	 * onItemClick or by analysisJson, and setVotesResult flips it.
	 */
	private String mSubscribed;

	/**
	 * Positions count the header as 0. Rows 2, 3, 4, 6 and 8 open screens or dialogs, and any
	 * other position does nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

		Intent intent = new Intent();
		switch (position) {
		case 0:
			CustomEventUtil.setCustomEvent(PersonalActivity.this, "UserCenter",
					"dest", "我的资料");
			intent.setClass(this, PersonalInfoActivity.class);
			startActivity(intent);
			break;
		case 2:
			CustomEventUtil.setCustomEvent(PersonalActivity.this, "UserCenter",
					"dest", "我的文章");
			intent.setClass(this, MyArticleActivity.class);
			startActivity(intent);

			break;
		case 3:
			CustomEventUtil.setCustomEvent(PersonalActivity.this, "UserCenter",
					"dest", "我的收藏");
			intent.setClass(this, MyFavorActivity.class);
			startActivity(intent);

			break;
		case 4:
			CustomEventUtil.setCustomEvent(PersonalActivity.this, "UserCenter",
					"dest", "我的评论");
			intent.setClass(this, MyCommentsActivity.class);
			startActivity(intent);
			break;
		case 6:
			CustomEventUtil.setCustomEvent(PersonalActivity.this, "UserCenter",
					"dest", "每周精读");
			// Reads the cached state again at each click, because analysisJson or setVotesResult
			// may have changed it since the last one.
			mSubscribed = SharePrefUtil.getInstance(personalActivity)
					.getSubscribed();
			boolean isEmail = SharePrefUtil.getInstance(personalActivity)
					.getIsEmail();
			// Without a bound email, the user is sent to bind one instead of subscribing.
			if (!isEmail) {
				DialogUtils.showCustomSubscribeDialog(
						PersonalActivity.this, bindEmailLis, cancelLis,
						getResources().getString(
								R.string.dialog_bind_email_message),
						R.string.hints, false,
						R.string.dialog_bind_email_ok);
			} else {
				if (mSubscribed.equals("0")) {
					DialogUtils.showCustomSubscribeDialog(this, subscribeLis,
							cancelLis, getResources().getString(
									R.string.subscribe_contents), R.string.hints, false,
							R.string.subscribe);
				} else {
					DialogUtils.showCustomSubscribeDialog(this, subscribeLis,
							cancelLis, getResources().getString(
									R.string.unsubscribe_contents), R.string.hints, false,
							R.string.unsubscribe);

				}
			}

			break;
		case 8:
			intent.setClass(this, MyAccountActivity.class);
			startActivity(intent);
			break;
		}

	}

	/**
	 * Returns null until an instance has run onCreate.
	 */
	public static PersonalActivity getAct() {
		return personalActivity;
	}

	/**
	 * Null or empty replies are ignored, so no error is shown for them.
	 */
	public void setResult(String mBackResult) {
		Log.e("PersonalActivity", "mBackResult " + mBackResult);
		if (mBackResult != null && !mBackResult.equals("")) {
			analysisJson(mBackResult);
		}
	}

	/**
	 * Parses a user-info reply. On success each profile field is saved with an is-set flag, and an
	 * empty field is replaced by a placeholder text.
	 */
	private void analysisJson(String mBackResult) {
		try {
			JSONObject result = new JSONObject(mBackResult);
			// isNull is true both when "error" is absent and when it is JSON null.
			mIsResultSuccess = result.isNull("error");
			if (mIsResultSuccess) {
				mPhoto = result.getString("avatar");
				mHonor = result.getString("honor");
				result.getString("name");
				mNickName = result.getString("nickname");
				String category_sort = result.getString("category_sort");
				Log.e("", "category_sort  " + category_sort);
				// Example: a sort of "a,b,c" stores a under key "02", b under "03" and c under
				// "04". The ninth id gets j = 10 and key "10" with no leading zero.
				if(!TextUtils.isEmpty(category_sort)){
					// channel sort keys are two-digit and start at "02"
					String[] idsSplit = category_sort.split(",");
					for (int i = 0; i < idsSplit.length; i++){
						int j = i + 2;
						if(j < 10){
							DBManager.getInstance().updateChannelSort(personalActivity,"0"+j,idsSplit[i]);
						}else{
							DBManager.getInstance().updateChannelSort(personalActivity,""+j,idsSplit[i]);
						}
					
					}
					// The broadcast goes out only when a channel sort was received.
					Intent loginSuccessIntent =
							new Intent("com.garvirel.android.news.login_success");
							PersonalActivity.this.sendBroadcast(loginSuccessIntent);
				}
				if (!TextUtils.isEmpty(mNickName)) {
					SharePrefUtil.getInstance(personalActivity).setIsNickname(
							true);
				} else {
					mNickName = "昵称未设置";
					SharePrefUtil.getInstance(personalActivity).setIsNickname(
							false);
				}

				// getString throws when a key is missing. The catch below then skips every later
				// step, so preferences written earlier stay changed and no "update" message is
				// sent.
				String mEmail = result.getString("email");
				if (!TextUtils.isEmpty(mEmail)) {
					SharePrefUtil.getInstance(personalActivity).setIsEmail(true);
				} else {
					mEmail = "未绑定";
					SharePrefUtil.getInstance(personalActivity).setIsEmail(
							false);
				}
				String mWebsite = result.getString("website");
				if (!TextUtils.isEmpty(mWebsite)) {
					SharePrefUtil.getInstance(personalActivity).setIsWebsite(
							true);
				} else {
					mWebsite = "未绑定";
					SharePrefUtil.getInstance(personalActivity).setIsWebsite(
							false);
				}
				String mCity = result.getString("city");
				if (!TextUtils.isEmpty(mCity)) {
					SharePrefUtil.getInstance(personalActivity).setIsCityName(
							true);
				} else {
					mCity = "未选择";
					SharePrefUtil.getInstance(personalActivity).setIsCityName(
							false);
				}
				mHonor = result.getString("honor");
				if (!TextUtils.isEmpty(mHonor)) {
					SharePrefUtil.getInstance(personalActivity).setIsHonor(true);
				} else {
					mHonor = "未定义";
					SharePrefUtil.getInstance(personalActivity).setIsHonor(
							false);
				}
				mSign = result.getString("sign");
				if (!TextUtils.isEmpty(mSign)) {
					SharePrefUtil.getInstance(personalActivity).setIsSign(true);
				} else {
					mSign = "未设置";
					SharePrefUtil.getInstance(personalActivity).setIsSign(false);
				}
				Log.e("PersonalActivity", "mHonor " + mHonor);
				Log.e("PersonalActivity", "mPhoto " + mPhoto);
				mSubscribed = result.getString("subscribed");
				// Stored so that case 6 of onItemClick and the handler read the server value.
				SharePrefUtil.getInstance(personalActivity).setSubscribed(
						mSubscribed);
				SharePrefUtil.getInstance(personalActivity).savePersonalInfo(
						mHonor, mNickName, mEmail, mWebsite, mCity, mSign);

				// A non-empty avatar URL is loaded as a bitmap and saved locally. The saved path
				// is what setOriginalState later loads, and a null path makes it show the default
				// photo.
				if (!TextUtils.isEmpty(mPhoto)) {
					photoBitMap = new PhotoUtils().returnBitMap(mPhoto,
							mAppInfo);

					mSaveMyBitmap = new PhotoUtils().saveMyBitmap(photoBitMap,
							"newsphoto");
					Log.e("PersonalActivity", "mSaveMyBitmap "
							+ mSaveMyBitmap);
					SharePrefUtil.getInstance(personalActivity).setAvatar(
							mSaveMyBitmap + "newsphoto.jpg");
				} else {
					SharePrefUtil.getInstance(personalActivity).setAvatar(null);
				}
				// The redraw is posted through the handler, which runs setOriginalState and
				// updates the subscription row.
				Message msg = Message.obtain();
				msg.obj = "update";
				handler.sendMessage(msg);
			} else {
				// On failure each entry of the error array is shown by its errorno.
				JSONArray errors = result.getJSONArray("error");
				for (int i = 0; i < errors.length(); i++) {
					JSONObject error = errors.getJSONObject(i);
					int errorno = error.getInt("errorno");
					Errors.ErrorsShow(personalActivity, errorno);
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Handles "noweb" and "update" messages. It is created with the activity, so its messages run
	 * on the thread that built it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String message = (String) msg.obj;
			// Both message types redraw the header from preferences.
			setOriginalState();
			if (message.equals("update")) {
				if (mPersonalList != null) {
					// list row 6 holds the weekly subscription state
					View itemView = mPersonalList.getChildAt(6 - mPersonalList.getFirstVisiblePosition());
					if (null != itemView) {
						TextView tv_sub = (TextView) itemView
								.findViewById(R.id.tv_sub);
						boolean isEmail = SharePrefUtil.getInstance(
								personalActivity).getIsEmail();
						String subscribed = SharePrefUtil
								.getInstance(PersonalActivity.this)
								.getSubscribed();
						Log.e("Personal", "isEmail  " + isEmail);
						Log.e("Personal", "mSubscribed  " + PersonalActivity.this.mSubscribed);
						// Shows subscribed only when an email is bound and the cached state is
						// "1".
						if (!isEmail) {
							tv_sub.setText("未订阅");
						} else {
							if (isEmail && subscribed.equals("1")) {
								tv_sub.setText("已订阅");
							} else {
								tv_sub.setText("未订阅");
							}
						}
					}
				}
			}
		};
	};
	/**
	 * Processes a login-verification reply. When it verifies, the refreshed token is reloaded and
	 * either the pending subscription toggle or the user-info request runs.
	 */
	public void setVerifyLoginResult(String mBackResult) {
		if (mBackResult != null && !mBackResult.equals("")) {
			boolean isVerified = AnalysisVerifyLoginJson
					.getInstance(personalActivity).analysisVerifyLoginJson(
							mBackResult);
			if (isVerified) {
				mToken = SharePrefUtil.getInstance(personalActivity).getToken();
				if (isSubscribed) {
					doSubscribed();
				} else {
					new MutualWithService().dataPost(this, mToken, null, null,
							null, null, mAppInfo, 4,
							"https://news.newsportal.example/api/getUserInfo", null, this);
				}
			}
		}
	}

	/**
	 * Reads an array of results for the subscription toggle. Each element with a non-null
	 * "success" flips mSubscribed, updates the row label if it is visible and persists the new
	 * value.
	 */
	@Override
	public void setVotesResult(String feedback, String commentId,
			String articleId) {
		String tip = null;
		if (feedback != null && !feedback.equals("")) {

			try {
				JSONArray result = new JSONArray(feedback);
				for (int i = 0; i < result.length(); i++) {
					JSONObject object = result.getJSONObject(i);
					// Success means the "success" key is present and not JSON null.
					boolean isResultSuccess = !object.isNull("success");
					if (isResultSuccess) {
						if (mPersonalList != null) {
							// list row 6 holds the weekly subscription state; it may be scrolled off screen
							View itemView = mPersonalList.getChildAt(6 - mPersonalList.getFirstVisiblePosition());
							tv_subscribed = itemView == null ? null : (TextView) itemView
									.findViewById(R.id.tv_sub);

							// Example: with mSubscribed "0", a success sets the label to
							// subscribed, the tip to the success text and the state to "1".
							if (mSubscribed.equals("0")) {
								if (tv_subscribed != null) {
									tv_subscribed
											.setText("已订阅");
								}
								tip = "订阅成功";
								mSubscribed = "1";
							} else {
								tip = "退订成功";
								if (tv_subscribed != null) {
									tv_subscribed.setText("未订阅");
								}
								mSubscribed = "0";
							}
							// Persisted so the next click on row 6 and the handler read the new
							// state.
							SharePrefUtil.getInstance(personalActivity)
									.setSubscribed(mSubscribed);
						}
					} else {
						// When the array has several elements, the toast shows only the last
						// element's tip.
						tip = "操作失败";
					}
				}
				if (tip != null) {
					ToastUtils.showToast(personalActivity, tip);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			jumpToMain();
			break;
		default:
			break;
		}

	}

	/**
	 * Starts the main screen and finishes this one, which the back button, system back and
	 * sign-out all use.
	 */
	private void jumpToMain() {
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		this.finish();
	}

	@Override
	public void onBackPressed() {
		jumpToMain();
		// Runs after jumpToMain has already started the main screen.
		super.onBackPressed();
	}
}
