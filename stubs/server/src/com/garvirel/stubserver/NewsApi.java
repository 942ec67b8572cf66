package com.garvirel.stubserver;

import com.garvirel.stubserver.NewsStore.Article;
import com.garvirel.stubserver.NewsStore.Comment;
import com.garvirel.stubserver.StubServer.Request;
import com.garvirel.stubserver.StubServer.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The news API (/api/*, server A of the app) on its store {@link NewsStore}: channel and article id
 * lists, GetArticle with its projections, comments, votes, favourites, tags, weekly issues and
 * search; plus the store's images (/images/*.png). The profile endpoints of /api are PassportApi's.
 * Errors of actions come as HTTP 200 with [{"errorno":N}] (nested per id for comma lists); lists
 * that need a login answer {"error":..,"errorno":10001} to an unknown token, which the id parsers
 * take as no list.
 */
public class NewsApi {

	static final int TOKEN_INVALID = 10001;
	/** Unknown id or missing field: no message of its own in the app ("操作失败，请重试"). */
	static final int BAD_REQUEST = 10003;
	static final int VOTED = 10401;
	static final int COLLECTED = 10501;
	static final int NOT_COLLECTED = 10502;

	private static NewsStore store;

	static void register() {
		store = new NewsStore();
		StubServer.route("/api/listCategory", NewsApi::listCategory);
		StubServer.route("/api/listArticleLatest", r -> page(r, articles(a -> true)));
		StubServer.route("/api/listArticleRecommend", r -> page(r, articles(a -> a.recommend)));
		StubServer.route("/api/ListArticlePush", r -> page(r, articles(a -> a.push)));
		StubServer.route("/api/listArticleCategory",
				r -> page(r, articles(a -> ("" + a.category).equals(r.param("categoryId")))));
		StubServer.route("/api/listArticleTag", r -> page(r, articles(a -> hasTag(a, r.param("tag")))));
		StubServer.route("/api/listArticleSubmit", NewsApi::listArticleSubmit);
		StubServer.route("/api/listarticleCollect", NewsApi::listArticleCollect);
		StubServer.route("/api/listarticleWeek", NewsApi::listArticleWeek);
		StubServer.route("/api/listArticleSearch", NewsApi::listArticleSearch);
		StubServer.route("/api/GetArticle", NewsApi::getArticle);
		StubServer.route("/api/listCommentLatest", r -> comments(r, store.comments));
		StubServer.route("/api/listCommentRecommend", r -> comments(r, store.featured(store.comments)));
		StubServer.route("/api/listCommentSubmit", NewsApi::listCommentSubmit);
		StubServer.route("/api/listCommentArticle", NewsApi::listCommentArticle);
		StubServer.route("/api/submitComment", NewsApi::submitComment);
		StubServer.route("/api/deleteComment", NewsApi::deleteComment);
		StubServer.route("/api/voteArticle", r -> vote(r, "a", r.headers.get("user-agent")));
		StubServer.route("/api/voteComment", NewsApi::voteComment);
		StubServer.route("/api/updateCollect", NewsApi::updateCollect);
		StubServer.route("/api/listTagCloud", NewsApi::listTagCloud);
		for (Map.Entry<String, int[]> image : store.images.entrySet()) {
			int[] png = image.getValue();
			StubServer.route("/images/" + image.getKey(),
					r -> Response.bytes("image/png", NewsStore.png(png[0], png[1], png[2])));
		}
	}

	private interface Filter {
		boolean accept(Article a);
	}

	private static synchronized List<String> articles(Filter filter) {
		List<String> ids = new ArrayList<String>();
		for (Article a : store.articles.values()) {
			if (filter.accept(a)) {
				ids.add(a.id);
			}
		}
		return ids;
	}

	private static boolean hasTag(Article a, String tag) {
		for (String t : a.tags) {
			if (t.equals(tag)) {
				return true;
			}
		}
		return false;
	}

	private static int number(Request r, String name, int otherwise) {
		try {
			return Integer.parseInt(r.param(name));
		} catch (NumberFormatException e) {
			return otherwise;
		}
	}

	/** The part start..start+num of a list (start is an offset). */
	private static <T> List<T> slice(Request r, List<T> list, int start) {
		int from = Math.min(Math.max(start, 0), list.size());
		return list.subList(from, Math.min(list.size(), from + Math.max(number(r, "num", 10), 0)));
	}

	private static Response page(Request r, List<String> ids) {
		return Response.json(new JSONArray(slice(r, ids, number(r, "start", 0))));
	}

	private static Account account(Request r, String name) {
		String token = r.param(name);
		return token == null ? null : PassportApi.account(token);
	}

	private static Response loginNeeded() throws Exception {
		return Response.json(new JSONObject().put("error", "登录已失效，请重新登录").put("errorno", TOKEN_INVALID));
	}

	private static Response listCategory(Request r) throws Exception {
		JSONArray out = new JSONArray();
		for (String[] c : store.channels) {
			out.put(new JSONObject().put("id", c[0]).put("name", c[1]));
		}
		return Response.json(out);
	}

	/** The account's own articles: those it contributed (user_name). */
	private static Response listArticleSubmit(Request r) throws Exception {
		Account account = account(r, "access_token");
		if (account == null) {
			return loginNeeded();
		}
		return page(r, articles(a -> a.userName.equals(account.username)));
	}

	/** What the account has written: {articles, comments} (the honor needs 10 articles or 50 comments). */
	static synchronized int[] written(Account account) {
		int comments = 0;
		for (Comment m : store.comments) {
			comments += m.userId == account.id ? 1 : 0;
		}
		return new int[] { articles(a -> a.userName.equals(account.username)).size(), comments };
	}

	private static synchronized Response listArticleCollect(Request r) throws Exception {
		Account account = account(r, "access_token");
		if (account == null) {
			return loginNeeded();
		}
		return page(r, new ArrayList<String>(store.favouritesOf(account)));
	}

	private static Response listArticleWeek(Request r) {
		List<String> issue = store.weeks.get(r.param("week"));
		return page(r, issue == null ? new ArrayList<String>() : issue);
	}

	/**
	 * Articles whose title or summary holds every word of the search. sort=date: newest first;
	 * otherwise by relevance: a word in the title counts 2, in the summary 1, ties newest first.
	 */
	private static synchronized Response listArticleSearch(Request r) {
		String[] words = (r.param("search") == null ? "" : r.param("search")).trim().split("\\s+");
		List<Article> found = new ArrayList<Article>();
		for (Article a : store.articles.values()) {
			boolean all = words.length > 0 && !words[0].isEmpty();
			for (String w : words) {
				all &= a.title.contains(w) || a.summary.contains(w);
			}
			if (all) {
				found.add(a);
			}
		}
		if (!"date".equals(r.param("sort"))) {
			found.sort((x, y) -> relevance(y, words) - relevance(x, words));
		}
		List<String> ids = new ArrayList<String>();
		for (Article a : found) {
			ids.add(a.id);
		}
		return page(r, ids);
	}

	private static int relevance(Article a, String[] words) {
		int n = 0;
		for (String w : words) {
			n += (a.title.contains(w) ? 2 : 0) + (a.summary.contains(w) ? 1 : 0);
		}
		return n;
	}

	/** One object per known id, in the order asked, with the keys of each flag given. */
	private static synchronized Response getArticle(Request r) throws Exception {
		JSONArray out = new JSONArray();
		for (String id : (r.param("ids") == null ? "" : r.param("ids")).split(",")) {
			Article a = store.articles.get(id.trim());
			if (a == null) {
				continue;
			}
			JSONObject o = new JSONObject().put("id", a.id);
			if ("true".equals(r.param("info"))) {
				o.put("source", a.source).put("imagethumb", a.thumb()).put("imageoriginal", a.image())
						.put("title", a.title).put("summary", a.summary).put("publishtime", NewsStore.time(a.publish))
						.put("user_name", a.userName).put("avatar", a.avatar).put("original", a.original)
						.put("statement", a.statement);
			}
			if ("true".equals(r.param("author"))) {
				o.put("author", a.authorName == null ? "" : new JSONObject().put("author_name", a.authorName)
						.put("author_intro", a.authorIntro).put("author_avatar", a.authorAvatar));
			}
			if ("true".equals(r.param("stats"))) {
				o.put("comments", store.commentsOf(a.id).size()).put("votes", a.votes)
						.put("favorites", "" + store.favorites(a));
			}
			if ("true".equals(r.param("content"))) {
				o.put("content", store.content(a)).put("content_url", "http://news.newsapp.example/story/" + a.id);
			}
			if ("true".equals(r.param("topic"))) {
				JSONArray topics = new JSONArray();
				for (Article t : store.articles.values()) {
					if (t.category == a.category && t != a && topics.length() < 3) {
						topics.put(new JSONObject().put("id", t.id).put("title", t.title));
					}
				}
				o.put("topics_articles", topics);
			}
			if ("true".equals(r.param("comment"))) {
				JSONArray featured = new JSONArray();
				for (Comment m : store.featured(store.commentsOf(a.id))) {
					featured.put(comment(m));
				}
				o.put("comment_recommend", featured);
			}
			if ("true".equals(r.param("image"))) {
				o.put("images", new JSONArray().put(new JSONObject().put("url", a.image()))
						.put(new JSONObject().put("url", a.image2())));
			}
			out.put(o);
		}
		return Response.json(out);
	}

	private static JSONObject comment(Comment m) throws Exception {
		Article a = store.articles.get(m.articleId);
		return new JSONObject().put("id", m.id).put("content", m.content).put("createtime", NewsStore.time(m.created))
				.put("article", a.title).put("article_id", a.id).put("user_id", "" + m.userId)
				.put("username", m.username).put("avatar", m.avatar).put("article_image", a.thumb())
				.put("votes", "" + m.votes);
	}

	/** A page of comments; page is a page number (0 first), not an offset. */
	private static synchronized Response comments(Request r, List<Comment> list) throws Exception {
		JSONArray out = new JSONArray();
		for (Comment m : slice(r, list, number(r, "page", 0) * number(r, "num", 10))) {
			out.put(comment(m));
		}
		return Response.json(out);
	}

	private static synchronized Response listCommentSubmit(Request r) throws Exception {
		Account account = account(r, "access_token");
		if (account == null) {
			return loginNeeded();
		}
		List<Comment> mine = new ArrayList<Comment>();
		for (Comment m : store.comments) {
			if (m.userId == account.id) {
				mine.add(m);
			}
		}
		return comments(r, mine);
	}

	private static synchronized Response listCommentArticle(Request r) throws Exception {
		JSONArray out = new JSONArray();
		for (Comment m : slice(r, store.commentsOf(r.param("id")), number(r, "start", 0))) {
			out.put(comment(m));
		}
		return Response.json(out);
	}

	private static Response success() throws Exception {
		return Response.json(new JSONArray().put(new JSONObject().put("success", "success")));
	}

	private static Response error(int errorno) throws Exception {
		return Response.json(new JSONArray().put(new JSONObject().put("errorno", errorno)));
	}

	private static synchronized Response submitComment(Request r) throws Exception {
		Account account = account(r, "access_token");
		if (account == null) {
			return error(TOKEN_INVALID);
		}
		Article article = store.articles.get(r.param("article_id"));
		String content = r.param("content") == null ? "" : r.param("content").trim();
		if (article == null || content.isEmpty()) {
			return error(BAD_REQUEST);
		}
		store.addComment(article, account, content);
		return success();
	}

	private static synchronized Response deleteComment(Request r) throws Exception {
		Account account = account(r, "access_token");
		if (account == null) {
			return error(TOKEN_INVALID);
		}
		Comment m = store.comment(r.param("comment_id"));
		if (m == null || m.userId != account.id) {
			return error(BAD_REQUEST);
		}
		store.comments.remove(m);
		return success();
	}

	/** A comment vote counts once per account when the token is valid, otherwise once per client. */
	private static Response voteComment(Request r) throws Exception {
		Account account = account(r, "Access_token");
		return vote(r, "c", account != null ? "account " + account.id : r.headers.get("user-agent"));
	}

	/**
	 * Votes for id (article "a" or comment "c"), one per voter. A comma list (the app's retry of
	 * failed votes) answers per id, nested.
	 */
	private static synchronized Response vote(Request r, String kind, String voter) throws Exception {
		String ids = r.param("id") == null ? "" : r.param("id");
		JSONArray each = new JSONArray();
		for (String id : ids.split(",")) {
			JSONObject o = new JSONObject();
			Article a = "a".equals(kind) ? store.articles.get(id) : null;
			Comment m = "c".equals(kind) ? store.comment(id) : null;
			if (a == null && m == null) {
				o.put("errorno", BAD_REQUEST);
			} else if (!store.votes.add(kind + id + " " + voter)) {
				o.put("errorno", VOTED);
			} else {
				if (a != null) {
					a.votes++;
				} else {
					m.votes++;
				}
				o.put("success", "success");
			}
			each.put(ids.contains(",") ? o.put("id", id) : o);
		}
		return Response.json(ids.contains(",") ? new JSONArray().put(each) : each);
	}

	/** Favourite (sort=collect) or drop (cancelcollect) each id of the account; a comma list answers nested. */
	private static synchronized Response updateCollect(Request r) throws Exception {
		Account account = account(r, "access_token");
		String ids = r.param("id") == null ? "" : r.param("id");
		boolean collect = "collect".equals(r.param("sort"));
		JSONArray each = new JSONArray();
		for (String id : ids.split(",")) {
			JSONObject o = new JSONObject();
			if (account == null) {
				o.put("errorno", TOKEN_INVALID);
			} else if (store.articles.get(id) == null
					|| !(collect || "cancelcollect".equals(r.param("sort")))) {
				o.put("errorno", BAD_REQUEST);
			} else {
				List<String> favourites = store.favouritesOf(account);
				if (collect && favourites.contains(id)) {
					o.put("errorno", COLLECTED);
				} else if (!collect && !favourites.contains(id)) {
					o.put("errorno", NOT_COLLECTED);
				} else {
					if (collect) {
						favourites.add(0, id);
					} else {
						favourites.remove(id);
					}
					o.put("success", "success");
				}
			}
			each.put(ids.contains(",") ? o.put("id", id) : o);
		}
		return Response.json(ids.contains(",") ? new JSONArray().put(each) : each);
	}

	/** Tags of the articles published within the time span, most used first; times as text. */
	private static synchronized Response listTagCloud(Request r) throws Exception {
		String[] spans = { "day", "couple", "week", "month", "year" };
		int[] days = { 1, 2, 7, 30, 365 };
		long since = Long.MIN_VALUE;
		for (int i = 0; i < spans.length; i++) {
			if (spans[i].equals(r.param("time"))) {
				since = System.currentTimeMillis() - days[i] * 24 * 3600 * 1000L;
			}
		}
		List<String> tags = new ArrayList<String>();
		List<Integer> times = new ArrayList<Integer>();
		for (Article a : store.articles.values()) {
			if (a.publish >= since) {
				for (String t : a.tags) {
					int i = tags.indexOf(t);
					if (i < 0) {
						tags.add(t);
						times.add(1);
					} else {
						times.set(i, times.get(i) + 1);
					}
				}
			}
		}
		List<Integer> order = new ArrayList<Integer>();
		for (int i = 0; i < tags.size(); i++) {
			order.add(i);
		}
		order.sort((x, y) -> times.get(y) - times.get(x));
		JSONArray out = new JSONArray();
		for (int i : slice(r, order, number(r, "start", 0))) {
			out.put(new JSONObject().put("tag", tags.get(i)).put("times", "" + times.get(i)));
		}
		return Response.json(out);
	}
}
