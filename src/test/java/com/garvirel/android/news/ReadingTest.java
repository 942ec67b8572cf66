/*
 * Robolectric tests drive the news app's reading features against a stub server: opening an
 * article from the home list, likes, favourites, sharing, the picture gallery, comment lists and
 * the menu's comment collection. Each test starts from home(), which launches a fresh AppRun,
 * passes the guide if shown and logs the user out, then taps views through AppRun and checks
 * screens, toasts, preferences, broadcasts and the DBManager failure queues. A server outage is
 * made with StubServer.stop() inside try, with start() in finally, so later tests always find the
 * server up; an offline phone is made by nulling the ConnectivityManager's active network. When a
 * screen hands back to an earlier one, the test sets run.current back by hand so the next taps
 * reach the right screen.
 */
package com.garvirel.android.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.ClipboardManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import com.garvirel.android.news.activity.ArticleCommentActivity;
import com.garvirel.android.news.activity.ArticleDetailActivity;
import com.garvirel.android.news.activity.CommentCollectActivity;
import com.garvirel.android.news.activity.GuideActivity;
import com.garvirel.android.news.activity.ImagePagerActivity;
import com.garvirel.android.news.activity.LoginActivity;
import com.garvirel.android.news.activity.MyFavorActivity;
import com.garvirel.android.news.activity.WeiboEntryActivity;
import com.garvirel.android.news.bean.WFUserBean;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.stubserver.StubServer;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.tencent.weibo.sdk.android.api.WeiboAPI;
import com.tencent.weibo.sdk.android.component.sso.AuthHelper;

