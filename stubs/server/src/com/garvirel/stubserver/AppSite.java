package com.garvirel.stubserver;

import com.garvirel.stubserver.StubServer.Request;
import com.garvirel.stubserver.StubServer.Response;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app site (www, server C of the app) and its static files: version check (/appversion/news/),
 * remote config, Android upgrade and the article template's resource files; feedback (/appfeedback/*);
 * the privacy page (/privacy).
 *
 * The Android version it offers is the app's own versionCode (src/main/AndroidManifest.xml), so there
 * is no upgrade until a test publishes one with {@link #release}. The upgrade (its reply and file) and the
 * resource list answer on https only: upgrade data must not come over cleartext.
 */
public class AppSite {

	private static int androidVersion;
	private static String versionName;
	private static String feature;
	private static byte[] apk;

	/** The remote config, version 1. */
	private static final int CONFIG_VERSION = 1;
	private static final String RECOMMEND_SUMMARY = "推荐你使用资讯客户端，随时随地阅读精选好文。";

	/** The article template's files (version 1 of the resources), by path on static.newsapp.example. */
	private static final int RESOURCES_VERSION = 1;
	private static final Map<String, String> resources = new LinkedHashMap<String, String>();

	private static final List<JSONObject> feedback = new ArrayList<JSONObject>();

	static void register() throws Exception {
		String manifest = new String(Files.readAllBytes(Paths.get("src/main/AndroidManifest.xml")), StandardCharsets.UTF_8);
		Matcher code = Pattern.compile("android:versionCode=\"(\\d+)\"").matcher(manifest);
		Matcher name = Pattern.compile("android:versionName=\"([^\"]*)\"").matcher(manifest);
		code.find();
		name.find();
		androidVersion = Integer.parseInt(code.group(1));
		versionName = name.group(1);
		feature = "";

		resources.put("/news/app/article.css", "body{font-family:sans-serif;font-size:16px;line-height:1.6;margin:12px;color:#333}"
				+ "img{max-width:100%}p{margin:0 0 1em}body.night{background:#222;color:#bbb}");
		resources.put("/news/app/article.js", "function setNightMode(on){document.body.className=on?'night':'';}"
				+ "function setUnderLine(on){var as=document.getElementsByTagName('a');"
				+ "for(var i=0;i<as.length;i++){as[i].style.textDecoration=on?'underline':'none';}}");
		for (Map.Entry<String, String> file : resources.entrySet()) {
			String type = file.getKey().endsWith(".css") ? "text/css" : "application/x-javascript";
			StubServer.route(file.getKey(), r -> Response.text(type + "; charset=utf-8", file.getValue()));
		}

		StubServer.route("/appversion/news/", AppSite::versions);
		StubServer.route("/appversion/news/config/", AppSite::config);
		StubServer.route("/appversion/news/android/", AppSite::android);
		StubServer.route("/appversion/news/resources/", AppSite::resourceList);
		StubServer.route("/apps/news-android.apk", AppSite::apk);
		StubServer.route("/appfeedback/imgcode",
				r -> Response.bytes("image/png", PassportApi.captchaPng(PassportApi.digits(4))));
		StubServer.route("/appfeedback/submit", AppSite::submitFeedback);
		StubServer.route("/privacy", r -> Response.text("text/html; charset=utf-8", PRIVACY));
	}

	/** Publishes a new Android version: the version check then offers it and its file. */
	public static synchronized void release(int versionCode, String name, String features, byte[] file) {
		androidVersion = versionCode;
		versionName = name;
		feature = features;
		apk = file;
	}

	/** The feedback received so far, each {contact, content, channel}. */
	public static synchronized List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	private static synchronized Response versions(Request r) throws Exception {
		if (!r.path.equals("/appversion/news/")) {
			return null;
		}
		return Response.json(new JSONObject().put("android", androidVersion).put("resources", RESOURCES_VERSION)
				.put("config", CONFIG_VERSION));
	}

	private static Response config(Request r) throws Exception {
		return Response.json(new JSONObject().put("recommendSummary", RECOMMEND_SUMMARY).put("showAppList", "enabled")
				.put("showQQAndroid", "enabled"));
	}

	/** The upgrade from {old}-{new}: the version now published. */
	private static synchronized Response android(Request r) throws Exception {
		if (!r.https) {
			return null;
		}
		if (apk == null) {
			return Response.json(new JSONObject().put("error", "没有新版本"));
		}
		return Response.json(new JSONObject().put("version", versionName).put("fileLength", apk.length)
				.put("url", "https://static.newsapp.example/apps/news-android.apk").put("feature", feature));
	}

	private static synchronized Response apk(Request r) {
		return apk == null || !r.https ? null : Response.bytes("application/vnd.android.package-archive", apk);
	}

	/** The resource files to fetch to go from {old} to {new}: all of them, since there is one version. */
	private static Response resourceList(Request r) throws Exception {
		if (!r.https) {
			return null;
		}
		String[] range = r.path.substring(r.path.lastIndexOf('/') + 1).split("-");
		JSONArray urls = new JSONArray();
		if (range.length == 2 && range[0].matches("\\d+") && Integer.parseInt(range[0]) < RESOURCES_VERSION) {
			for (String path : resources.keySet()) {
				urls.put("https://static.newsapp.example" + path);
			}
		}
		return Response.json(urls);
	}

	private static synchronized Response submitFeedback(Request r) throws Exception {
		String content = r.param("content") == null ? "" : r.param("content").trim();
		if (content.isEmpty()) {
			return Response.json(new JSONObject().put("status", "error").put("message", "反馈内容不能为空"));
		}
		feedback.add(new JSONObject().put("contact", r.param("contact") == null ? "" : r.param("contact"))
				.put("content", content).put("channel", r.param("channel") == null ? "" : r.param("channel")));
		return Response.json(new JSONObject().put("status", "success"));
	}

	private static final String PRIVACY = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
			+ "<meta name=\"viewport\" content=\"width=device-width\"><title>隐私政策</title>"
			+ "<style>body{font-family:sans-serif;line-height:1.6;margin:12px;color:#333}h1{font-size:18px}</style>"
			+ "<script>function setVersion(name,code){document.getElementById('version').innerHTML="
			+ "'当前版本：'+name+'（'+code+'）';}</script></head><body>"
			+ "<h1>资讯客户端隐私政策</h1><p id=\"version\"></p>"
			+ "<p>我们只收集提供服务所需的信息：注册时填写的用户名、邮箱和手机号，以及您发表的评论和收藏。</p>"
			+ "<p>这些信息只用于账号登录、找回密码和向您展示内容，不会出售或提供给第三方。</p>"
			+ "<p>您可以随时在“我的账号”中修改或解绑手机号和邮箱。</p>"
			+ "</body></html>";
}
