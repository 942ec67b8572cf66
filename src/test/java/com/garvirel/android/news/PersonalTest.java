package com.garvirel.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.garvirel.android.news.activity.ArticleCommentActivity;
import com.garvirel.android.news.activity.ArticleDetailActivity;
import com.garvirel.android.news.activity.ClipImageActivity;
import com.garvirel.android.news.activity.PersonalActivity;
import com.garvirel.android.news.activity.PersonalInfoActivity;
import com.garvirel.android.news.activity.SettingPersonalInfoActivity;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.stubserver.PassportApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The personal centre: profile, avatar, city, my comments, my articles, my favourites, weekly e-mail. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PersonalTest {
	/**
	 * A home-list article that the comment and favourite tests open.
	 */
	private static final String ARTICLE = "内容营销的五个误区";

	private AppRun run;
	private Activity main;

	@Before
	public void newlyInstalled() {
		AppRun.newInstall();
	}

	@Test
	public void centreShowsTheCachedProfileAtOnceThenSyncsItRenewingAnExpiredToken() throws Exception {
		personalCentre();
		// The nickname the stub passport server holds for the logged-in account.
		String nickname = PassportApi.account(token()).nickname;
		assertTrue(run.texts().contains(nickname));

		// the access token expires, then the user opens the centre again
		tokenExpires();
		String expired = token();
		main.findViewById(R.id.btn_personal).performClick();
		// Builds the centre from the intent the home screen started. Right after setup it shows
		// the cached profile, before any network answer.
		run.current = Robolectric.buildActivity(PersonalActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertTrue(run.texts().contains(nickname));
		run.settle();
		// settle() lets the sync run, which replaces the expired token with a renewed one.
		assertNotEquals(expired, token());
		assertNotNull(PassportApi.account(token()));
		assertTrue(run.texts().contains("未订阅"));

		run.clickItem(nickname);
		assertEquals(PersonalInfoActivity.class, run.current.getClass());
		assertTrue(run.texts().contains("reader@example.com"));
	}

	@Test
	public void aProfileFieldIsSavedOnlyWhenChangedAndValidThenShowsInTheProfile() throws Exception {
		Activity info = personalInfo();
		// The centre opened before the profile, kept to return to it after the token is renewed.
		Activity centre = PersonalActivity.getAct();
		run.clickItem("邮箱");
		// Saving an unchanged field is refused.
		run.click("保存");
		assertEquals("您尚未修改内容", run.toast());
		// An address with no dot after the @ is refused.
		run.type(R.id.et_content, "reader@example").click("保存");
		assertEquals("邮箱格式出错，请重新输入", run.toast());

		run.current = info;
		run.clickItem("自定义头衔");
		run.type(R.id.et_content, "资深读者").click("保存");
		// The title needs 10 articles or 50 comments; the toast shows the seeded account has
		// neither.
		assertEquals("发表文章数达10条或评论数达50条才可设置头衔~", run.toast());

		// saved after the token has expired: it is renewed first
		tokenExpires();
		run.current = info;
		run.clickItem("昵称");
		// The clock adds 0 to 999, so the saved name differs from earlier runs.
		String nickname = "读者" + System.currentTimeMillis() % 1000;
		run.type(R.id.et_content, nickname).click("保存");
		run.backTo(info);
		assertEquals("信息修改成功", run.toast());
		assertTrue(run.texts().contains(nickname));
		// back in the centre opened before the renewal, the weekly e-mail goes with the renewed token
		run.current = centre;
		run.clickItem("每周精读");
		run.clickDialog("订阅");
		assertEquals("订阅成功", run.toast());
		openCentre();
		assertTrue(run.texts().contains(nickname));

		// the login has ended meanwhile: the renewal is refused and the saving dialog goes
		tokenExpires();
		((SharedPreferences) ReflectionHelpers.getStaticField(SharePrefUtil.class, "preferences")).edit()
				.putString("login_token", "ended").commit();
		run.current = info;
		run.clickItem("昵称");
		run.type(R.id.et_content, nickname + "2").click("保存");
		// A refused renewal must still close the saving dialog.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void anAvatarFromTheAlbumOrTheCameraIsClippedUploadedAndShown() throws Exception {
		Activity info = personalInfo();
		run.clickItem("头像");
		run.clickDialog("从相册选择");
		Intent album = shadowOf(info).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
		// A red 300 × 200 picture stands for the album choice.
		File picture = picture(Color.RED, new File(info.getCacheDir(), "album.png"));
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		run.settle();
		assertEquals(ClipImageActivity.class, run.current.getClass());
		// Accepts the clip, which uploads the avatar.
		run.click("确定");
		run.backTo(info);
		assertEquals("头像修改成功", run.toast());
		assertEquals(Color.RED, centreColour(info.findViewById(R.id.roundedImageView1)));

		// the centre downloads the new avatar from the server
		openCentre();
		assertEquals(Color.RED, centreColour(run.current.findViewById(R.id.imageView1)));

		// the phone's media store, which Android asks about the photo's file before it starts the camera app
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		run.current = info;
		run.clickItem("头像");
		run.clickDialog("拍照");
		Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// Writes the photo where the camera was told to put it.
		picture(Color.BLUE, new File(output.getPath()));
		// Android ended the profile screen while the camera app was open, and makes it anew for the photo
		Bundle state = new Bundle();
		// Saves the screen's state and rebuilds it from that state. The photo must then be found
		// from the saved state, not from fields of the old screen.
		ReflectionHelpers.callInstanceMethod(info, "onSaveInstanceState", ReflectionHelpers.ClassParameter.from(Bundle.class, state));
		info = Robolectric.buildActivity(PersonalInfoActivity.class, info.getIntent()).setup(state).get();
		// Null data: the photo exists only in the output file.
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
		run.current = info;
		run.settle();
		run.click("确定");
		run.backTo(info);
		assertEquals(Color.BLUE, centreColour(info.findViewById(R.id.roundedImageView1)));
	}

	@Test
	@Config(shadows = PhoneGeocoder.class)
	public void theLocatedCityShowsAboveHotAndAllCitiesAndIsSavedToTheProfile() throws Exception {
		// the user allows locating, and the phone knows where it is
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		// PhoneGeocoder answers 杭州市 for points within 0.1 degrees of these coordinates.
		here.setLatitude(30.27);
		here.setLongitude(120.15);
		// Dated now, so the location is current.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);

		Activity info = personalInfo();
		run.clickItem("所在城市");
		// The located city shows next to the hot cities.
		assertTrue(run.texts().containsAll(Arrays.asList("杭州", "北京", "上海")));
		ListView list = (ListView) run.current.findViewById(R.id.city_select_list);
		// 遵义 sits at the end of the full city list, so the list is scrolled to the bottom.
		list.setSelection(list.getCount() - 1);
		run.settle();
		assertTrue(run.texts().contains("遵义"));
		list.setSelection(0);
		run.settle();

		run.clickItem("杭州");
		run.backTo(info);
		assertEquals("信息修改成功", run.toast());
		assertTrue(run.texts().contains("杭州"));
	}

	@Test
	public void myCommentsListOpenAndDeleteAfterTheConfirm() throws Exception {
		personalCentre();
		run.current = main;
		run.clickItem(ARTICLE);
		run.clickId(R.id.tv_article_write_comment);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		((EditText) popup.getContentView().findViewById(R.id.et_reply_comment)).setText("说得在理");
		popup.getContentView().findViewById(R.id.btn_reply_comment).performClick();
		run.settle();

		Activity centre = openCentre();
		run.clickItem("我的评论");
		assertTrue(run.texts().containsAll(Arrays.asList("说得在理", ARTICLE)));
		run.clickItem("说得在理");
		assertEquals(ArticleCommentActivity.class, run.current.getClass());
		assertTrue(run.texts().contains(ARTICLE));

		// later the token has expired: the list shows what it kept, and the token is renewed before deleting
		tokenExpires();
		run.current = centre;
		run.clickItem("我的评论");
		assertTrue(run.texts().contains("说得在理"));
		run.clickId(R.id.imgbReplyComment);
		run.clickDialog("确定");
		assertEquals("评论删除成功", run.toast());
		// Gives the deletion time to reach the list before it is read.
		run.idleFor(500);
		assertFalse(run.texts().contains("说得在理"));
		assertTrue(run.texts().contains("没有评论"));
	}

	@Test
	public void myArticlesListAndOpen() throws Exception {
		personalCentre();
		run.clickItem("我的文章");
		// the first row's title comes after the pull-to-refresh header's two texts
		List<String> texts = run.texts();
		String title = texts.get(texts.indexOf("我的文章") + 3);
		assertFalse(texts.contains("暂时没有内容"));
		run.clickItem(title);
		assertEquals(ArticleDetailActivity.class, run.current.getClass());
		assertTrue(run.texts().contains(title));
	}

	@Test
	public void myFavouritesSyncOpenAndDeleteSelectedAfterTheConfirm() throws Exception {
		personalCentre();
		run.current = main;
		run.clickItem(ARTICLE);
		run.click("收藏");

		openCentre();
		run.clickItem("我的收藏");
		Activity favor = run.current;
		assertTrue(run.texts().contains(ARTICLE));
		run.clickItem(ARTICLE);
		assertEquals(ArticleDetailActivity.class, run.current.getClass());

		// the cancel of a favourite since taken down failed earlier and goes again with the next one
		DBManager.getInstance().insert2FarvorFroum(favor, "3099999");
		DBManager.getInstance().insert2CancelFarvorFailFroum(favor, "3099999");
		run.current = favor;
		run.click("编辑");
		// Delete with nothing selected is refused.
		run.click("删除");
		assertEquals("请选择要删除的条目", run.toast());
		run.click("全选");
		run.click("删除");
		run.clickDialog("确定");
		assertEquals("已取消收藏", run.toast());
		run.idleFor(500);
		assertTrue(run.texts().contains("你还没有收藏任何文章"));
	}

	@Test
	public void weeklyEmailNeedsABoundEmailThenSubscribesAndUnsubscribes() throws Exception {
		Activity info = personalInfo();
		// the user clears the e-mail from the profile
		run.clickItem("邮箱");
		// Saving an empty address clears the bound e-mail.
		run.type(R.id.et_content, "").click("保存");
		run.backTo(info);

		Activity centre = openCentre();
		run.clickItem("每周精读");
		// Without an e-mail, subscribing offers to bind one first.
		run.clickDialog("去绑定");
		assertEquals(SettingPersonalInfoActivity.class, run.current.getClass());
		assertTrue(run.texts().contains("请输入邮箱地址"));
		run.type(R.id.et_content, "reader@example.com").click("保存");

		run.current = centre;
		run.clickItem("每周精读");
		run.clickDialog("订阅");
		assertEquals("订阅成功", run.toast());
		assertTrue(run.texts().contains("已订阅"));
		run.clickItem("每周精读");
		run.clickDialog("退订");
		assertEquals("退订成功", run.toast());
		assertTrue(run.texts().contains("未订阅"));
	}

	/** Opens the app, logs in with the seeded account as a user would, and opens the personal centre. */
	private Activity personalCentre() throws Exception {
		run = new AppRun().launch();
		// Clicks 进入 without checking, so it needs a run where the guide shows.
		run.click("进入");
		main = run.current;
		run.clickId(R.id.btn_personal);
		run.type(R.id.et_user_login_name, "reader").type(R.id.et_user_login_code, "123456").clickId(R.id.login);
		return openCentre();
	}

	/** From the home screen, the personal centre button. */
	private Activity openCentre() throws Exception {
		run.current = main;
		run.clickId(R.id.btn_personal);
		assertEquals(PersonalActivity.class, run.current.getClass());
		return run.current;
	}

	/** Logs in and opens the profile from the centre's header. */
	private Activity personalInfo() throws Exception {
		personalCentre();
		// The centre's header row shows the nickname.
		run.clickItem(PassportApi.account(token()).nickname);
		return run.current;
	}

	/** Time passes: the access token expires. */
	private void tokenExpires() {
		PassportApi.expireAccessTokens();
		// The app stores token time in seconds. Setting it one second in the past makes the app
		// treat the token as expired before it asks the server.
		SharePrefUtil.getInstance(main).setTokenTime(System.currentTimeMillis() / 1000 - 1);
	}

	private static String token() {
		return SharePrefUtil.getInstance(RuntimeEnvironment.getApplication()).getToken();
	}

	/** Answers the media store's scan of a file with the file's own address. */
	public static class MediaStoreProvider extends ContentProvider {
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			// Answers with a file URI for the path given as arg.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			// True tells the platform the provider started.
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** The phone's geocoding service: the place the city test's location is in. */
	@Implements(Geocoder.class)
	public static class PhoneGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reports a geocoder as present, so the app asks it for the city.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address address = new Address(Locale.CHINA);
			// Within 0.1 degrees of the test's location the city is 杭州市; anywhere else it is 北京市.
			address.setLocality(Math.abs(latitude - 30.27) < 0.1 && Math.abs(longitude - 120.15) < 0.1 ? "杭州市" : "北京市");
			return Collections.singletonList(address);
		}
	}

	/** A photo of one colour, as the album or the camera would give. */
	private static File picture(int colour, File file) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so every pixel keeps the exact colour.
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		// Closed before the picture is handed over, so the file is complete when it is read.
		out.close();
		return file;
	}

	/** The colour in the middle of the picture an image view shows, rounded to pure red, blue or other. */
	private static int centreColour(View view) {
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
		// The middle pixel, away from the corners of a rounded avatar.
		int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		// The limits allow for scaling and blending. Any other colour is returned as it is, so a
		// failing assertion shows it.
		if (Color.red(c) > 200 && Color.green(c) < 50 && Color.blue(c) < 50) {
			return Color.RED;
		}
		if (Color.blue(c) > 200 && Color.red(c) < 50 && Color.green(c) < 50) {
			return Color.BLUE;
		}
		return c;
	}
}