import java.io.File;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	// The stub server's store and the app's singletons outlive a test, so each test has its own articles.
	/** "品牌定位的五个误区" by 陈静, recommended, with two featured comments. */
	private static final String READ = "3100007";
	/** "目标管理的五个误区" by 刘洋: two comments, of which 晨光's is featured. */
	private static final String ARTICLE = "3100003";
	/**
	 * Liked twice in a row: only the first tap counts.
	 */
	private static final String LIKED = "3100033";
	/** An article and one of its comments, liked while the server is down. */
	private static final String MISSED = "3100032";
	/**
	 * Exact text of the comment row liked while the server is down; row() matches it in full, not
	 * as a part.
	 */
	private static final String MISSED_COMMENT = "期待作者的下一篇。";
	/** Liked while the server is down, then again once it is back. */
	private static final String RELIKED = "3100036";
	/**
	 * Favoured after logging in, then dropped again from My Favourites.
	 */
	private static final String FAVOURED = "3100034";
	/**
	 * Title that finds this article's row in My Favourites.
	 */
	private static final String FAVOURED_TITLE = "定价策略的五个误区";
	/** Favoured while the phone is offline. */
	private static final String OFFLINE = "3100035";
	/**
	 * Its row must still be in My Favourites after the other one is dropped.
	 */
	private static final String OFFLINE_TITLE = "远程办公的五个误区";
	/** "消费数据的五个误区", with no comment in the seed. */
	private static final String PAGED = "3100041";

	@Test
	public void aRowOfTheHomeListOpensTheArticleWithItsBodyTopicsAndFeaturedCommentsAndMarksItRead() throws Exception {
		AppRun run = home();
		// The article sits in the recommended tab, so that tab must be open before its row can be
		// tapped.
		run.click("推荐");
		run.clickItem("品牌定位的五个误区");
		assertEquals(ArticleDetailActivity.class, run.current.getClass());
		assertTrue(run.texts().toString(), run.texts().contains("品牌定位的五个误区"));
		assertTrue(run.texts().toString(), String.join("|", run.texts()).contains("陈静"));

		// The body is loaded with loadDataWithBaseURL, so the shadow's last data holds the article
		// HTML.
		WebView web = (WebView) run.current.findViewById(R.id.article_webview);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("品牌定位成为品牌领域讨论最多的话题之一"));
		// The WebView's font size comes from the preference, not a fixed value.
		assertEquals(SharePrefUtil.getInstance(run.current).getDefaultFontSize(), web.getSettings().getDefaultFontSize());
		// Related reading, featured comments and the underline script appear only after
		// onPageFinished, which Robolectric does not call by itself.
		pageFinished(run);
		assertEquals("javascript:setUnderLine(true)", shadowOf(web).getLastLoadedUrl());
		assertTrue(run.texts().toString(), run.texts().contains("相关阅读"));
		assertTrue(run.texts().toString(), run.texts().contains("老字号的五个误区"));
		assertTrue(run.texts().toString(), run.texts().contains("精彩评论"));
		// The read mark is kept in preferences under the article id.
		assertTrue(SharePrefUtil.getInstance(run.current).getReadSet().contains(READ));
		boolean told = false;
		// Other broadcasts may be sent too, so every sent intent is checked and the results are
		// ORed.
		for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			told |= "com.garvirel.android.news.readed".equals(sent.getAction());
		}
		assertTrue(told);
	}

	@Test
	public void aLikeCountsOnceAndALikeTheServerMissedIsSentAtTheNextStart() throws Exception {
		AppRun run = home();
		open(run, LIKED);
		TextView zan = (TextView) run.current.findViewById(R.id.tv_article_zan);
		// The starting count is read from the screen, so the check holds whatever the store
		// already has.
		int votes = Integer.parseInt(zan.getText().toString());
		run.clickId(R.id.ll_article_zan);
		assertEquals("投票成功", run.toast());
		assertEquals("" + (votes + 1), zan.getText().toString());
		// A second tap is refused with a toast and leaves the count at votes + 1.
		run.clickId(R.id.ll_article_zan);
		assertEquals("您已投过票了", run.toast());
		assertEquals("" + (votes + 1), zan.getText().toString());

		open(run, MISSED);
		ArticleDetailActivity article = (ArticleDetailActivity) run.current;
		zan = (TextView) article.findViewById(R.id.tv_article_zan);
		votes = Integer.parseInt(zan.getText().toString());
		// The comment list is opened by id; an empty title is enough for it.
		run.start(new Intent(article, ArticleCommentActivity.class).putExtra("id", MISSED).putExtra("title", ""));
		int commentVotes = Integer.parseInt(text(row(run, MISSED_COMMENT), R.id.tv_comment_rec_count));
		StubServer.stop();
		// try/finally restarts the server even if a step fails, since the server is shared with
		// later tests.
		try {
			row(run, MISSED_COMMENT).findViewById(R.id.lay_vote).performClick();
			run.settle();
			// With the server down the screen still reports success and adds one; the like is
			// queued locally instead.
			assertEquals("投票成功", run.toast());
			assertEquals("" + (commentVotes + 1), text(row(run, MISSED_COMMENT), R.id.tv_comment_rec_count));
			// The comment screen is on top, so the article screen is put back as current for its
			// like button.
			run.current = article;
			run.clickId(R.id.ll_article_zan);
		} finally {
			StubServer.start();
		}
		// The toast was shown by the offline tap; it is checked after the restart.
		assertEquals("投票成功", run.toast());
		assertEquals("" + (votes + 1), zan.getText().toString());
		// The failed article like is now in the vote-fail table.
		assertTrue(DBManager.getInstance().isExitArticleVoteFail(article, MISSED));

		// A new start sends the queued likes: afterwards the article entry is gone and the comment
		// queue query returns null.
		run.launch();
		assertFalse(DBManager.getInstance().isExitArticleVoteFail(run.current, MISSED));
		assertNull(DBManager.getInstance().queryFromCommentVoteFailFroum(run.current));
		open(run, MISSED);
		// Read again from the server, the count shows the like the server missed.
		assertEquals("" + (votes + 1), ((TextView) run.current.findViewById(R.id.tv_article_zan)).getText().toString());
		run.start(new Intent(article, ArticleCommentActivity.class).putExtra("id", MISSED).putExtra("title", ""));
		assertEquals("" + (commentVotes + 1), text(row(run, MISSED_COMMENT), R.id.tv_comment_rec_count));
	}

	@Test
	public void aLikeQueuedOfflineIsDroppedFromTheQueueWhenMadeAgainOnline() throws Exception {
		AppRun run = home();
		open(run, RELIKED);
		StubServer.stop();
		try {
			// Tapped while down, so the like is queued.
			run.clickId(R.id.ll_article_zan);
		} finally {
			StubServer.start();
		}
		assertTrue(DBManager.getInstance().isExitArticleVoteFail(run.current, RELIKED));
		// The same like made online succeeds and takes the entry out of the queue.
		run.clickId(R.id.ll_article_zan);
		assertEquals("投票成功", run.toast());
		assertFalse(DBManager.getInstance().isExitArticleVoteFail(run.current, RELIKED));
	}

	@Test
	public void aFavouriteAsksALoggedOutUserToLogInOneMadeOfflineIsSentAtTheNextStartAndDroppingOneInMyFavouritesReloadsThem() throws Exception {
		AppRun run = home();
		open(run, FAVOURED);
		ArticleDetailActivity article = (ArticleDetailActivity) run.current;
		// Logged out, the favourite tap opens the login screen instead.
		run.clickId(R.id.tv_article_favor);
		assertEquals(LoginActivity.class, run.current.getClass());
		logIn(run);
		// Back on the article, the favourite is done once the login succeeds.
		run.current = article;
		assertEquals("收藏成功", run.toast());
		assertTrue(run.texts().contains("已收藏"));

		open(run, OFFLINE);
		ConnectivityManager network = (ConnectivityManager) article.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The live network info is kept so it can be restored after the offline tap.
		NetworkInfo online = network.getActiveNetworkInfo();
		// With no active network the app treats the phone as offline.
		shadowOf(network).setActiveNetworkInfo(null);
		run.clickId(R.id.tv_article_favor);
		assertEquals("收藏成功", run.toast());
		assertTrue(run.texts().contains("已收藏"));
		// Restored before the relaunch, so the queued favourite can be sent at start.
		shadowOf(network).setActiveNetworkInfo(online);
		run.launch();
		assertFalse(DBManager.getInstance().isExitFavorFail(run.current, OFFLINE));

		// My Favourites shows both the online and the offline favourite.
		run.start(new Intent(article, MyFavorActivity.class));
		MyFavorActivity favourites = (MyFavorActivity) run.current;
		assertTrue(run.texts().contains(OFFLINE_TITLE));
		run.clickItem(FAVOURED_TITLE);
		assertTrue(run.texts().contains("已收藏"));
		// A second tap on the favourite button removes it and the label goes back to 收藏.
		run.clickId(R.id.tv_article_favor);
		assertEquals("取消收藏", run.toast());
		assertTrue(run.texts().contains("收藏"));
		// My Favourites gets the article screen's result and reloads: the dropped title is gone,
		// the offline one stays.
		back(run, favourites);
		assertFalse(run.texts().contains(FAVOURED_TITLE));
		assertTrue(run.texts().contains(OFFLINE_TITLE));
	}

	@Test
	public void shareSendsTheStoryLinkBySmsMailClipboardWeiboAndTencentWeibo() throws Exception {
		AppRun run = home();
		open(run, ARTICLE);
		ArticleDetailActivity article = (ArticleDetailActivity) run.current;
		// Each share text ends with this story link.
		String link = "http://news.newsapp.example/story/" + ARTICLE;

		share(run, R.id.share_sns);
		Intent sms = shadowOf(article).getNextStartedActivity();
		// The SMS share uses the mms-sms type and puts the text in sms_body.
		assertEquals("vnd.android-dir/mms-sms", sms.getType());
		assertTrue(sms.getStringExtra("sms_body").endsWith(link));
		share(run, R.id.share_email);
		// Mail goes through a chooser, so the mail intent sits inside EXTRA_INTENT.
		Intent mail = shadowOf(article).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).endsWith(link));
		share(run, R.id.share_copy);
		// The clipboard holds the link alone, with no other text.
		assertEquals(link, ((ClipboardManager) article.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
		assertEquals("链接已复制", run.toast());

		// Static hooks make the next login and share of both SDKs succeed; finally resets them,
		// since statics outlive the test.
		SsoHandler.nextLogin = new SsoHandler.Identity("weibo-uid", "weibo-token");
		WeiboShareSDK.shareAllowed = true;
		AuthHelper.nextLogin = new AuthHelper.Identity("tx-openid", "tx-name", "tx-token");
		WeiboAPI.shareAllowed = true;
		try {
			share(run, R.id.share_sina);
			run.settle();
			// The Sina share passes through WeiboEntryActivity, which finishes itself after
			// success.
			assertEquals(WeiboEntryActivity.class, run.current.getClass());
			assertEquals("分享成功", run.toast());
			assertTrue(run.current.isFinishing());
			run.current = article;
			// Clears the Sina toast so the next check sees the Tencent share's own toast.
			ShadowToast.reset();
			share(run, R.id.share_tengxun);
			run.settle();
			assertEquals("分享成功", run.toast());
		} finally {
			SsoHandler.nextLogin = null;
			WeiboShareSDK.shareAllowed = false;
			AuthHelper.nextLogin = null;
			WeiboAPI.shareAllowed = false;
		}
	}

	@Test
	public void aTapOnAPictureOfTheArticleOpensTheGalleryThatSwipesAndSavesThePicture() throws Exception {
		AppRun run = home();
		open(run, ARTICLE);
		pageFinished(run);
		WebView web = (WebView) run.current.findViewById(R.id.article_webview);
		// The non-greedy group takes the JSON array up to the first "];" after var album=.
		Matcher album = Pattern.compile("var album=(\\[.*?\\]);").matcher(shadowOf(web).getLastLoadDataWithBaseURL().data);
		assertTrue(album.find());
		// the page's script on a tap on its second picture
		Object page = shadowOf(web).getJavascriptInterface("newsApp");
		// The interface class need not be public, so the method is made accessible before invoke.
		Method openImage = page.getClass().getMethod("openImage", String.class, String.class, boolean.class);
		openImage.setAccessible(true);
		// Album JSON, the id of the second picture and false: the pager opens on picture 2 of 2.
		openImage.invoke(page, album.group(1), ARTICLE + "-2", false);
		run.settle();
		assertEquals(ImagePagerActivity.class, run.current.getClass());
		assertEquals("2", ((TextView) run.current.findViewById(R.id.tv_curren_img)).getText().toString());
		assertEquals("/2", ((TextView) run.current.findViewById(R.id.tv_albums_total)).getText().toString());

		((ViewPager) run.current.findViewById(R.id.pager)).setCurrentItem(0);
		// The counter follows the page shown, so swiping to item 0 shows 1.
		assertEquals("1", ((TextView) run.current.findViewById(R.id.tv_curren_img)).getText().toString());
		run.settle();
		new File(Environment.getExternalStorageDirectory(), "DCIM").mkdirs(); // as on a device
		// Saving writes the picture shown, so DCIM/Camera then holds exactly one png.
		run.clickId(R.id.btn_save_pic);
		assertEquals("图片已为您保存到相册", run.toast());
		File[] saved = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera").listFiles();
		assertEquals(1, saved.length);
		assertTrue(saved[0].getName().endsWith(".png"));
	}

	@Test
	public void allCommentsOfTheArticleAreListedAndAUserWritesRepliesWithTheNameAndLikes() throws Exception {
		AppRun run = home();
		open(run, ARTICLE);
		pageFinished(run);
		// The link to all comments is part of the page shown after onPageFinished.
		run.click("查看全部评论");
		assertEquals(ArticleCommentActivity.class, run.current.getClass());
		ArticleCommentActivity comments = (ArticleCommentActivity) run.current;
		assertTrue(run.texts().toString(), run.texts().contains("目标管理的五个误区"));
		assertTrue(run.texts().contains("第二点说得好，值得收藏。"));
		assertTrue(run.texts().contains("转给同事看看。"));

		run.clickId(R.id.tv_article_comment_write);
		// Logged out, the write tap shows a dialog; its 登录 button opens the login screen.
		run.clickDialog("登录");
		logIn(run);
		run.current = comments;
		run.clickId(R.id.tv_article_comment_write);
		View box = popup();
		((EditText) box.findViewById(R.id.et_reply_comment)).setText("  ");
		box.findViewById(R.id.btn_reply_comment).performClick();
		assertEquals("请输入评论内容", run.toast());
		((EditText) box.findViewById(R.id.et_reply_comment)).setText("说得对，我们也在做。");
		box.findViewById(R.id.btn_reply_comment).performClick();
		run.settle();
		assertEquals("评论成功", run.toast());
		assertTrue(run.texts().contains("说得对，我们也在做。"));

		// The reply icon opens the box filled with "@" and the commenter's name and a space.
		row(run, "晨光").findViewById(R.id.img_comment_rec).performClick();
		box = popup();
		assertEquals("@晨光 ", ((EditText) box.findViewById(R.id.et_reply_comment)).getText().toString());
		((EditText) box.findViewById(R.id.et_reply_comment)).append("同意");
		box.findViewById(R.id.btn_reply_comment).performClick();
		run.settle();
		assertTrue(run.texts().contains("@晨光 同意"));
		row(run, "晨光").findViewById(R.id.img_comment_rec).performClick();
		// A tap on the empty area outside the box closes the popup.
		popup().findViewById(R.id.reply_comment_emptyView).performClick();
		assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());

		// The same TextView is read after the retry, so the row view must be reused rather than
		// rebuilt.
		TextView votes = (TextView) row(run, "晨光").findViewById(R.id.tv_comment_rec_count);
		int before = Integer.parseInt(votes.getText().toString());
		StubServer.stop();
		try {
			// The offline like must not count twice once the online like goes through.
			row(run, "晨光").findViewById(R.id.lay_vote).performClick();
			run.settle();
		} finally {
			StubServer.start();
		}
		row(run, "晨光").findViewById(R.id.lay_vote).performClick();
		run.settle();
		assertEquals("投票成功", run.toast());
		assertEquals("" + (before + 1), votes.getText().toString());
		// Null means no comment like is left in the failure queue.
		assertNull(DBManager.getInstance().queryFromCommentVoteFailFroum(run.current));
	}

	@Test
	public void theCommentListPagesByTenAndAnExpiredLoginIsRenewedBeforeTheReplyBoxOpens() throws Exception {
		AppRun run = home();
		// Logged in first so the token can be sent with the direct posts.
		run.start(new Intent(run.current, LoginActivity.class));
		logIn(run);
		SharePrefUtil prefs = SharePrefUtil.getInstance(run.current);
		// Eleven numbered comments, one more than a page; row() later finds the first by its text.
		for (int i = 1; i <= 11; i++) {
			post("http://news.portal.example/api/submitComment", "article_id=" + PAGED + "&content=%E7%AC%AC" + i
					+ "%E6%9D%A1&access_token=" + prefs.getToken());
		}
		// Token time is in seconds; a minute in the past makes the login expired.
		long expired = System.currentTimeMillis() / 1000 - 60;
		prefs.setTokenTime(expired);
		run.start(new Intent(run.current, ArticleCommentActivity.class).putExtra("id", PAGED).putExtra("title", "消费数据的五个误区"));
		AbsListView list = (AbsListView) run.current.findViewById(R.id.article_comment_list);
		// The adapter holds two rows besides the comments, so ten comments means one full page.
		assertEquals(10, list.getAdapter().getCount() - 2);
		// Scrolling near the end shows the load-more row; its tap brings the eleventh comment.
		list.setSelection(list.getCount() - 2);
		run.settle();
		run.click("点击加载更多");
		assertTrue(list.getAdapter().getCount() - 2 >= 11);

		row(run, "第1条").findViewById(R.id.img_comment_rec).performClick();
		run.settle();
		// Opening the reply box renews the token first, moving its time forward.
		assertTrue(prefs.getTokenTime() > expired);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
		// The reply is filled with the seeded account's name, the author of these comments.
		assertEquals("@reader ", ((EditText) popup().findViewById(R.id.et_reply_comment)).getText().toString());

		// Expired again, so the renewal is also checked from the article's featured comments.
		prefs.setTokenTime(expired);
		open(run, ARTICLE);
		pageFinished(run);
		View featured = run.current.findViewById(R.id.ll_article_comments);
		((ViewGroup) featured).getChildAt(0).findViewById(R.id.img_comment_rec).performClick();
		run.settle();
		assertTrue(prefs.getTokenTime() > expired);
		assertEquals("@晨光 ", ((EditText) popup().findViewById(R.id.et_reply_comment)).getText().toString());
	}

	/** A form sent straight to the server, as from another phone of the same reader. */
	private static void post(String url, String form) throws Exception {
		// setDoOutput makes HttpURLConnection send a POST, with the form as body in UTF-8.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.getBytes("UTF-8"));
		// Any status but 200 fails the test at once.
		assertEquals(200, c.getResponseCode());
		// Closing the input stream ends the exchange.
		c.getInputStream().close();
	}

	@Test
	public void theMenusCommentCollectionListsLatestAndFeaturedCommentsToReplyLikeAndOpenAndShowsThemOffline() throws Exception {
		AppRun run = home();
		run.clickId(R.id.btn_top_menu);
		run.clickItem("评论汇");
		assertEquals(CommentCollectActivity.class, run.current.getClass());
		CommentCollectActivity collect = (CommentCollectActivity) run.current;
		// Fragment 0 lists the latest comments, fragment 1 the featured ones.
		AbsListView latest = (AbsListView) collect.getFragment(0).getView().findViewById(R.id.list_news);
		AbsListView featured = (AbsListView) collect.getFragment(1).getView().findViewById(R.id.list_news);
		// More than two entries, with the header, means at least items 0 and 1 exist for rowAt.
		assertTrue(latest.getCount() > 2);
		assertTrue(featured.getCount() > 2);
		// Featured comments are ordered by likes, most first.
		assertTrue(votes(rowAt(featured, 0)) >= votes(rowAt(featured, 1)));
		assertTrue(votes(rowAt(featured, 1)) >= 6);

		View first = rowAt(latest, 0);
		// The name is read before login, as the box is later checked against it.
		String name = text(first, R.id.tv_username);
		first.findViewById(R.id.imgbReplyComment).performClick();
		run.clickDialog("登录");
		logIn(run);
		run.current = collect;
		rowAt(latest, 0).findViewById(R.id.imgbReplyComment).performClick();
		EditText box = (EditText) popup().findViewById(R.id.et_reply_comment);
		assertEquals("@" + name + " ", box.getText().toString());
		box.append("有同感");
		popup().findViewById(R.id.btn_reply_comment).performClick();
		run.settle();
		assertEquals("评论成功", run.toast());
		// The new reply shows first in the latest list.
		assertEquals("@" + name + " 有同感", text(rowAt(latest, 0), R.id.tv_comment_content));
		// a login that expired while the list was open is renewed before the reply box opens
		long expired = System.currentTimeMillis() / 1000 - 1;
		SharePrefUtil.getInstance(collect).setTokenTime(expired);
		rowAt(latest, 0).findViewById(R.id.imgbReplyComment).performClick();
		run.settle();
		assertTrue(SharePrefUtil.getInstance(collect).getTokenTime() > expired);

		View second = rowAt(latest, 1);
		int before = votes(second);
		second.findViewById(R.id.lay_vote).performClick();
		run.settle();
		assertEquals("投票成功", run.toast());
		// The same row view shows the new count right away.
		assertEquals(before + 1, votes(second));

		String title = text(second, R.id.article_title);
		// The title link opens the article; a tap on the row itself opens its comment list.
		second.findViewById(R.id.comment_articel).performClick();
		run.settle();
		assertEquals(ArticleDetailActivity.class, run.current.getClass());
		assertTrue(run.texts().contains(title));
		run.current = collect;
		run.clickItem(text(second, R.id.tv_comment_content));
		assertEquals(ArticleCommentActivity.class, run.current.getClass());
		assertTrue(run.texts().contains(title));

		// With no network, a new collection screen still shows the reply first.
		shadowOf((ConnectivityManager) collect.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		run.start(new Intent(collect, CommentCollectActivity.class));
		latest = (AbsListView) ((CommentCollectActivity) run.current).getFragment(0).getView().findViewById(R.id.list_news);
		assertEquals("@" + name + " 有同感", text(rowAt(latest, 0), R.id.tv_comment_content));
	}

	/** The row that shows the list's item at this index (the list has a header above its items). */
	private static View rowAt(AbsListView list, int index) {
		// Item index plus one for the header, less the first visible position: with item 5 and
		// first visible 3, child 3 is returned. Rows not laid out give null.
		return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private static int votes(View row) {
		// Fails with NumberFormatException if the count is not a whole number.
		return Integer.parseInt(text(row, R.id.tv_votes));
	}

	/** The reply box shown last. */
	private static View popup() {
		// Only the latest popup is seen, so a box opened before another popup is not reachable
		// here.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	/** The shown list row that holds this text. */
	private static View row(AppRun run, String text) {
		// Only rows laid out now are searched, and the first match wins.
		AbsListView list = (AbsListView) run.current.findViewById(R.id.article_comment_list);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (shows(list.getChildAt(i), text)) {
				return list.getChildAt(i);
			}
		}
		// Lists every text on screen so a failure shows what was there.
		throw new AssertionError("no row shows " + text + " in " + run.texts());
	}

	private static boolean shows(View v, String text) {
		// contentEquals needs the whole text to match, so a part never counts.
		if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
			return true;
		}
		// Searches children depth first, down to any level.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (shows(((ViewGroup) v).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Taps 分享 and then this entry of the share panel. */
	private static void share(AppRun run, int entry) throws Exception {
		run.current.findViewById(R.id.tv_article_share).performClick();
		// The share panel is the latest popup once 分享 is tapped.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
	}

	/** A fresh home screen (past the first-run guide) with no one logged in. */
	private static AppRun home() throws Exception {
		AppRun run = new AppRun().launch();
		// The guide shows only on the first run, so it is passed only when present.
		if (run.current instanceof GuideActivity) {
			run.click("进入");
		}
		// Earlier tests may have left a login, so each test starts logged out.
		WFUserBean.clearUserInfo();
		return run;
	}

	/** Logs in on the login screen with the passport's seeded account. */
	private static void logIn(AppRun run) throws Exception {
		// type returns the run, so the calls chain.
		run.type(R.id.et_user_login_name, "reader").type(R.id.et_user_login_code, "123456").clickId(R.id.login);
	}

	/** Back from the current screen to the one that started it for a result, which gets that result. */
	private static void back(AppRun run, Activity to) throws Exception {
		Activity from = run.current;
		from.onBackPressed();
		// Robolectric does not hand results back by itself, so the result code and intent of the
		// closed screen go to the one that asked, with the request it started.
		shadowOf(to).receiveResult(shadowOf(to).getNextStartedActivityForResult().intent, shadowOf(from).getResultCode(),
				shadowOf(from).getResultIntent());
		run.current = to;
		// Settled so the reload caused by the result can finish.
		run.settle();
	}

	/** Opens the article as a search result or the comment collection does: by its id. */
	private static void open(AppRun run, String id) throws Exception {
		// Started from the application with only the id extra, as the shared entry points do.
		run.start(new Intent(RuntimeEnvironment.getApplication(), ArticleDetailActivity.class).putExtra("id", id));
	}

	/** The WebView has shown the page: its client hears onPageFinished, as on a device. */
	private static void pageFinished(AppRun run) throws Exception {
		WebView web = (WebView) run.current.findViewById(R.id.article_webview);
		// The base URL of the last loaded data is passed, as a real load would report.
		shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadDataWithBaseURL().baseUrl);
		// Settled so work queued by the page-finish callback runs before the checks.
		run.settle();
	}
}
