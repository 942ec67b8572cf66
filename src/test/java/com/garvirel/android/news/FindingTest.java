/*
 * Drives the app's finding features under Robolectric against the stub server: search with
 * history, the tag cloud, weekly issues, offline channel download, and jumping to and reordering
 * channels. Each test starts from a new install and then walks screens through the AppRun kept in
 * run, with main holding the home activity so helpers can return to it. The step helpers build on
 * each other (home, then menu, then openSearch and search), and open the app only when main is
 * still null. The reading helpers walk view trees to pull out lists, row titles and texts, and get
 * reads the stub server's JSON directly to check what the app sent.
 */
package com.garvirel.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garvirel.android.commons.CustomListview.LJListView;
import com.garvirel.android.news.activity.ArticleDetailActivity;
import com.garvirel.android.news.activity.LabelArticleActivity;
import com.garvirel.android.news.activity.LabelCloudActivity;
import com.garvirel.android.news.activity.MainActivity;
import com.garvirel.android.news.activity.NewSearchResultActity;
import com.garvirel.android.news.activity.OfflineDownloadActivity;
import com.garvirel.android.news.activity.SearchActivity;
import com.garvirel.android.news.activity.WeeklyReadActivity;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.stubserver.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Finding jobs: search, tag cloud, weekly reading, offline download, jumping to and reordering channels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FindingTest {

	/**
	 * The session every step and screen helper acts on; they read and move run.current, so which
	 * activity it points at decides where a click lands.
	 */
	private AppRun run;
	/**
	 * Home activity captured by home(); menu() and search() test it for null to decide whether the
	 * app must still be opened, and openSearch points run back at it.
	 */
	private Activity main;

	/**
	 * Every test begins from AppRun.newInstall(), so results such as the history order do not
	 * depend on which test ran first.
	 */
	@Before
	public void newlyInstalled() {
		AppRun.newInstall();
	}

	@Test
	public void searchFromTheMenuMarksTheKeywordLoadsMoreOpensArticlesAndKeepsHistory() throws Exception {
		// main is still null here, so search() opens the app and its menu first.
		search("利率");
		assertEquals(NewSearchResultActity.class, run.current.getClass());
		// lists() returns the pager's lists in view-tree order, and index 0 is taken as the
		// relevance tab.
		List<String> byRelevance = titles(lists().get(0));
		assertEquals(3, byRelevance.size());
		TextView title = shown(run.current.getWindow().getDecorView(), "利率怎样做才有效");
		// The keyword has two characters, so exactly one colour span must cover characters 0 to 2
		// of this title.
		ForegroundColorSpan[] marks = ((Spanned) title.getText()).getSpans(0, 2, ForegroundColorSpan.class);
		assertEquals(1, marks.length);
		assertEquals(2, ((Spanned) title.getText()).getSpanEnd(marks[0]));
		// The right tab moves the pager to item 1, the date-ordered list.
		run.clickId(R.id.search_results_tabright);
		assertEquals(1, ((ViewPager) run.current.findViewById(R.id.search_results_viewpager)).getCurrentItem());
		List<String> byDate = titles(lists().get(1));
		// Both tabs hold the same articles, possibly in another order, so they are compared as
		// sets.
		assertEquals(new HashSet<String>(byRelevance), new HashSet<String>(byDate));
		run.clickItem(lists().get(1), byDate.get(1));
		assertEquals(ArticleDetailActivity.class, run.current.getClass());
		assertTrue(run.texts().contains(byDate.get(1)));

		search("的");
		LJListView list = lists().get(0);
		// The adapter count includes one header and one footer, so minus 2 leaves the 10 article
		// rows of the first page.
		assertEquals(10, list.getAdapter().getCount() - 2);
		// Selecting the last position brings the load-more footer on screen so its text can be
		// clicked.
		list.setSelection(list.getCount() - 1);
		run.settle().click("点击加载更多");
		assertEquals(20, list.getAdapter().getCount() - 2);

		// history, newest first; a row searches again
		openSearch();
		assertEquals(Arrays.asList("的", "利率"), titles((ListView) run.current.findViewById(R.id.search_listview)));
		run.clickItem("利率");
		assertEquals(NewSearchResultActity.class, run.current.getClass());
		// Searching again from the stored keyword gives the same relevance list as the first
		// search did.
		assertEquals(byRelevance, titles(lists().get(0)));
	}

	@Test
	public void searchRefusesAnEmptyKeywordSaysWhenNothingIsFoundAndClearsHistoryAfterConfirm() throws Exception {
		// A keyword of only spaces is refused: the screen stays on the search activity and shows a
		// toast.
		search("  ");
		assertEquals(SearchActivity.class, run.current.getClass());
		assertEquals("请输入搜索内容", run.toast());

		search("没有这个词");
		// Gives the empty result time to post before the screen text is read.
		run.idleFor(200);
		assertTrue(run.texts().contains("没有内容"));

		openSearch();
		run.click("清除搜索历史").clickDialog("取消");
		// After the cancel, the adapter still holds the single entry from the search above plus
		// its footer, hence the count minus 1.
		assertEquals(1, run.current.<ListView>findViewById(R.id.search_listview).getAdapter().getCount() - 1);
		// Only the confirm button clears the list.
		run.click("清除搜索历史").clickDialog("确定");
		assertFalse(run.texts().contains("没有这个词"));
		// the footer row left in the emptied list is no history entry: a tap on it opens nothing
		tap(run.current.<ListView>findViewById(R.id.search_listview), 0);
		run.idleFor(500);
		assertEquals(SearchActivity.class, run.current.getClass());
		// A newly opened search screen must also show the history cleared.
		openSearch();
		assertFalse(run.texts().contains("没有这个词"));
	}

	@Test
	public void tagCloudShowsSixRangesAndATagOpensItsArticles() throws Exception {
		menu().clickItem("标签云");
		assertEquals(LabelCloudActivity.class, run.current.getClass());
		List<String> texts = run.texts();
		assertTrue(texts.containsAll(Arrays.asList("一天内", "两天内", "一周以内", "一个月内", "一年内", "所有以前")));
		// a day's cloud holds the tags of the last day's articles, each used once; all time counts them all
		ListView day = labelList(0);
		// Tag titles carry a rank prefix such as 1., which titles() keeps because they are not
		// pure digits.
		assertEquals(Arrays.asList("1.财经", "2.利率"), titles(day).subList(0, 2));
		// Child 0 is the list's header, so child 2 is the second tag: its count, the 引用 label,
		// then the tag.
		assertEquals(Arrays.asList("1次", "引用", "2.利率"), texts(day.getChildAt(2)));
		run.click("所有以前");
		// Index 5 is the all-time range, in labelList's order from one day to all.
		ListView all = labelList(5);
		assertEquals(Arrays.asList("14次", "引用", "1.财经"), texts(all.getChildAt(1)));

		run.clickItem(day, "2.利率");
		assertEquals(LabelArticleActivity.class, run.current.getClass());
		assertTrue(run.texts().contains("利率"));
		List<String> articles = titles((ListView) run.current.findViewById(R.id.list_label_article));
		assertEquals(3, articles.size());
		// Every article of the tag must mention the tag in its title.
		for (String title : articles) {
			assertTrue(title, title.contains("利率"));
		}
	}

	@Test
	public void weeklyReadingOpensAtTheCurrentIssueAndThePickerChangesWeekAndYear() throws Exception {
		menu().clickItem("每周精读");
		assertEquals(WeeklyReadActivity.class, run.current.getClass());
		TextView title = (TextView) run.current.findViewById(R.id.tv_time);
		// Keeps only the digits of the title: for 第 followed by six digits, digits 0 to 3 give the
		// year and the rest the week.
		String issue = title.getText().toString().replaceAll("[^0-9]", "");
		int year = Integer.parseInt(issue.substring(0, 4));
		int week = Integer.parseInt(issue.substring(4));
		List<String> current = titles((ListView) run.current.findViewById(R.id.list_weekly));
		assertFalse(current.isEmpty());

		PopupWindow picker = picker();
		// A following week exists in the picker only below week 52; picking it must be refused and
		// leave the title unchanged.
		if (week < 52) {
			run.clickItem(picker.getContentView(), String.format("%d%02d", year, week + 1));
			assertEquals("抱歉，该期内容尚未发布，敬请期待", run.toast());
			assertEquals("第" + issue + "期", title.getText().toString());
		}
		// Week 1's previous issue is week 52 of the year before, so year Y week 1 gives (Y-1)52;
		// otherwise the week drops by one with zero padding, so week 10 gives 09.
		String previous = week > 1 ? String.format("%d%02d", year, week - 1) : (year - 1) + "52";
		// The picker lists one year at a time, so for week 1 the year is stepped back before last
		// year's week 52 can be clicked.
		if (week == 1) {
			picker.getContentView().findViewById(R.id.img_dec_year).performClick();
			run.settle();
		}
		run.clickItem(picker.getContentView(), previous);
		// Choosing a published issue closes the picker and retitles the screen.
		assertFalse(picker.isShowing());
		assertEquals("第" + previous + "期", title.getText().toString());
		List<String> before = titles((ListView) run.current.findViewById(R.id.list_weekly));
		assertFalse(before.isEmpty());
		// A different issue must list different articles.
		assertNotEquals(current, before);

		// The popup closed above, so it is opened again for the year change.
		picker = picker();
		picker.getContentView().findViewById(R.id.img_dec_year).performClick();
		run.settle();
		assertTrue(texts(picker.getContentView()).contains("" + (year - 1)));
		// Week 10 of the previous year, whose number already has two digits.
		run.clickItem(picker.getContentView(), (year - 1) + "10");
		assertEquals("第" + (year - 1) + "10期", title.getText().toString());
	}

	@Test
	public void offlineDownloadOfAChannelReadsItsListArticlesAndImagesWithoutTheServer() throws Exception {
		menu().clickId(R.id.offline_lay);
		assertEquals(OfflineDownloadActivity.class, run.current.getClass());
		run.click("开始下载");
		// With no channel switched on, the start button is refused with a toast.
		assertEquals("请至少选择一个频道", run.toast());

		channelSwitch("财经").performClick();
		// with the server down the download stops: the button offers to start again
		StubServer.stop();
		// The server is restarted in finally so the tests that follow still have it, even when the
		// click throws.
		try {
			run.current.findViewById(R.id.tv_offline_all).performClick();
			run.settle();
		} finally {
			StubServer.start();
		}
		assertTrue(run.texts().contains("开始下载"));
		// start, then pause at once: the button offers to start again
		run.current.findViewById(R.id.tv_offline_all).performClick();
		// A second click on the same button at once pauses the download before it can run on.
		run.current.findViewById(R.id.tv_offline_all).performClick();
		run.settle();
		assertTrue(run.texts().contains("开始下载"));
		// the menu shows the progress while the download runs, and the count of channels when it is done
		TextView menuProgress = (TextView) main.findViewById(R.id.offline_lay).findViewById(R.id.progress);
		run.current.findViewById(R.id.tv_offline_all).performClick();
		// Only one second passes, so the download is still running when the label is checked;
		// settle() below then lets it finish.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(View.VISIBLE, menuProgress.getVisibility());
		assertTrue(menuProgress.getText().toString(), menuProgress.getText().toString().startsWith("已下载 "));
		run.settle();
		assertEquals("已离线1个频道", run.toast());
		assertEquals(View.GONE, menuProgress.getVisibility());
		assertTrue(run.texts().contains("开始下载"));
		// The finished channel's row shows its offline marker.
		assertEquals(View.VISIBLE, ((View) channelSwitch("财经").getParent()).findViewById(R.id.image_offline_item).getVisibility());

		// no network and no server: the channel's list, its articles and their pictures open from the download
		StubServer.stop();
		try {
			// A null active network makes the phone look offline, so with the server also down
			// nothing can load from the network.
			ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
			shadowOf(cm).setActiveNetworkInfo(null);
			// Relaunching and opening the channel leaves only the download as a source for the
			// list.
			run.launch().click("财经");
			run.idleFor(1000);
			List<String> list = titles(visibleList());
			assertEquals(Arrays.asList("利率的五个误区", "汇率的五个误区", "债券市场的五个误区"), list.subList(0, 3));
			run.clickItem(visibleList(), list.get(1));
			assertEquals(ArticleDetailActivity.class, run.current.getClass());
			WebView web = (WebView) first(run.current.getWindow().getDecorView(), WebView.class);
			// The article is loaded as HTML with a base URL; its first img src is then put to the
			// page's WebViewClient, as the WebView itself would ask.
			String html = shadowOf(web).getLastLoadDataWithBaseURL().data;
			Matcher img = Pattern.compile("<img[^>]+src=\"([^\"]+)\"").matcher(html);
			assertTrue(html, img.find());
			WebResourceResponse picture = shadowOf(web).getWebViewClient().shouldInterceptRequest(web, img.group(1));
			Bitmap bitmap = BitmapFactory.decodeStream(picture.getData());
			// A decodable 640-pixel-wide bitmap shows that the client served the picture while the
			// server was down.
			assertEquals(640, bitmap.getWidth());
		} finally {
			StubServer.start();
		}
	}

	@Test
	public void channelsJumpAndReorderAndTheLoggedInOrderGoesToTheServer() throws Exception {
		home();
		// Opens the channel overlay on the home screen.
		run.clickId(R.id.channel_select);
		View overlay = main.findViewById(R.id.fragment_switch);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		ListView channels = (ListView) main.findViewById(R.id.switch_channel_listView);
		run.clickItem(channels, "财经");
		assertEquals(View.GONE, overlay.getVisibility());
		// 财经 is the first server category after the three fixed tabs, so the pager goes to item 3.
		assertEquals(3, ((ViewPager) main.findViewById(R.id.mViewPager)).getCurrentItem());

		run.clickId(R.id.btn_personal);
		run.type(R.id.et_user_login_name, "reader").type(R.id.et_user_login_code, "123456").clickId(R.id.login);
		// Login leaves run on another screen, and the channel overlay lives on the home activity,
		// so run is pointed back at main.
		run.current = main;
		run.clickId(R.id.channel_select).click("排序");
		// Dragging row 4 onto row 3 swaps the first two server categories.
		drag(channels, 4, 3);
		run.settle().click("完成");
		// After 完成 the mode button reads 排序 again.
		assertEquals("排序", ((TextView) main.findViewById(R.id.tv_switch)).getText().toString());
		List<String> strip = texts(main.findViewById(R.id.mRadioGroup_content));
		// The tab strip now has 商业 before 財经 after the three fixed tabs.
		assertEquals(Arrays.asList("最新", "推荐", "推送", "商业", "财经", "管理"), strip.subList(0, 6));
		// Reads the profile straight from the stub server with the app's stored token; its
		// category_sort shows ids 1 and 2 swapped.
		JSONObject profile = get("http://news.example/api/getUserInfo?access_token="
				+ SharePrefUtil.getInstance(main).getToken());
		assertEquals("2,1,3,4,5,6,7,8,9,10", profile.getString("category_sort"));

		// the order is kept: the app opened again shows it
		run.launch();
		assertEquals(strip, texts(run.current.findViewById(R.id.mRadioGroup_content)));
	}

	// ---- steps a user takes

	/** Opens the app, passing the guide on a first run, to the home screen. */
	private AppRun home() throws Exception {
		// A first run lands on the guide, whose 进入 button leads home; later runs open home
		// directly.
		run = new AppRun().launch();
		if (!(run.current instanceof MainActivity)) {
			run.click("进入");
		}
		// Kept so that later helpers can return to the home screen after other activities open.
		main = run.current;
		return run;
	}

	/** The home screen's side menu, opened. */
	private AppRun menu() throws Exception {
		// The first menu() call in a test opens the app.
		if (main == null) {
			home();
		}
		// The menu button belongs to the home screen, whatever activity run was on.
		run.current = main;
		return run.clickId(R.id.btn_top_menu);
	}

	/** The menu's search box. */
	private void openSearch() throws Exception {
		// Pointing run at main first lets this be called from any screen in the test.
		run.current = main;
		run.clickId(R.id.editText1);
		assertEquals(SearchActivity.class, run.current.getClass());
	}

	private void search(String keyword) throws Exception {
		// menu() is called only to open the app; openSearch then clicks the search box from main.
		if (main == null) {
			menu();
		}
		openSearch();
		// The click on 搜索 opens the result screen or, for a refused keyword, shows a toast.
		run.type(R.id.search_et, keyword).click("搜索");
	}

	/** The weekly issue picker, opened from the title. */
	private PopupWindow picker() throws Exception {
		run.clickId(R.id.tv_time);
		// Robolectric records the last popup the app showed, and it must be showing right after
		// the title click.
		PopupWindow picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(picker.isShowing());
		return picker;
	}

	/** The offline switch of a channel. */
	private View channelSwitch(String channel) {
		// Only the rows laid out as children are searched, so a channel scrolled off screen ends
		// in the AssertionError below.
		ListView list = (ListView) run.current.findViewById(R.id.offline_listview);
		for (int i = 0; i < list.getChildCount(); i++) {
			View row = list.getChildAt(i);
			if (channel.contentEquals(((TextView) row.findViewById(R.id.tv1_offline_item)).getText())) {
				return row.findViewById(R.id.toggle_offline_item);
			}
		}
		throw new AssertionError("no channel " + channel);
	}

	/** Taps a list's shown row near its left edge, as a finger would. */
	private static void tap(ListView list, int row) {
		View v = list.getChildAt(row);
		// x is 5 pixels from the left and y is the row's vertical middle; both events share down
		// time t, so the list sees them as one gesture.
		float y = v.getTop() + v.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, y, 0));
	}

	/** Presses a channel's drag handle and moves it onto another row, then lets go. */
	private static void drag(ListView list, int from, int to) {
		// from and to are adapter positions, turned into child indices by subtracting the first
		// visible position.
		View a = list.getChildAt(from - list.getFirstVisiblePosition());
		View b = list.getChildAt(to - list.getFirstVisiblePosition());
		// x is 10 pixels in from the right edge, and y goes from the middle of the from row to the
		// middle of the to row.
		float x = a.getWidth() - 10;
		float y0 = a.getTop() + a.getHeight() / 2f;
		float y1 = b.getTop() + b.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y0, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y1, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y1, 0));
	}

	// ---- reading the screen

	/** The result lists of the search screen: relevance, then date. */
	private List<LJListView> lists() {
		// Collects in depth-first view order, which the tests take as relevance first, date
		// second.
		List<LJListView> out = new ArrayList<LJListView>();
		all(run.current.getWindow().getDecorView(), LJListView.class, out);
		return out;
	}

	/** The tag list of one time range (0 one day ... 5 all). */
	private ListView labelList(int range) {
		ViewPager pager = (ViewPager) run.current.findViewById(R.id.label_cloud_viewpager);
		// setCurrentItem alone lays nothing out; page() idles the looper before it looks.
		pager.setCurrentItem(range);
		return page(pager, R.id.list_news);
	}

	/** The home list now on screen. */
	private ListView visibleList() {
		return page(run.current.findViewById(R.id.mViewPager), R.id.list_news);
	}

	/** The list in a pager's current page. */
	private static ListView page(View view, int listId) {
		ViewPager pager = (ViewPager) view;
		// Runs pending main-looper work so the pager has laid out its pages for the current item.
		shadowOf(Looper.getMainLooper()).idle();
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i);
			// Pages sit side by side one pager width apart, so the current one starts at item
			// times width; item 3 in a 480-pixel pager starts at 1440.
			if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
				return (ListView) page.findViewById(listId);
			}
		}
		throw new AssertionError("no page " + pager.getCurrentItem());
	}

	/** The first text of each row of a list (a row's title), header and footer left out. */
	private static List<String> titles(ListView list) {
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			// Child i shows the adapter position offset by the first visible position.
			int position = list.getFirstVisiblePosition() + i;
			// Headers take the first positions and footers the last, so both ranges are skipped.
			if (position < list.getHeaderViewsCount() || position >= list.getCount() - list.getFooterViewsCount()) {
				continue;
			}
			List<String> texts = texts(list.getChildAt(i));
			for (String t : texts) {
				// Pure numbers, 引用 and counts like 14次 are labels, not titles, so the first other
				// text is taken.
				if (!t.matches("[0-9]+|引用|[0-9]+次")) {
					out.add(t);
					break;
				}
			}
		}
		return out;
	}

	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		// Views that are not VISIBLE are skipped with their children, and empty TextViews add
		// nothing; texts come in depth-first order.
		if (v.getVisibility() == View.VISIBLE) {
			if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
				out.add(((TextView) v).getText().toString());
			}
			if (v instanceof ViewGroup) {
				for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
					out.addAll(texts(((ViewGroup) v).getChildAt(i)));
				}
			}
		}
		return out;
	}

	private static TextView shown(View v, String text) {
		// Returns the first TextView in depth-first order whose text equals the given text
		// exactly, or null.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView f = shown(((ViewGroup) v).getChildAt(i), text);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	private static <T extends View> void all(View v, Class<T> cls, List<T> out) {
		// A match is not searched further, so views of the same class nested inside a match are
		// not collected.
		if (cls.isInstance(v)) {
			out.add(cls.cast(v));
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all(((ViewGroup) v).getChildAt(i), cls, out);
			}
		}
	}

	/**
	 * Returns null when the tree has no view of that class.
	 */
	private static <T extends View> T first(View v, Class<T> cls) {
		List<T> out = new ArrayList<T>();
		all(v, cls, out);
		return out.isEmpty() ? null : out.get(0);
	}

	private static JSONObject get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		// The \A delimiter makes the Scanner's single token the whole response body, decoded as
		// UTF-8.
		try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
			return new JSONObject(s.next());
		}
	}
}
