package com.garvirel.stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * The news API's store: channels, articles, comments, weekly issues, votes and favourites, seeded
 * once with a small set. The seed's times are counted back from the moment the store is made. Its
 * images are plain solid-colour PNGs, served by NewsApi on the paths in {@link #images}.
 */
class NewsStore {

	static final String IMAGES = "http://static.newsapp.example/images/";

	static class Article {
		String id;
		int category;
		String subject;
		String title;
		String summary;
		String source;
		String userName;
		String avatar;
		String original;
		String statement;
		String authorName;
		String authorIntro;
		String authorAvatar;
		String[] tags;
		String[] paragraphs;
		long publish;
		int votes;
		int favoritesBase;
		boolean recommend;
		boolean push;

		String thumb() {
			return IMAGES + id + "s.png";
		}

		String image() {
			return IMAGES + id + ".png";
		}

		String image2() {
			return IMAGES + id + "-2.png";
		}
	}

	static class Comment {
		String id;
		String articleId;
		String content;
		long created;
		int userId;
		String username;
		String avatar;
		int votes;
	}

	/** Category channels: the offline download asks for ids 1..10 under these names. */
	static final String[] CATEGORIES = { "财经", "商业", "管理", "营销", "人力资源", "战略", "品牌", "财务", "理财", "职场" };
	private static final String[][] SUBJECTS = {
			{ "利率", "汇率", "债券市场", "通胀预期", "消费数据" },
			{ "连锁零售", "跨境电商", "社区团购", "品牌加盟", "供应链金融" },
			{ "目标管理", "跨部门协作", "绩效面谈", "会议效率", "授权" },
			{ "内容营销", "会员体系", "私域流量", "定价策略", "渠道下沉" },
			{ "校园招聘", "薪酬设计", "员工培训", "远程办公", "离职面谈" },
			{ "第二曲线", "多元化", "出海", "数字化转型", "并购整合" },
			{ "品牌定位", "老字号", "联名合作", "视觉识别", "口碑管理" },
			{ "现金流", "预算编制", "成本核算", "应收账款", "财务共享" },
			{ "基金定投", "家庭保险", "养老储蓄", "指数基金", "信用卡分期" },
			{ "时间管理", "向上沟通", "跳槽", "职业规划", "新人入职" } };
	private static final String[] ANGLES = { "%s的五个误区", "%s怎样做才有效", "一线观察：%s的新变化" };
	private static final String[] SOURCES = { "本站", "经理人周刊", "商业评论" };
	private static final String[] CONTRIBUTORS = { "编辑部", "张明", "李华", "王磊" };
	private static final String[] AUTHORS = { "陈静", "刘洋", "赵越" };
	private static final String[] READERS = { "读者小周", "老吴", "晨光", "一米阳光", "大海", "木子" };
	private static final String[] REMARKS = { "写得很实在，受教了。", "我们公司正好遇到这个问题。", "第二点说得好，值得收藏。",
			"有没有更多的案例？", "观点不错，但数据有点旧。", "转给同事看看。", "这个角度以前没想过。", "期待作者的下一篇。" };

	final List<String[]> channels = new ArrayList<String[]>();
	/** Articles by id, newest first. */
	final Map<String, Article> articles = new LinkedHashMap<String, Article>();
	/** Comments, newest first. */
	final List<Comment> comments = new ArrayList<Comment>();
	/** Weekly issues: week tag YYYYWW (as WeeklyReadActivity makes it) to article ids. */
	final Map<String, List<String>> weeks = new HashMap<String, List<String>>();
	/** Favourites of each account (by account id), newest first. */
	final Map<Integer, List<String>> favourites = new HashMap<Integer, List<String>>();
	/** Votes cast: "a" or "c", the id and the voter. */
	final Set<String> votes = new HashSet<String>();
	/** Image paths to their PNG: {width, height, rgb}. */
	final Map<String, int[]> images = new LinkedHashMap<String, int[]>();
	private int nextComment = 5000001;

	NewsStore() {
		long now = System.currentTimeMillis();
		int[] perCategory = new int[CATEGORIES.length];
		for (int c = 0; c < CATEGORIES.length; c++) {
			channels.add(new String[] { "" + (c + 1), CATEGORIES[c] });
			perCategory[c] = c == 0 ? 14 : 5;
		}
		// Newest first, the categories taking turns.
		int k = 0;
		for (int round = 0; round < 14; round++) {
			for (int c = 0; c < CATEGORIES.length; c++) {
				if (round < perCategory[c]) {
					addArticle(k++, c, round, now);
				}
			}
		}
		for (int w = 0; w < 3; w++) {
			List<String> issue = new ArrayList<String>();
			int i = 0;
			for (Article a : articles.values()) {
				if (i++ / 12 == w) {
					issue.add(a.id);
				}
			}
			issue.sort((x, y) -> articles.get(y).votes - articles.get(x).votes);
			weeks.put(weekTag(now - w * 7 * 24 * 3600 * 1000L), issue);
		}
		for (int u = 0; u < CONTRIBUTORS.length; u++) {
			images.put("u" + u + ".png", new int[] { 64, 64, colour(u * 5 + 2) });
		}
		for (int u = 0; u < AUTHORS.length; u++) {
			images.put("a" + u + ".png", new int[] { 64, 64, colour(u * 5 + 3) });
		}
		for (int u = 0; u < READERS.length; u++) {
			images.put("r" + u + ".png", new int[] { 64, 64, colour(u * 5 + 4) });
		}
	}

	private void addArticle(int k, int c, int j, long now) {
		Article a = new Article();
		a.id = "" + (3100001 + k);
		a.category = c + 1;
		a.subject = SUBJECTS[c][j % 5];
		a.title = String.format(ANGLES[j / 5], a.subject);
		a.summary = "本文从" + CATEGORIES[c] + "领域的实际案例出发，梳理" + a.subject + "的要点与常见问题。";
		a.paragraphs = new String[] {
				"近来，" + a.subject + "成为" + CATEGORIES[c] + "领域讨论最多的话题之一。不少企业在实践中发现，做法上的细小差别会带来截然不同的结果。",
				"记者走访了几家企业，他们的经验有一个共同点：先把目标说清楚，再把责任落到人，最后用数据复盘。",
				"专家提醒，" + a.subject + "没有放之四海而皆准的方法，关键在于结合自身情况持续调整。" };
		a.source = SOURCES[k % 3];
		a.userName = CONTRIBUTORS[k % CONTRIBUTORS.length];
		if (k == 5 || k == 11) {
			// two submitted by PassportApi's seeded account, for its "my articles"
			a.userName = "reader";
		}
		a.avatar = IMAGES + "u" + (k % CONTRIBUTORS.length) + ".png";
		a.original = k % 3 == 0 ? "1" : "0";
		a.statement = k % 3 == 0 ? "本文为本站原创，转载请注明出处。" : "本文转载自" + a.source + "，版权归原作者所有。";
		if (k % 2 == 0) {
			a.authorName = AUTHORS[k / 2 % 3];
			a.authorIntro = a.authorName + "，资深" + CATEGORIES[c] + "记者。";
			a.authorAvatar = IMAGES + "a" + (k / 2 % 3) + ".png";
		}
		a.tags = new String[] { CATEGORIES[c], a.subject };
		a.publish = now - (k * 4 + 1) * 3600 * 1000L;
		a.votes = k * 7 % 23;
		a.favoritesBase = k * 3 % 11;
		a.recommend = k % 3 == 0;
		a.push = k % 5 == 0;
		articles.put(a.id, a);
		images.put(a.id + "s.png", new int[] { 160, 120, colour(k) });
		images.put(a.id + ".png", new int[] { 640, 400, colour(k) });
		images.put(a.id + "-2.png", new int[] { 640, 400, colour(k + 30) });
		for (int n = 0; n < k % 4; n++) {
			Comment m = new Comment();
			m.id = "" + nextComment++;
			m.articleId = a.id;
			m.content = REMARKS[(k + n * 3) % REMARKS.length];
			m.created = a.publish + (n + 1) * 15 * 60 * 1000L;
			m.userId = -1 - (k + n) % READERS.length;
			m.username = READERS[(k + n) % READERS.length];
			m.avatar = IMAGES + "r" + ((k + n) % READERS.length) + ".png";
			m.votes = (k * 5 + n * 3) % 12;
			comments.add(m);
		}
		comments.sort((x, y) -> Long.compare(y.created, x.created));
	}

	private static final int[] PALETTE = { 0xd9534f, 0xf0ad4e, 0x5cb85c, 0x5bc0de, 0x337ab7, 0x9b59b6, 0x1abc9c,
			0xe67e22, 0x34495e, 0xc0a16b, 0x7f8c8d, 0xe84393, 0x6c5ce7 };

	/** A plain colour for each number, neighbours apart. */
	private static int colour(int n) {
		return PALETTE[n % PALETTE.length];
	}

	Comment addComment(Article article, Account account, String content) {
		Comment m = new Comment();
		m.id = "" + nextComment++;
		m.articleId = article.id;
		m.content = content;
		m.created = System.currentTimeMillis();
		m.userId = account.id;
		m.username = account.username;
		m.avatar = account.avatar == null ? "" : account.avatar;
		comments.add(0, m);
		return m;
	}

	Comment comment(String id) {
		for (Comment m : comments) {
			if (m.id.equals(id)) {
				return m;
			}
		}
		return null;
	}

	List<Comment> commentsOf(String articleId) {
		List<Comment> out = new ArrayList<Comment>();
		for (Comment m : comments) {
			if (m.articleId.equals(articleId)) {
				out.add(m);
			}
		}
		return out;
	}

	/** Featured comments: those with 6 votes or more, most voted first. */
	List<Comment> featured(List<Comment> from) {
		List<Comment> out = new ArrayList<Comment>();
		for (Comment m : from) {
			if (m.votes >= 6) {
				out.add(m);
			}
		}
		out.sort((x, y) -> y.votes - x.votes);
		return out;
	}

	int favorites(Article a) {
		int n = a.favoritesBase;
		for (List<String> list : favourites.values()) {
			if (list.contains(a.id)) {
				n++;
			}
		}
		return n;
	}

	List<String> favouritesOf(Account account) {
		List<String> list = favourites.get(account.id);
		if (list == null) {
			list = new ArrayList<String>();
			favourites.put(account.id, list);
		}
		return list;
	}

	/** Base64 of the article's page: its text and images; a tap on an image opens the app's gallery. */
	String content(Article a) {
		StringBuilder album = new StringBuilder("[");
		String[] srcs = { a.image(), a.image2() };
		for (int i = 0; i < srcs.length; i++) {
			album.append(i == 0 ? "" : ",").append("{\"src\":\"").append(srcs[i]).append("\",\"title\":\"")
					.append(a.title).append(" (").append(i + 1).append(")\",\"id\":\"").append(a.id).append('-')
					.append(i + 1).append("\"}");
		}
		album.append(']');
		String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<style>body{font-family:sans-serif;line-height:1.6;margin:12px}img{width:100%}"
				+ "body.night{background:#222;color:#bbb}a{color:#2a6fb0;text-decoration:none}</style>"
				+ "<script>var album=" + album + ";"
				+ "function initApp(){var imgs=document.getElementsByTagName('img');for(var i=0;i<imgs.length;i++){"
				+ "imgs[i].onclick=function(){window.newsApp.openImage(JSON.stringify(album),this.getAttribute('data-id'),false);};}}"
				+ "function setNightMode(on){document.body.className=on?'night':'';}"
				+ "function setUnderLine(on){var as=document.getElementsByTagName('a');for(var i=0;i<as.length;i++){"
				+ "as[i].style.textDecoration=on?'underline':'none';}}"
				+ "</script></head><body>"
				+ "<p>" + a.paragraphs[0] + "</p>"
				+ "<p><img src=\"" + a.image() + "\" data-id=\"" + a.id + "-1\"></p>"
				+ "<p>" + a.paragraphs[1] + "</p>"
				+ "<p><img src=\"" + a.image2() + "\" data-id=\"" + a.id + "-2\"></p>"
				+ "<p>" + a.paragraphs[2] + "相关词条：<a href=\"http://wiki.newsapp.example/wiki/" + a.subject + "\">"
				+ a.subject + "</a></p>"
				+ "</body></html>";
		return Base64.getEncoder().encodeToString(html.getBytes(StandardCharsets.UTF_8));
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(millis));
	}

	/** The week tag YYYYWW of a moment, counted as WeeklyReadActivity counts it. */
	static String weekTag(long millis) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(millis);
		int year = cal.get(Calendar.YEAR);
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		int calWeek = week;
		if (cal.get(Calendar.DAY_OF_WEEK) == 1) {
			week -= 1;
		}
		if (cal.get(Calendar.MONTH) == 0 && week < 1) {
			week = 52;
			year -= 1;
		} else if (cal.get(Calendar.MONTH) == 11 && calWeek == 1) {
			week = 52;
		}
		if (week > 52) {
			week = 52;
		}
		return "" + year + (week < 10 ? "0" : "") + week;
	}

	/** A PNG of one solid colour. */
	static byte[] png(int width, int height, int rgb) throws Exception {
		ByteArrayOutputStream pixels = new ByteArrayOutputStream();
		DeflaterOutputStream deflate = new DeflaterOutputStream(pixels);
		byte[] row = new byte[1 + width * 3];
		for (int x = 0; x < width; x++) {
			row[1 + x * 3] = (byte) (rgb >> 16);
			row[2 + x * 3] = (byte) (rgb >> 8);
			row[3 + x * 3] = (byte) rgb;
		}
		for (int y = 0; y < height; y++) {
			deflate.write(row);
		}
		deflate.close();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { (byte) (width >> 24), (byte) (width >> 16), (byte) (width >> 8), (byte) width,
				(byte) (height >> 24), (byte) (height >> 16), (byte) (height >> 8), (byte) height, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", pixels.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return out.toByteArray();
	}

	private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
		int n = data.length;
		out.write(new byte[] { (byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n }, 0, 4);
		byte[] name = type.getBytes(StandardCharsets.US_ASCII);
		out.write(name, 0, 4);
		out.write(data, 0, n);
		CRC32 crc = new CRC32();
		crc.update(name);
		crc.update(data);
		long c = crc.getValue();
		out.write(new byte[] { (byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c }, 0, 4);
	}
}
