/*
 * Drives the app under Robolectric through AppRun and checks screens, saved preferences and the
 * stub server's records. The static helpers form the shared path. home launches and passes the
 * guide, and settings opens the menu's settings entry. row, choose and subtitle then tap rows,
 * pick dialog entries and read the text shown under a row title. Tests that publish a release or
 * switch night mode put the server or the skin back in finally blocks, because later tests in the
 * same process see that state.
 */
package com.garvirel.android.news;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.garvirel.android.commons.customview.TwoStateToggleButton;
import com.garvirel.android.news.activity.AboutUsActivity;
import com.garvirel.android.news.activity.ArticleDetailActivity;
import com.garvirel.android.news.activity.ExternalPostActivity;
import com.garvirel.android.news.activity.FeedBackActivity;
import com.garvirel.android.news.activity.LoginActivity;
import com.garvirel.android.news.activity.MainActivity;
import com.garvirel.android.news.activity.PhoneRegisterAccountActivity;
import com.garvirel.android.news.activity.PrivacyActivity;
import com.garvirel.android.news.activity.SettingActivity;
import com.garvirel.android.news.tool.FileManager;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.WebViewClientTool;
import com.garvirel.stubserver.AppSite;
import com.garvirel.stubserver.StubServer;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * Settings and app jobs: night mode, the settings rows, feedback, upgrades, about and privacy, wiki links with the
 * in-app browser, and the two-state toggle. Tests share one process, so each sets the saved settings it rests on.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The home screen of a user who has passed the guide. */
	private static AppRun home() throws Exception {
		// The overload that takes a run lets a test create the run and change the stub server
		// before the first launch, as the upgrade-at-start test does.
		return home(new AppRun());
	}

	private static AppRun home(AppRun run) throws Exception {
		run.launch();
		// A launch can land on the guide rather than MainActivity, so the view showing 进入 is
		// tapped; a launch that already reached the home screen skips the tap.
		if (!(run.current instanceof MainActivity)) {
			run.click("进入");
		}
		assertEquals(MainActivity.class, run.current.getClass());
		return run;
	}

	private static AppRun settings(AppRun run) throws Exception {
		// The settings entry is reached through the top menu, so the menu button is tapped before
		// the entry is looked up by its text.
		run.clickId(R.id.btn_top_menu);
		run.clickItem("设置");
		assertEquals(SettingActivity.class, run.current.getClass());
		return run;
	}

	/** Taps a settings row by position, as a tap would (rows below the fold are not laid out). */
	private static AppRun row(AppRun run, int position) throws Exception {
		((ListView) run.current.findViewById(R.id.setting_list)).performItemClick(null, position, 0);
		// settle lets the click's work run before the caller checks the screen. Positions count
		// every row of the list, dividers included, so 3, 5 and 9 are dividers, while 8, 11 and 12
		// open feedback, the version check and about.
		return run.settle();
	}

	/** Picks an entry in the choice dialog that is showing. */
	private static void choose(AppRun run, String text) throws Exception {
		Dialog d = ShadowDialog.getLatestDialog();
		// ShadowDialog keeps the last dialog even after it closes, so the test first checks that
		// the latest one is really on screen.
		assertTrue(d.isShowing());
		run.clickItem(d.getWindow().getDecorView(), text);
		// The dialog must close on a pick; a choice that left it open fails here.
		assertFalse(d.isShowing());
	}

	private static String subtitle(AppRun run, String title) {
		List<String> t = run.texts();
		// This relies on the row's subtitle being the next text after its title in run.texts().
		// For a missing title, indexOf gives -1, so get(0) returns the first text rather than
		// failing.
		return t.get(t.indexOf(title) + 1);
	}

	/**
	 * Walks the tree depth first, parents before children, and collects every non-empty TextView
	 * text, Buttons included. It returns out so calls can be chained.
	 */
	private static List<String> texts(View v, List<String> out) {
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	private static List<String> dialogTexts() {
		// Reads the latest dialog whether or not it is still showing; callers check isShowing
		// where that matters.
		return texts(ShadowDialog.getLatestDialog().getWindow().getDecorView(), new ArrayList<String>());
	}

	/** Waits for background work until the app starts a screen outside itself (an installer, a browser). */
	private static Intent nextStarted() throws Exception {
		// Polls up to 50 times, 100 ms apart (about five seconds), and idles the main looper each
		// time so callbacks posted by background threads can start the activity. It returns null
		// if nothing starts, which makes the caller's next dereference fail.
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(100);
		}
		return null;
	}

	/** Lets a page the WebView shows finish loading, as the WebView would tell its client. */
	private static void pageFinished(WebView webView) {
		// The shadow WebView does not call its client itself, so onPageFinished is called by hand
		// with the last loaded URL. The client's reaction, such as a javascript: URL, then becomes
		// the last loaded URL.
		shadowOf(webView).getWebViewClient().onPageFinished(webView, shadowOf(webView).getLastLoadedUrl());
	}

	private static String fetch(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes next() return the whole stream as one token; an empty body throws
		// NoSuchElementException instead.
		String s = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return s;
	}

	@Test
	public void nightModeFromTheMenuRepaintsHomeAndMenuAndTheArticlePage() throws Exception {
		AppRun run = home();
		run.clickId(R.id.btn_top_menu);
		// Night mode must start off, which relies on the about test restoring skin type 0 in its
		// finally block.
		assertFalse(((ToggleButton) run.current.findViewById(R.id.switch_night_md)).isChecked());
		run.clickId(R.id.switch_night_md);
		// Skin type 1 is the value the switch saves for night mode.
		assertEquals(1, new SkinSettingManager(run.current).getSkinType());
		assertEquals(run.current.getResources().getColor(R.color.title_bar_bg_color_ng),
				((ColorDrawable) run.current.findViewById(R.id.top_title_bar).getBackground()).getColor());
		assertEquals(run.current.getResources().getColor(R.color.text_menu_color_ng),
				((TextView) run.current.findViewById(R.id.tv_night_mode)).getCurrentTextColor());

		run.clickId(R.id.btn_top_menu);
		run.clickItem("利率的五个误区");
		assertEquals(ArticleDetailActivity.class, run.current.getClass());
		// This WebView records loadUrl calls instead of loading, so the javascript URLs the
		// article client sends on page finish can be inspected; the real article WebView only
		// supplies the client and the base URL.
		final List<String> js = new ArrayList<String>();
		WebView page = new WebView(run.current) {
			@Override
			public void loadUrl(String url) {
				js.add(url);
			}
		};
		WebView webView = (WebView) run.current.findViewById(R.id.article_webview);
		// The article is shown with loadDataWithBaseURL, so its base URL is what gets passed as
		// the finished URL.
		shadowOf(webView).getWebViewClient().onPageFinished(page, shadowOf(webView).getLastLoadDataWithBaseURL().baseUrl);
		assertTrue(js.toString(), js.contains("javascript:setNightMode(true)"));
	}

	@Test
	public void settingsRowsSaveTheirChoicesAndDividersDoNothing() throws Exception {
		AppRun run = settings(home());
		SharePrefUtil prefs = SharePrefUtil.getInstance(run.current);
		run.clickItem("字体大小");
		choose(run, "小");
		assertEquals("小", subtitle(run, "字体大小"));
		// The choice 小 is expected to be saved as the font value at index 2.
		assertEquals(prefs.getFontValue(2), prefs.getFontSize(prefs.getDefaultFontSize()));
		run.clickItem("加载图片");
		choose(run, "不加载");
		assertEquals("不加载", subtitle(run, "加载图片"));
		// 不加载 saves image mode 2 and 直接浏览 saves wiki mode 1; the wiki test sets these numbers
		// directly later.
		assertEquals(2, prefs.getImgMode());
		run.clickItem("百科条目打开方式");
		choose(run, "直接浏览");
		assertEquals("直接浏览", subtitle(run, "百科条目打开方式"));
		assertEquals(1, prefs.getOpenWikiMode());

		// Tapping a divider must neither leave SettingActivity nor open a dialog, which is checked
		// by identity against the last dialog left by the choices above.
		Dialog last = ShadowDialog.getLatestDialog();
		for (int divider : new int[] { 3, 5, 9 }) {
			row(run, divider);
			assertEquals(SettingActivity.class, run.current.getClass());
			assertTrue(last == ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void clearCacheShowsTheSizeThenClearsAndPushAndShareWork() throws Exception {
		AppRun run = home();
		// A 4096-byte file in the save folder makes the size under 清除缓存 end in KB before clearing;
		// after clearing, the file is gone and the size reads 0B.
		File saved = new File(FileManager.getSaveFilePath(), "saved.jpg");
		FileOutputStream out = new FileOutputStream(saved);
		out.write(new byte[4096]);
		out.close();
		settings(run);
		assertTrue(subtitle(run, "清除缓存"), subtitle(run, "清除缓存").endsWith("KB"));
		run.clickItem("清除缓存");
		assertFalse(saved.exists());
		assertEquals("缓存已清除", run.toast());
		assertEquals("0B", subtitle(run, "清除缓存"));

		ListView list = (ListView) run.current.findViewById(R.id.setting_list);
		list.setSelection(10);
		run.settle();
		// Row 10 is the push toggle. setSelection scrolls it into view and settle lays it out. Its
		// child index is its position minus the first visible position, so with first visible 4 it
		// is child 6.
		ToggleButton push = (ToggleButton) list.getChildAt(10 - list.getFirstVisiblePosition()).findViewById(R.id.toggle_offline_item);
		assertTrue(push.isShown() && push.isChecked());
		// Each click flips the saved push flag, so two clicks leave it on again.
		push.performClick();
		assertFalse(SharePrefUtil.getInstance(run.current).getUserPushFlag());
		push.performClick();
		assertTrue(SharePrefUtil.getInstance(run.current).getUserPushFlag());

		run.clickItem("分享给朋友");
		// The share entry shows a PopupWindow rather than a dialog, so it is read from the
		// application's shadow.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		assertTrue(texts(popup.getContentView(), new ArrayList<String>()).toString(),
				texts(popup.getContentView(), new ArrayList<String>()).contains("新浪微博"));
	}

	@Test
	public void feedbackRefusesEmptyContentAndSendsTheRest() throws Exception {
		AppRun run = settings(home());
		row(run, 8);
		assertEquals(FeedBackActivity.class, run.current.getClass());
		// Counting first lets the test find its own entry in the server's list, which other tests
		// may already have filled.
		int before = AppSite.feedback().size();
		run.clickId(R.id.btn_sent);
		// An empty send is refused in the app: the toast appears and the server's list does not
		// grow.
		assertEquals("反馈内容不能为空", run.toast());
		assertEquals(before, AppSite.feedback().size());

		// The content has spaces at both ends, and the saved content is checked below without
		// them.
		run.type(R.id.feedback_content, " 希望增加字体设置 ").type(R.id.feedback_email, "reader@example.com");
		// the feedback server is busy at first and answers late with an error: the submitting dialog goes
		Map<String, StubServer.Handler> routes = ReflectionHelpers.getStaticField(StubServer.class, "routes");
		// Replaces the submit route for one click with a handler that sleeps a second and answers
		// 503. put returns the old handler, so finally restores it even if the click throws.
		StubServer.Handler submit = routes.put("/appfeedback/submit", r -> {
			Thread.sleep(1000);
			StubServer.Response busy = StubServer.Response.text("text/plain", "busy");
			busy.status = 503;
			return busy;
		});
		try {
			run.clickId(R.id.btn_sent);
		} finally {
			routes.put("/appfeedback/submit", submit);
		}
		assertEquals("服务器无反应", run.toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the route restored, the same typed fields are sent again.
		run.clickId(R.id.btn_sent);
		assertEquals("提交成功，感谢您的反馈", run.toast());
		assertTrue(run.current.isFinishing());
		// get(before) is the first entry added during this test.
		JSONObject sent = AppSite.feedback().get(before);
		assertEquals("希望增加字体设置", sent.getString("content"));
		assertEquals("reader@example.com", sent.getString("contact"));
		assertEquals("APP-NEWS", sent.getString("channel"));
	}

	@Test
	public void startSavesNewConfigFetchesNewResourcesAndOffersANewVersionThatCanBeIgnored() throws Exception {
		SharePrefUtil prefs = SharePrefUtil.getInstance(RuntimeEnvironment.getApplication());
		// Saved versions of zero are below the server's version 1 for both config and resources,
		// so the launch must fetch and save both.
		prefs.setResVersionCd(0);
		prefs.setAppConfigCd(0);
		prefs.setUpdateVersion(11, false);
		AppRun run = new AppRun();
		// Publishing 12 before the launch makes the start's version check offer it. finally
		// republishes 11 with no file, so later tests are offered no upgrade.
		AppSite.release(12, "1.2", "夜间模式更柔和", new byte[100]);
		try {
			home(run);
			assertEquals(1, prefs.getAppConfigCd());
			assertEquals("推荐你使用资讯客户端，随时随地阅读精选好文。", prefs.getAppConfigContent());
			assertEquals(1, prefs.getResVersionCd());
			String css = "https://static.newsapp.example/news/app/article.css";
			// The fetched CSS is cached under the Md5FileNameGenerator name of its URL, and the
			// cached text must equal what the server serves.
			File cached = new File(FileManager.getSaveFilePath(), new Md5FileNameGenerator().generate(css));
			assertEquals(fetch(css), new String(Files.readAllBytes(cached.toPath()), StandardCharsets.UTF_8));

			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertTrue(dialogTexts().toString(), dialogTexts().contains("v 1.2版\n夜间模式更柔和"));
			// Declining is expected to be remembered: a fresh launch on the same run must show no
			// new dialog, which is checked by dialog identity.
			run.clickDialog("以后再说");
			assertFalse(ShadowDialog.getLatestDialog().isShowing());

			Dialog ignored = ShadowDialog.getLatestDialog();
			run.launch();
			assertTrue(ignored == ShadowDialog.getLatestDialog());
		} finally {
			AppSite.release(11, "1.1", "", null);
		}
	}

	@Test
	public void manualCheckSaysLatestOrDownloadsTheNewVersionAndOpensTheInstaller() throws Exception {
		AppRun run = settings(home());
		// The server offers the app's own version code at first, so the check answers that this is
		// the newest version.
		row(run, 11);
		assertEquals("当前已是最新版本", run.toast());

		byte[] apk = "new version".getBytes(StandardCharsets.UTF_8);
		// A small known byte array lets the downloaded file be compared byte for byte with what
		// the server sent.
		AppSite.release(12, "1.2", "修复若干问题", apk);
		try {
			row(run, 11);
			assertTrue(dialogTexts().toString(), dialogTexts().contains("发现新版本"));
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
			// The download runs in the background, so nextStarted polls until the installer intent
			// appears; its data is the path of the saved file.
			Intent install = nextStarted();
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			AppSite.release(11, "1.1", "", null);
		}
	}

	@Test
	public void aboutShowsTheVersionOnTheDayOrNightPageAndPrivacyLoadsItsPage() throws Exception {
		AppRun run = settings(home());
		row(run, 12);
		assertEquals(AboutUsActivity.class, run.current.getClass());
		WebView about = (WebView) run.current.findViewById(R.id.about_webView);
		assertEquals("file:///android_asset/index.html", shadowOf(about).getLastLoadedUrl());
		// Only after onPageFinished does the page receive its version through a javascript URL;
		// before it, only the asset was loaded.
		pageFinished(about);
		assertEquals("javascript:setVersion('1.1','11')", shadowOf(about).getLastLoadedUrl());

		// A fresh run turns night mode on from the menu so about loads its night page; finally
		// sets skin type 0 so later tests start in day mode.
		run = home();
		run.clickId(R.id.btn_top_menu);
		run.clickId(R.id.switch_night_md);
		try {
			row(run.clickItem("设置"), 12);
			about = (WebView) run.current.findViewById(R.id.about_webView);
			assertEquals("file:///android_asset/about_night.html", shadowOf(about).getLastLoadedUrl());
		} finally {
			new SkinSettingManager(run.current).setSkinType(0, 1);
		}

		// Privacy is reached from the login screen's register page. Its URL is also fetched from
		// the stub server to check that the page defines setVersion for the app to call.
		run = home().clickId(R.id.btn_personal);
		assertEquals(LoginActivity.class, run.current.getClass());
		run.clickId(R.id.btn_register);
		assertEquals(PhoneRegisterAccountActivity.class, run.current.getClass());
		run.clickId(R.id.privacy_tip);
		assertEquals(PrivacyActivity.class, run.current.getClass());
		WebView privacy = (WebView) run.current.findViewById(R.id.about_webView);
		String url = shadowOf(privacy).getLastLoadedUrl();
		assertEquals("http://www.newsapp.example/privacy", url);
		String page = fetch(url);
		assertTrue(page.contains("隐私政策") && page.contains("function setVersion("));
		pageFinished(privacy);
		assertEquals("javascript:setVersion('1.1','11')", shadowOf(privacy).getLastLoadedUrl());
	}

	@Test
	public void wikiLinkGoesByTheChosenModeAndTheBrowserMenuWorks() throws Exception {
		// WebViewClientTool keeps the first article screen for the life of the process; start as a new process would.
		Field instance = WebViewClientTool.class.getDeclaredField("instance");
		instance.setAccessible(true);
		// Clearing the static field makes the next article screen the kept one, so the client
		// below belongs to this test's article.
		instance.set(null, null);
		AppRun run = home();
		SharePrefUtil prefs = SharePrefUtil.getInstance(run.current);
		prefs.setOpenWikiMode(2);
		prefs.setDownLoadWikiChosen(false);
		run.clickItem("利率的五个误区");
		ArticleDetailActivity article = (ArticleDetailActivity) run.current;
		WebView webView = (WebView) article.findViewById(R.id.article_webview);
		String html = shadowOf(webView).getLastLoadDataWithBaseURL().data;
		// The link is cut from the article HTML, from the wiki host up to the next double quote,
		// so it is the href exactly as the page holds it.
		int at = html.indexOf("http://wiki.newsapp.example/");
		String link = html.substring(at, html.indexOf('"', at));
		WebViewClient client = shadowOf(webView).getWebViewClient();
		// a resource URL that is not a valid URI (a space) is left to the WebView's own loading
		assertNull(client.shouldInterceptRequest(webView, "http://static.newsapp.example/news/app/no such.css"));

		// wiki app missing, "ask me": the download dialog; remembering "browse" makes browsing the mode
		client.shouldOverrideUrlLoading(webView, link);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		assertEquals("立即下载", ask.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		((CheckBox) ask.findViewById(R.id.checkBox_remember_my_choice)).performClick();
		// With remember checked, the negative button browses in the app and saves browse as mode
		// 1.
		ask.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		run.settle();
		assertEquals(ExternalPostActivity.class, run.current.getClass());
		WebView browser = (WebView) run.current.findViewById(R.id.external_webview);
		assertEquals(link, shadowOf(browser).getLastLoadedUrl());
		assertEquals(1, prefs.getOpenWikiMode());

		// In the browser menu, tv_update reloads the same link, tv_cancel only closes the menu,
		// and tv_open hands the link to an outside app with ACTION_VIEW.
		run.clickId(R.id.external_post_open);
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		menu.getContentView().findViewById(R.id.tv_update).performClick();
		assertFalse(menu.isShowing());
		assertEquals(link, shadowOf(browser).getLastLoadedUrl());
		run.clickId(R.id.external_post_open);
		menu.getContentView().findViewById(R.id.tv_cancel).performClick();
		assertFalse(menu.isShowing());
		run.clickId(R.id.external_post_open);
		menu.getContentView().findViewById(R.id.tv_open).performClick();
		// The start is read from the current activity's shadow, since ExternalPostActivity makes
		// it.
		Intent open = shadowOf(run.current).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(link, open.getDataString());

		// the remembered mode skips the dialog
		AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
		client.shouldOverrideUrlLoading(webView, link);
		// The latest alert dialog must be the same object after the call, which shows no dialog
		// was built. The browser start may come through posted work, so nextStarted waits for it.
		assertTrue(shown == ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(ExternalPostActivity.class.getName(), nextStarted().getComponent().getClassName());

		// with the wiki app installed, "open in the app" hands the link to it
		PackageInfo wiki = new PackageInfo();
		wiki.packageName = "com.garvirel.android.wiki";
		// Robolectric's package manager then reports the wiki app as installed. Mode 0 opens the
		// link in it, wrapped in the two schemes asserted below.
		shadowOf(article.getPackageManager()).installPackage(wiki);
		prefs.setOpenWikiMode(0);
		client.shouldOverrideUrlLoading(webView, link);
		assertEquals("garvirel-wiki:garvirel-news://" + link, nextStarted().getDataString());
	}

	@Test
	public void twoStateToggleButtonSelectsTheTappedSide() throws Exception {
		// Robolectric builds the attributes the view reads for its two button labels.
		AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.leftText, "是")
				.addAttribute(R.attr.rightText, "否").build();
		TwoStateToggleButton toggle = new TwoStateToggleButton(RuntimeEnvironment.getApplication(), attrs);
		Button left = (Button) toggle.findViewById(R.id.button_yes);
		Button right = (Button) toggle.findViewById(R.id.button_no);
		assertEquals("是", left.getText().toString());
		assertEquals("否", right.getText().toString());
		// The value is -1 before any tap, 1 after the right button and 0 after the left. Selecting
		// left also clears right's selected state.
		assertEquals(-1, toggle.getValue());
		right.performClick();
		assertEquals(1, toggle.getValue());
		left.performClick();
		assertEquals(0, toggle.getValue());
		assertFalse(right.isSelected());
	}
}
