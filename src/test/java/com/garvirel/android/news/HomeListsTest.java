/*
 * Checks the home screen's channel tabs and channel lists against the stub news server, comparing
 * what the app shows with what a direct request returns. Each test opens the app through home(),
 * which passes the guide when it shows, then reaches the current channel page through the pager's
 * adapter and its list_news list. get() asks the server as a separate client, optionally under its
 * own User-agent, so a test can change server state, such as a vote, behind the app's back. The
 * offline test stops the stub server and restarts it in finally.
 */
package com.garvirel.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garvirel.stubserver.StubServer;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;

/** The home screen's channels and channel lists, against the stub news server. */
@RunWith(RobolectricTestRunner.class)
public class HomeListsTest {

	@Test
	public void homeTabsAreTheFixedChannelsThenTheServersCategories() throws Exception {
		// There is no new install here, so the guide may or may not show; home() handles both
		// cases.
		AppRun run = home();
		// The three fixed tabs come first, then each server category by name in server order.
		List<String> expected = new ArrayList<String>(List.of("最新", "推荐", "推送"));
		JSONArray categories = new JSONArray(get("http://news.newsapp.example/api/listCategory", null));
		for (int i = 0; i < categories.length(); i++) {
			expected.add(categories.getJSONObject(i).getString("name"));
		}
		List<String> texts = run.texts();
		// Other texts come before the tabs on screen, so the comparison starts at the first 最新.
		int first = texts.indexOf("最新");
		assertEquals(expected, texts.subList(first, first + expected.size()));
	}

	@Test
	public void channelPageListsItsArticlesWithTitleThumbnailAndVotes() throws Exception {
		AppRun.newInstall();
		AppRun run = home();
		JSONObject channel = new JSONArray(get("http://news.newsapp.example/api/listCategory", null)).getJSONObject(0);
		run.click(channel.getString("name"));
		JSONArray ids = new JSONArray(get("http://news.garvirel.com/api/listArticleCategory?categoryId="
				+ channel.getString("id") + "&start=0&num=10", null));
		JSONArray articles = new JSONArray(get("http://news.garvirel.com/api/GetArticle?ids="
				+ ids.join(",").replace("\"", "") + "&info=true&stats=true", null));
		ListView list = list(run);
		// Header and footer rows are not articles, hence the minus 2.
		assertEquals(ids.length(), list.getAdapter().getCount() - 2);
		for (int i = 0; i < articles.length(); i++) {
			// Position i+1 skips the header; each row view is built afresh from the adapter, so
			// rows below the fold are checked too.
			View row = list.getAdapter().getView(i + 1, null, list);
			assertEquals(articles.getJSONObject(i).getString("title"), text(row, R.id.home_list_title));
			assertEquals(articles.getJSONObject(i).getString("votes"), text(row, R.id.tv_zan));
		}
		// the first row on screen shows its article's thumbnail from the server
		BitmapDrawable shown = (BitmapDrawable) ((ImageView) list.getChildAt(1).findViewById(R.id.home_list_image)).getDrawable();
		try (InputStream in = new URL(articles.getJSONObject(0).getString("imagethumb")).openStream()) {
			// Comparing the top-left pixel of the server's thumbnail with the shown bitmap ties
			// the image to this article.
			assertEquals(BitmapFactory.decodeStream(in).getPixel(0, 0), shown.getBitmap().getPixel(0, 0));
		}
		// a row's favourite area asks a logged-out reader to log in
		list.getChildAt(1).findViewById(R.id.rl_favor).performClick();
		assertEquals("请先登录！", run.toast());
	}

	@Test
	public void loadMoreAppendsTheNextPageAndPullToRefreshRereadsTheCounts() throws Exception {
		AppRun run = home();
		JSONObject channel = new JSONArray(get("http://news.newsapp.example/api/listCategory", null)).getJSONObject(0);
		run.click(channel.getString("name"));
		String ids = "http://news.garvirel.com/api/listArticleCategory?categoryId=" + channel.getString("id");
		ListView list = list(run);
		// num=100 fetches the channel's whole id list; after one load-more the list must hold all
		// of them.
		int total = new JSONArray(get(ids + "&start=0&num=100", null)).length();
		assertEquals(10, list.getAdapter().getCount() - 2);

		// Scrolling to the footer and letting a frame pass puts its load-more text on screen.
		list.setSelection(list.getAdapter().getCount() - 1);
		frame();
		run.click("点击加载更多");
		assertEquals(total, list.getAdapter().getCount() - 2);
		// With every article loaded, the footer no longer offers more.
		assertFalse(run.texts().contains("点击加载更多"));

		// another reader votes for the first article; pulling the list down shows the new count
		list.setSelection(0);
		frame();
		String id = new JSONArray(get(ids + "&start=0&num=1", null)).getString(0);
		int votes = new JSONArray(get("http://news.garvirel.com/api/GetArticle?ids=" + id + "&stats=true", null))
				.getJSONObject(0).getInt("votes");
		get("http://news.garvirel.com/api/voteArticle?id=" + id, "other reader " + System.nanoTime());
		long t = SystemClock.uptimeMillis();
		// A drag from y=10 down to y=400 at the top of the list is the pull-down that refreshes
		// it.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 100, 400, 0));
		run.settle();
		// Position 1 is the first article, which must now show one more vote.
		assertEquals("" + (votes + 1), text(list.getAdapter().getView(1, null, list), R.id.tv_zan));
		// the refreshed full page can be loaded past again
		list.setSelection(list.getAdapter().getCount() - 1);
		frame();
		// After the refresh the list holds one page again, so the footer offers more.
		assertTrue(run.texts().contains("点击加载更多"));
	}

	@Test
	public void withTheServerDownTheCachedListShowsAndAnUncachedChannelShowsNoNetwork() throws Exception {
		AppRun run = home();
		JSONArray categories = new JSONArray(get("http://news.newsapp.example/api/listCategory", null));
		// The first article's title is read while the server is still up.
		String title = text(list(run).getAdapter().getView(1, null, list(run)), R.id.home_list_title);
		StubServer.stop();
		try {
			// With the server down, the relaunched home list must still show the same first title.
			run.launch();
			assertEquals(title, text(list(run).getAdapter().getView(1, null, list(run)), R.id.home_list_title));

			// a channel never opened has nothing cached
			run.click(categories.getJSONObject(categories.length() - 1).getString("name"));
			frame();
			// The no-network layout of the page becomes visible.
			assertEquals(View.VISIBLE, page(run).findViewById(R.id.nonet_layout).getVisibility());
		} finally {
			StubServer.start();
		}
	}

	/** The app started as a user starts it, on its home screen (past the guide when the guide shows). */
	private static AppRun home() throws Exception {
		// Touch mode is set before launch, as on a phone in use.
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		AppRun run = new AppRun().launch();
		return run.texts().contains("进入") ? run.click("进入") : run;
	}

	/** Lets the main looper's clock pass a frame or so: the screen lays out and draws again. */
	private static void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** The view of the channel page on screen. */
	private static View page(AppRun run) {
		ViewPager pager = (ViewPager) run.current.findViewById(R.id.mViewPager);
		// Takes the view of the fragment the adapter gives for the current item.
		return ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
	}

	private static ListView list(AppRun run) {
		return (ListView) page(run).findViewById(R.id.list_news);
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Asks the server directly, as another client would. */
	private static String get(String url, String userAgent) throws Exception {
		URLConnection conn = new URL(url).openConnection();
		if (userAgent != null) {
			// Sent only when a caller names a client, as the vote request does.
			conn.setRequestProperty("User-agent", userAgent);
		}
		try (InputStream in = conn.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}
}
