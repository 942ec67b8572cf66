/*
 * Turns JSON strings for news articles, statuses, search results, labels, article bodies, topics
 * and comments into bean objects or lists. Along the way it writes raw JSON into
 * NewsCacheSharePref and, for comment lists, rows into DBManager tables. Each method builds a
 * JSONArray or JSONObject from its input and walks it. A JSONException is caught and stops the
 * walk, so list methods return what was gathered before the failure and single-object methods
 * return null. Methods taking a refresh flag replace cached id lists or clear comment tables only
 * when that flag is true.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.bean.LabelCloudInfo;
import com.garvirel.android.news.bean.NewsContentInfo;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.bean.NewsInfoAuthor;
import com.garvirel.android.news.bean.NewsStatus;
import com.garvirel.android.news.bean.TopicsArticlesInfo;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;

import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json 解析
 * 
 */
public class JsonAnalyse {

	/**
	 * Shared parser instance, created on the first getInstance call.
	 */
	private static JsonAnalyse instance;

	/**
	 * Creates the instance on the first call and returns that same object on later calls.
	 */
	public static JsonAnalyse getInstance() {
		if (instance == null) {
			instance = new JsonAnalyse();
		}
		return instance;
	}

	/**
	 * 解析新闻 返回jsonarr
	 * 
	 * @param jsonArr
	 * @param context
	 * @param mTag
	 * @param articleIds
	 * @param isRefresh
	 * @param is4Home
	 *            是否为首页缓存需要
	 */
	public void analyseNewsInfoJsonArr(String jsonArr, Context context,
			int mTag, String articleIds, boolean isRefresh, boolean is4Home) {
		// Caches each element's full JSON text under its "id". An element without "id" throws,
		// which skips the rest of the array and the id-list save below, because both sit in the
		// same try.
		try {
			JSONArray array = new JSONArray(jsonArr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				String id = jsonObject.getString("id");
				NewsCacheSharePref.getInstance(context).setArticleInfo(id,
						jsonObject.toString());
			}
			// articleIds must be non-null when is4Home is true; when is4Home is false, the &&
			// stops before articleIds.length() is evaluated. The id list is stored only on refresh
			// and never for tag 130. For example, mTag 120 is saved under the key "120".
			if (is4Home && articleIds.length() != 0) {
				if (isRefresh && mTag != 130) {
					NewsCacheSharePref.getInstance(context).setArticleIdList(
							"" + mTag, articleIds);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * 解析新闻 返回jsonarr (我的收藏)
	 * 
	 * @param jsonArr
	 * @param context
	 *            is4home 是否为首页缓存需要
	 */
	public void analyseMyFavorNewsInfoJsonArr(String jsonArr, Context context,
			int mTag, String articleIds, boolean isRefresh, boolean is4Home) {
		try {
			JSONArray array = new JSONArray(jsonArr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				// Nothing is cached per article here; the loop only requires each element to have
				// "id", and a missing one throws before the id-list save.
				jsonObject.getString("id");
			}
			if (is4Home && articleIds.length() != 0) {
				// Unlike analyseNewsInfoJsonArr, no tag is excluded; any tag is saved on refresh
				// when is4Home is set and ids are non-empty.
				if (isRefresh) {
					NewsCacheSharePref.getInstance(context).setArticleIdList(
							"" + mTag, articleIds);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * 解析新闻 返回jsonarr 解析后再下载图片 (单机模式)
	 * 
	 * @param jsonArr
	 * @param context
	 */
	public ArrayList<String> analyseOfflineNewsInfoJsonArr(String jsonArr,
			Context context) {
		// Collects image URLs while caching each article, so that the images can be downloaded
		// afterwards.
		ArrayList<String> imgUrl = new ArrayList<String>();
		try {
			JSONArray array = new JSONArray(jsonArr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				String id = jsonObject.getString("id");

				// Both image keys are required. A missing one throws and ends the loop, but URLs
				// gathered from earlier articles are still returned.
				String imagethumb = jsonObject.getString("imagethumb");
				String imageoriginal = jsonObject.getString("imageoriginal");
				// Empty URLs are skipped. An article with both images adds two entries in
				// thumb-then-original order; one with neither adds none.
				if (imagethumb != null && !"".equals(imagethumb)) {
					imgUrl.add(imagethumb);
				}
				if (imageoriginal != null && !"".equals(imageoriginal)) {
					imgUrl.add(imageoriginal);
				}
				NewsCacheSharePref.getInstance(context).setArticleInfo(id,
						jsonObject.toString());
			}
		} catch (JSONException e) {
		}
		return imgUrl;
	}

	/**
	 * Works like analyseNewsInfoJsonArr but takes the cache key as a string and has no home or tag
	 * checks. On refresh with non-empty articleIds, the id list is saved under mTag as given.
	 */
	public void analyseLabelInfoJsonArr(String jsonArr, Context context,
			String mTag, String articleIds, ArrayList<String> articleIdList,
			boolean isRefresh) {
		try {
			JSONArray array = new JSONArray(jsonArr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				String id = jsonObject.getString("id");
				NewsCacheSharePref.getInstance(context).setArticleInfo(id,
						jsonObject.toString());
			}
			if (articleIds.length() != 0) {
				if (isRefresh) {
					NewsCacheSharePref.getInstance(context).setArticleIdList(
							mTag, articleIds);
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * 状态的解析
	 * 
	 * @param jsonArr
	 * @param context
	 * @param mTag
	 */
	public void analyseNewsStatusJsonArr(String jsonArr, Context context,
			int mTag, String articleIds, boolean mIsRefresh) {
		// Statuses go to setArticleStatus, a store separate from the article info written by the
		// other array parsers.
		try {
			JSONArray array = new JSONArray(jsonArr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				// Keyed by "id" like the article cache; a missing id ends the loop and skips the
				// id-list step.
				String id = jsonObject.getString("id");
				NewsCacheSharePref.getInstance(context).setArticleStatus(id,
						jsonObject.toString());
			}
			// The id list is written only when all three hold: refresh, non-empty articleIds, and
			// mTag equal to 120.
			if (mIsRefresh) {
				if (articleIds.length() != 0) {
					if (mIsRefresh) {
						if (mTag == 120) {
							NewsCacheSharePref.getInstance(context)
									.setArticleIdList("" + mTag, articleIds);
						}
					}
				}
			}
		} catch (JSONException e) {
		}
	}

	/**
	 * 搜索结果
	 * 
	 * @param jsonArr
	 * @param mContext
	 * @return
	 */
	public ArrayList<NewsInfo> analyseSearchResultsStatusJsonArr(
			String jsonArr, Context mContext) {
		// Search results are turned straight into NewsInfo objects; nothing is cached.
		ArrayList<NewsInfo> info = new ArrayList<NewsInfo>();
		try {
			JSONArray array = new JSONArray(jsonArr);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				String id = jsonObject.getString("id");
				// "source" is the only optional field here and stays null when absent. Every other
				// key below is required, and a missing one stops the loop with the earlier results
				// kept.
				String source = null;
				if (jsonObject.has("source")) {
					source = jsonObject.getString("source");
				}
				String imagethumbUrl = jsonObject.getString("imagethumb");
				String imageOriginalUrl = jsonObject.getString("imageoriginal");
				String title = jsonObject.getString("title");
				String summary = jsonObject.getString("summary");
				String publishtime = jsonObject.getString("publishtime");
				String comments = jsonObject.getString("comments");
				// votes must parse as a number; a non-numeric value throws like a missing key.
				int votes = jsonObject.getInt("votes");
				String favorite = jsonObject.getString("favorites");
				String userName = jsonObject.getString("user_name");
				String original = jsonObject.getString("original");
				String statement = jsonObject.getString("statement");
				String author = jsonObject.getString("author");
				NewsInfoAuthor authorObj = null;
				// "author" holds a nested JSON object as a string. Values of three characters or
				// fewer, such as "" or "{}", leave authorObj null.
				if (author.length() > 3) {
					// A value longer than three characters that is not a JSON object throws here
					// and ends the loop.
					JSONObject authorJson = new JSONObject(author);
					String author_name = authorJson.getString("author_name");
					String author_intro = authorJson.getString("author_intro");
					String author_avatar = authorJson
							.getString("author_avatar");
					authorObj = new NewsInfoAuthor(author_name, author_intro,
							author_avatar);
				}
				NewsInfo newsItem = new NewsInfo(id, source, imagethumbUrl,
						imageOriginalUrl, title, summary, publishtime,
						comments, votes, favorite, userName, original,
						statement, authorObj);
				info.add(newsItem);
			}
		} catch (JSONException e) {
			// This is the only parser in this class that prints the stack trace of a parse
			// failure.
			e.printStackTrace();
		}
		return info;
	}

	/**
	 * Reads each label's "tag" and "times", both kept as strings. Parsing stops at the first
	 * element missing either key.
	 */
	public ArrayList<LabelCloudInfo> analyseLabelInfo(String json) {

		ArrayList<LabelCloudInfo> labelCloudInfos = new ArrayList<LabelCloudInfo>();

		try {
			JSONArray array = new JSONArray(json);
			for (int i = 0; i < array.length(); i++) {
				JSONObject jsonObject = array.getJSONObject(i);
				String tag = jsonObject.getString("tag");
				String times = jsonObject.getString("times");
				LabelCloudInfo info = new LabelCloudInfo(tag, times);
				labelCloudInfos.add(info);
			}
		} catch (JSONException e) {
		}

		return labelCloudInfos;

	}

	/**
	 * Rebuilds one article from a single JSON object, such as one stored by the array parsers; it
	 * returns null if any required key is missing.
	 */
	public NewsInfo analyseNewsInfo(String json) {
		NewsInfo newsItem = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String id = jsonObject.getString("id");
			String source = null;
			if (jsonObject.has("source")) {
				source = jsonObject.getString("source");
			}
			String imagethumbUrl = jsonObject.getString("imagethumb");
			String imageOriginalUrl = jsonObject.getString("imageoriginal");
			String title = jsonObject.getString("title");
			String summary = jsonObject.getString("summary");
			String publishtime = jsonObject.getString("publishtime");
			String userName = jsonObject.getString("user_name");
			String avatar = jsonObject.getString("avatar");
			String original = jsonObject.getString("original");
			String statement = jsonObject.getString("statement");
			String author = jsonObject.getString("author");
			NewsInfoAuthor authorObj = null;
			if (author.length() > 3) {
				JSONObject authorJson = new JSONObject(author);
				String author_name = authorJson.getString("author_name");
				String author_intro = authorJson.getString("author_intro");
				String author_avatar = authorJson.getString("author_avatar");
				authorObj = new NewsInfoAuthor(author_name, author_intro,
						author_avatar);
			}
			// comments, votes and favorites are not read here and are passed as null, 0 and null.
			// Callers needing counts take them from analyseNewsStatus.
			newsItem = new NewsInfo(id, source, imagethumbUrl,
					imageOriginalUrl, title, summary, publishtime, null, 0,
					null, userName, original, statement, authorObj);
		} catch (JSONException e) {
		}
		return newsItem;
	}

	/**
	 * Returns null unless "id", "favorites" and integer "comments" and "votes" are all present.
	 * Here comments is an int, while the search parser keeps it as a string.
	 */
	public NewsStatus analyseNewsStatus(String json) {
		NewsStatus newsStatus = null;
		try {
			JSONObject jsonObject = new JSONObject(json);

			String id = jsonObject.getString("id");
			int comments = jsonObject.getInt("comments");
			int votes = jsonObject.getInt("votes");
			String favorite = jsonObject.getString("favorites");
			newsStatus = new NewsStatus(id, comments, votes, favorite);
		} catch (JSONException e) {
		}
		return newsStatus;
	}

	/**
	 * Flattens every article's "images" array into one URL list in order. For example, articles
	 * with 2 and 1 images give 3 URLs. A failure keeps the URLs collected before it.
	 */
	public ArrayList<String> analyseOfflineImg(String json) {
		ArrayList<String> imgUrls = new ArrayList<String>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				String imgs = jsonArray.getJSONObject(i).getString("images");
				JSONArray imgArr = new JSONArray(imgs);
				for (int j = 0; j < imgArr.length(); j++) {
					String imgUrl = imgArr.getJSONObject(j).getString("url");
					imgUrls.add(imgUrl);
				}
			}

		} catch (JSONException e) {
		}
		return imgUrls;
	}

	/**
	 * optString gives "" for missing keys instead of throwing, so only malformed JSON text leads
	 * to a null result.
	 */
	public NewsContentInfo analyseNewsContentInfo(String json, Context context) {
		NewsContentInfo newsContentInfo = null;
		try {
			JSONObject jsonObject = new JSONObject(json);
			String id = jsonObject.optString("id");
			String content = jsonObject.optString("content");

			// Invalid Base64 raises IllegalArgumentException, which the JSONException handler does
			// not catch.
			byte[] bytes = Base64.decode(content, Base64.DEFAULT);
			// The 4000-byte capacity is only an initial size; append grows the buffer to fit the
			// decoded bytes. The text is built with the platform default charset.
			ByteArrayBuffer bab = new ByteArrayBuffer(4000);
			bab.append(bytes, 0, bytes.length);
			String text = new String(bab.toByteArray(), 0, bab.length());
			String content_url = jsonObject.optString("content_url");
			newsContentInfo = new NewsContentInfo(id, text, content_url);
			if (newsContentInfo != null) {
				// The cached value is the raw object, with content still Base64-encoded, so
				// readers of this cache must decode it again.
				NewsCacheSharePref.getInstance(context).setArticleContent(id,
						jsonObject.toString());
			}
		} catch (JSONException e) {
		}
		return newsContentInfo;
	}

	/**
	 * Array form of analyseNewsContentInfo: each element is decoded, cached under its id and
	 * appended in input order.
	 */
	public ArrayList<NewsContentInfo> analyseNewsContentInfoArray(String json,
			Context context) {
		ArrayList<NewsContentInfo> arrayList = new ArrayList<NewsContentInfo>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String id = jsonObject.optString("id");
				String content = jsonObject.optString("content");
				byte[] bytes = Base64.decode(content, Base64.DEFAULT);
				ByteArrayBuffer bab = new ByteArrayBuffer(4000);
				bab.append(bytes, 0, bytes.length);
				String text = new String(bab.toByteArray(), 0, bab.length());
				String content_url = jsonObject.optString("content_url");
				NewsContentInfo newsContentInfo = new NewsContentInfo(id,
						text, content_url);
				if (newsContentInfo != null) {
					NewsCacheSharePref.getInstance(context).setArticleContent(
							id, jsonObject.toString());
					arrayList.add(newsContentInfo);
				}
			}
		} catch (JSONException e) {
		}
		return arrayList;
	}

	/**
	 * Each outer element carries a "topics_articles" array. The titles and ids from all outer
	 * elements are flattened into one list.
	 */
	public ArrayList<TopicsArticlesInfo> analyseTopicsRecInfo(String json,
			Context mContext) {
		ArrayList<TopicsArticlesInfo> topicsArticlesList = new ArrayList<TopicsArticlesInfo>();
		try {
			JSONArray jsonArray = new JSONArray(json);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = (JSONObject) jsonArray.get(i);
				String topics = jsonObject.getString("topics_articles");
				String id = jsonObject.getString("id");
				JSONArray topicsArray = new JSONArray(topics);
				for (int j = 0; j < topicsArray.length(); j++) {
					JSONObject topicObj = topicsArray.getJSONObject(j);
					String title = topicObj.getString("title");
					String topicsId = topicObj.getString("id");
					Log.e("TopicsArticlesInfo", title + "/n" + topicsId);
					TopicsArticlesInfo topicsArticlesInfo = new TopicsArticlesInfo(
							topicsId, title);
					topicsArticlesList.add(topicsArticlesInfo);
				}
				// The size test counts topics from every outer element so far. Once any element
				// has produced topics, each later outer id is cached too, even one with an empty
				// array.
				if (topicsArticlesList.size() != 0) {
					// The whole input json is stored under each qualifying outer id, not just that
					// element's part.
					NewsCacheSharePref.getInstance(mContext)
							.setArticleTopicsInfo(id, json);
				}
			}

		} catch (JSONException e) {
		}

		return topicsArticlesList;
	}

	/**
	 * Same layout as analyseTopicsRecInfo, but reads each outer element's "comment_recommend"
	 * array into CommentRecInfo objects with the same cumulative cache check.
	 */
	public ArrayList<CommentRecInfo> analyseCommentRecInfo(String json,
			Context mContext) {
		ArrayList<CommentRecInfo> recInfos = new ArrayList<CommentRecInfo>();
		try {
			JSONArray commentArray = new JSONArray(json);
			for (int i = 0; i < commentArray.length(); i++) {
				JSONObject commentObj = (JSONObject) commentArray.get(i);
				String id = commentObj.getString("id");
				String comment = commentObj.getString("comment_recommend");
				JSONArray jsonArray = new JSONArray(comment);
				for (int j = 0; j < jsonArray.length(); j++) {
					JSONObject jsonObject = jsonArray.getJSONObject(j);
					String commentId = jsonObject.getString("id");
					String commentContent = jsonObject.getString("content");
					String createtime = jsonObject.getString("createtime");
					String article = jsonObject.getString("article");
					String articleId = jsonObject.getString("article_id");
					String userId = jsonObject.getString("user_id");
					String userName = jsonObject.getString("username");
					String avatar = jsonObject.getString("avatar");
					String articleImg = jsonObject.getString("article_image");
					// votes is kept as a string here, unlike the int count in analyseNewsStatus.
					String votes = jsonObject.getString("votes");
					CommentRecInfo recInfo = new CommentRecInfo(commentId,
							commentContent, createtime, article, articleId,
							userId, userName, avatar, articleImg, votes);
					recInfos.add(recInfo);
				}
				if (recInfos.size() != 0) {
					NewsCacheSharePref.getInstance(mContext)
							.setArticleCommentRec(id, json);
				}
			}
		} catch (JSONException e) {
		}

		return recInfos;
	}

	/**
	 * 文章评论信息
	 * 
	 * @param json
	 * @param mContext
	 * @return
	 */
	public ArrayList<CommentRecInfo> analyseArticleCommentInfo(String json,
			Context mContext) {
		// Reads a flat array of comment objects; nothing is cached and the context is not read.
		ArrayList<CommentRecInfo> recInfos = new ArrayList<CommentRecInfo>();
		try {
			JSONArray commentArray = new JSONArray(json);
			for (int i = 0; i < commentArray.length(); i++) {
				JSONObject commentObj = (JSONObject) commentArray.get(i);
				String commentId = commentObj.getString("id");
				String commentContent = commentObj.getString("content");
				String createtime = commentObj.getString("createtime");
				String article = commentObj.getString("article");
				String articleId = commentObj.getString("article_id");
				String userId = commentObj.getString("user_id");
				String userName = commentObj.getString("username");
				String avatar = commentObj.getString("avatar");
				String articleImg = commentObj.getString("article_image");
				String votes = commentObj.getString("votes");
				CommentRecInfo recInfo = new CommentRecInfo(commentId,
						commentContent, createtime, article, articleId, userId,
						userName, avatar, articleImg, votes);
				recInfos.add(recInfo);
			}
		} catch (JSONException e) {
		}

		return recInfos;
	}

	/**
	 * 我的评论信息
	 * 
	 * @param json
	 * @param mContext
	 * @return
	 */
	public ArrayList<CommentRecInfo> analyseMyCommentsInfo(String json,
			Context mContext, int tag, boolean mIsRefresh) {
		ArrayList<CommentRecInfo> recInfos = new ArrayList<CommentRecInfo>();
		// The author name comes from the stored login, since these objects carry no user fields;
		// userId and avatar are passed as null.
		String userName = SharePrefUtil.getInstance(mContext).getUserName();
		try {
			// Parsing comes first, so malformed JSON throws before the table is touched and the
			// cached comments survive.
			JSONArray commentArray = new JSONArray(json);
			if (json != null) {
				if (mIsRefresh) {
					// On refresh the table is emptied before the new rows are inserted, so it ends
					// up holding only this response.
					DBManager.getInstance().deleAllFromMyCommentFroum(mContext);
				}
			}
			for (int i = 0; i < commentArray.length(); i++) {
				JSONObject commentObj = (JSONObject) commentArray.get(i);
				String commentId = commentObj.getString("id");
				String commentContent = commentObj.getString("content");
				String createtime = commentObj.getString("createtime");
				String article = commentObj.getString("article");
				String articleId = commentObj.getString("article_id");
				String articleImg = commentObj.getString("article_image");
				String votes = commentObj.getString("votes");
				CommentRecInfo recInfo = new CommentRecInfo(commentId,
						commentContent, createtime, article, articleId, null,
						userName, null, articleImg, votes);
				if (recInfo != null) {
					recInfos.add(recInfo);
					// Rows are inserted one at a time. A missing key part-way through leaves the
					// earlier rows in the table and skips the preference cache below.
					DBManager.getInstance()
							.insert2MyCommentsCache(mContext, recInfo);
				}
			}

			// Uses the same setArticleCommentCollect key space as analyseCommentCollectInfo, so
			// the same tag number in both methods writes to the same key.
			if (recInfos.size() != 0) {
				NewsCacheSharePref.getInstance(mContext).setArticleCommentCollect(
						"" + tag, json);
			}

		} catch (JSONException e) {
		}
		return recInfos;
	}

	/**
	 * 最新评论信息 、、 精彩评论信息(文章)
	 * 
	 * @param json
	 * @param mContext
	 * @return
	 */
	public ArrayList<CommentRecInfo> analyseCommentCollectInfo(String json,
			Context mContext, int tag, boolean mIsRefresh) {
		ArrayList<CommentRecInfo> recInfos = new ArrayList<CommentRecInfo>();
		try {
			JSONArray commentArray = new JSONArray(json);
			if (json != null) {
				if (mIsRefresh) {
					// Tag 0 selects the newest-comments table and tag 1 the wonderful-comments
					// table. Any other tag clears nothing.
					switch (tag) {
					case 0:
						DBManager.getInstance().deleAllFromNewCommentFroum(
								mContext);
						break;
					case 1:
						DBManager.getInstance().deleAllFromWonderfulCommentFroum(
								mContext);
						break;

					default:
						break;
					}
				}
			}
			for (int i = 0; i < commentArray.length(); i++) {
				JSONObject commentObj = (JSONObject) commentArray.get(i);
				String commentId = commentObj.getString("id");
				String commentContent = commentObj.getString("content");
				String createtime = commentObj.getString("createtime");
				String article = commentObj.getString("article");
				String articleId = commentObj.getString("article_id");
				String userId = commentObj.getString("user_id");
				String userName = commentObj.getString("username");
				String avatar = commentObj.getString("avatar");
				String articleImg = commentObj.getString("article_image");
				String votes = commentObj.getString("votes");
				CommentRecInfo recInfo = new CommentRecInfo(commentId,
						commentContent, createtime, article, articleId, userId,
						userName, avatar, articleImg, votes);
				if (recInfo != null) {
					recInfos.add(recInfo);
					// The same tag mapping decides which table gets each row; for other tags the
					// comments are returned and cached in preferences only.
					switch (tag) {
					case 0:
						DBManager.getInstance().insert2NewCommentsCache(
								mContext, recInfo);
						break;
					case 1:
						DBManager.getInstance().insert2WonderfulCommentsCache(
								mContext, recInfo);
						break;
					default:
						break;
					}
				}
			}

			// The whole response is stored under the tag as text, for example "1", but only when
			// at least one comment was parsed.
			if (recInfos.size() != 0) {
				NewsCacheSharePref.getInstance(mContext).setArticleCommentCollect(
						"" + tag, json);
			}

		} catch (JSONException e) {
		}
		return recInfos;
	}

}
