/*
 * Serves the data requests of the news screens. When the network is connected, each method builds
 * an API URL from its arguments and starts an asynchronous task. When it is not, the method
 * answers the CallBackInterface directly from local caches: id lists in NewsCacheSharePref or
 * comment and favourite tables in DBManager. mTag and mIsRefresh are fixed at construction, and
 * they choose the endpoint, the cache key and how an empty cache is handled. Article loading has
 * two stages: the get...Ids methods start a NewsIdsTask, which hands its id strings to the
 * callback's getArticleInfo, and the get...ArticleInfo methods then request either full info for
 * new ids or only stats.
 */
package com.garvirel.android.news.service;

import android.content.Context;

import com.garvirel.android.news.bean.CommentRecInfo;
import com.garvirel.android.news.bean.LabelCloudInfo;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

public class NewsHttpService {
	/**
	 * 标签云的 title
	 */
	private String[] labelTitleList = { "day", "couple", "week", "month",
			"year", "all" };
	private Context mContext;
	/**
	 * 资讯类别的id：-2为推送、-1为相关推荐、0为最新，其他为分类id
	 */
	private int mTag;
	/**
	 * 点击的是否是刷新按钮
	 */
	private boolean mIsRefresh;

	/**
	 * 新闻界面ViewPager左右滑动
	 * 
	 * @param context
	 *            上下文
	 * @param tag
	 *            类别：-2为推送、-1为相关推荐、0为最新，其他为分类id
	 * @param isRefresh
	 *            视图是刷新状态
	 */
	public NewsHttpService(Context context, int tag, boolean isRefresh) {
		if (mContext == null) {
			mContext = context;
		}
		this.mTag = tag;
		this.mIsRefresh = isRefresh;
	}

	/**
	 * 新闻主页-标签云接口
	 * 
	 * @time 时间挫：day：一天内、couple：两天内、week：一周以内、month：一个月内、year：一年内、all所有以前
	 * @param page
	 *            起始位置
	 * @param mc
	 *            界面加载数据回调接口
	 */
	public void getTagName(int page, CallBackInterface mc) {
		// mTag picks the window; for example, tag 2 gives "week", which is used both in the query
		// and as the offline cache key.
		String time = labelTitleList[mTag];

		// The online path asks for 20 labels per call, starting at offset page; the task receives
		// the time key and the refresh flag along with the callback.
		if (NetworkUtil.getInstance().isNetworkConnected(mContext)) {
			LabelListTask task = new LabelListTask(mContext, time, mc,
					mIsRefresh);
			task.execute(new String[] { "http://news.garvirel.com/api/listTagCloud?time="
					+ time + "&start=" + page + "&num=20" });
		} else {
			// Offline, a refresh reads the cached list for this window, while a load-more keeps
			// the empty list so the UI gets nothing more to append.
			ArrayList<LabelCloudInfo> labelCloudlInfoList = new ArrayList<LabelCloudInfo>();
			if (mIsRefresh) {
				labelCloudlInfoList = NewsCacheSharePref.getInstance(mContext)
						.getLabelCloudlInfoList(time);
				// Only a refresh with an empty cache switches to the no-network view; a load-more
				// never does.
				if (labelCloudlInfoList.size() == 0) {
					mc.setNoWebUIVisible();
					return;
				}
			}
			mc.loadData4LabelCloud(labelCloudlInfoList, mIsRefresh);
		}
	}

	/**
	 * 获取指定分标签行业的文章id
	 * 
	 * @param page
	 *            起始位置
	 * @param mc
	 *            界面加载数据回调接口
	 * @param labelName
	 *            标签云行业标签名字
	 * @param isOffline
	 *            是否为离线请求
	 */
	public void getLabelArticleIds(int page, CallBackInterface mc,
			String labelName, boolean isOffline) {
		if (NetworkUtil.getInstance().isNetworkConnected(mContext)) {
			NewsIdsTask task4articleid = new NewsIdsTask(mContext, mc, isOffline);
			String lablename = null;
			try {
				// Label names may hold non-ASCII text, so they are percent-encoded as UTF-8 for
				// the query string; if that encoding is reported unsupported, the raw name is
				// sent.
				lablename = URLEncoder.encode(labelName, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				lablename = labelName;
			}
			task4articleid
					.execute(new String[] { "http://news.garvirel.com/api/listArticleTag?tag="
							+ lablename
							+ "&start="
							+ page
							+ "&num=10" });
		} else {
			// The offline cache for a label is keyed by the unencoded label name, the same value
			// passed in as labelName.
			ArrayList<String> articleIdList = new ArrayList<String>();
			if (mIsRefresh) {
				articleIdList = NewsCacheSharePref.getInstance(mContext)
						.getArticleIdList(labelName);
				if (articleIdList.size() == 0) {
					mc.setNoWebUIVisible();
					return;
				}

			}
			mc.loadData4Home(articleIdList, mIsRefresh);
		}

	}

	/**
	 * 获取每周最受欢迎阅读的文章id
	 * 
	 * @param page
	 *            起始位置
	 * @param mc
	 *            界面加载数据回调接口
	 * @param time
	 *            周
	 * @param isOffline
	 *            是否为离线请求
	 */
	public void getWeeklyReadIds(int page, CallBackInterface mc, String time,
			boolean isOffline) {
		if (NetworkUtil.getInstance().isNetworkConnected(mContext)) {
			NewsIdsTask task4articleid1 = new NewsIdsTask(mContext, mc, isOffline);
			task4articleid1
					.execute(new String[] { "http://news.garvirel.com/api/listarticleWeek?week="
							+ time
							+ "&start="
							+ page
							+ "&num=10" });
		} else {
			ArrayList<String> articleIdList = new ArrayList<String>();
			if (mIsRefresh) {
				// Weekly ids are cached under the week string itself, so the same time value
				// serves as the URL parameter and the cache key.
				articleIdList = NewsCacheSharePref.getInstance(mContext)
						.getArticleIdList(time);
				if (articleIdList.size() == 0) {
					mc.setNoWebUIVisible();
					return;
				}

			}
			mc.loadData4Home(articleIdList, mIsRefresh);
		}

	}

	/**
	 * 获取我的收藏文章
	 * 
	 * @param page
	 *            起始位置
	 * @param mc
	 *            界面加载数据回调接口
	 */
	public void getMyFavorArticleIds(int page, CallBackInterface mc) {
		// This method has no offline branch, so without a network the callback receives nothing.
		if (NetworkUtil.getInstance().isNetworkConnected(mContext)) {
			MyFavorIdsTask itask = new MyFavorIdsTask(mContext, mc);
			String access_token = SharePrefUtil.getInstance(mContext)
					.getToken();
			// num=10000 asks for the whole collection in one call; the access token comes from
			// SharePrefUtil and is sent over https.
			itask.execute(new String[] { "https://news.garvirel.com/api/listarticleCollect?access_token="
					+ access_token + "&start=" + page + "&num=10000" });
		}

	}

	/**
	 * 获取文章id
	 * 
	 * @param page
	 *            起始位置
	 * @param mc
	 *            界面加载数据回调接口
	 * @param isOffline
	 *            是否为离线请求
	 */
	public void getArticleIds(int page, CallBackInterface mc, boolean isOffline) {
		if (NetworkUtil.getInstance().isNetworkConnected(mContext)) {
			NewsIdsTask task4articleids = new NewsIdsTask(mContext, mc, isOffline);
			String URLString = null;
			String access_token = SharePrefUtil.getInstance(mContext)
					.getToken();
			switch (mTag) {
			case -2:
				URLString = "/ListArticlePush?";
				break;

			case -1:
				URLString = "/listArticleRecommend?";
				break;

			case 0:
				URLString = "/listArticleLatest?";
				break;

			case 120:
				URLString = "/listArticleSubmit?access_token=" + access_token
						+ "&";
				break;

			case 130:
				URLString = "/listarticleCollect?access_token=" + access_token
						+ "&";
				break;

			default:
				URLString = "/listArticleCategory?categoryId=" + mTag + "&";
				break;
			}
			task4articleids
					.execute(new String[] { "https://news.garvirel.com/api"
							+ URLString + "start=" + page + "&num=10" });
		} else {
			ArrayList<String> articleIdList = new ArrayList<String>();
			// On refresh the normal cache under the tag string (for example "0") is tried first,
			// then the offline-download cache under the tag plus "-off"; the no-network view
			// appears only when both are empty.
			if (mIsRefresh) {
				articleIdList = NewsCacheSharePref.getInstance(mContext)
						.getArticleIdList(mTag + "");
				if (articleIdList.size() == 0) {
					articleIdList = NewsCacheSharePref.getInstance(mContext)
							.getArticleIdList(mTag + "-off");
					if (articleIdList.size() == 0) {
						mc.setNoWebUIVisible();
						return;
					}
				}
			} else {
				// 离线缓存中去掉已在普通缓存中的文章
				ArrayList<String> offlineIdsList = NewsCacheSharePref
						.getInstance(mContext).getArticleIdList(mTag + "-off");
				// The remaining offline ids are returned only while page is below the offline
				// list's size; otherwise the empty list ends paging. For example, with 30 offline
				// ids, 10 of which are also in the normal cache, 20 ids are returned, and page is
				// compared but not used to slice the list.
				if (page < offlineIdsList.size()) {
					ArrayList<String> tempIdList = NewsCacheSharePref
							.getInstance(mContext)
							.getArticleIdList(mTag + "");
					for (int i = 0; i < tempIdList.size(); i++) {
						String id = tempIdList.get(i);
						// remove(Object) drops the first element equal to the id, so ids already
						// shown from the normal cache are not repeated.
						offlineIdsList.remove(id);
					}
					articleIdList = offlineIdsList;
				}
			}
			mc.loadData4Home(articleIdList, mIsRefresh);
		}

	}

	/**
	 * 文章页面-获取最新评论/精彩评论接口
	 * 
	 * @param page
	 *            页码
	 * @param mc
	 *            界面加载数据回调接口
	 * @param userName
	 *            用户名
	 */
	public void getCommentCollectInfo(int page, CallBackInterface mc,
			String userName) {
		if (NetworkUtil.getInstance().isNetworkConnected(mContext)) {
			NewsCommentCollectTask task;
			String codeString = null;
			// Tag 0 requests the latest comments, tag 1 the recommended ones and tag 14 the user's
			// own with the access token; any other tag starts no request. These endpoints page by
			// page number rather than by start offset.
			switch (mTag) {
			case 0:
				codeString = "listCommentLatest";
				task = new NewsCommentCollectTask(mContext, mc, mTag, mIsRefresh);
				task.execute(new String[] { "http://news.garvirel.com/api/"
						+ codeString + "?page=" + page + "&num=10" });
				break;

			case 1:
				codeString = "listCommentRecommend";
				task = new NewsCommentCollectTask(mContext, mc, mTag, mIsRefresh);
				task.execute(new String[] { "http://news.garvirel.com/api/"
						+ codeString + "?page=" + page + "&num=10" });
				break;

			case 14:
				String access_token = SharePrefUtil.getInstance(mContext)
						.getToken();
				codeString = "listCommentSubmit";
				task = new NewsCommentCollectTask(mContext, mc, mTag, mIsRefresh);
				task.execute(new String[] { "https://news.garvirel.com/api/"
						+ codeString + "?access_token=" + access_token
						+ "&page=" + page + "&num=10" });
				break;

			default:
				break;
			}
		} else {
			// Offline, up to 10 cached comments are read from the DBManager table matching the
			// tag; for tag 14 they are filtered by userName.
			ArrayList<CommentRecInfo> mCacheData = null;
			switch (mTag) {
			case 0:
				mCacheData = DBManager.getInstance().queryFromNewCommentCache(
						mContext, 10);
				break;

			case 1:
				mCacheData = DBManager.getInstance()
						.queryFromWonderfulCommentCache(mContext, 10);
				break;

			case 14:
				mCacheData = DBManager.getInstance().queryFromMyCommentCache(
						mContext, userName, 10);
				break;

			default:
				break;
			}
			// Only a refresh with an empty cache shows the no-network view; otherwise the cached
			// rows, even an empty list, go to the callback.
			if (mIsRefresh && mCacheData.size() == 0) {
				mc.setNoWebUIVisible();
			} else {
				mc.loadData4CommentCollect(mCacheData, mIsRefresh);
			}
		}

	}

	/**
	 * 获取我的文章信息
	 * 
	 * @param newIdsArray
	 *            新文章的id
	 * @param articleIds
	 *            所有文章的id
	 * @param articleIdList
	 *            所有文章的id
	 * @param mc
	 *            界面加载数据回调接口
	 */
	public void getMyArticleInfo(String newIdsArray, String articleIds,
			ArrayList<String> articleIdList, CallBackInterface mc) {
		// When the server returned no ids, a refresh falls back to the cached id list for mTag and
		// shows it directly, and a load-more passes the empty list through; in both cases no
		// further request is made.
		if (mIsRefresh) {
			if (articleIdList.size() == 0) {
				articleIdList = NewsCacheSharePref.getInstance(mContext)
						.getArticleIdList(mTag + "");
				if (articleIdList.size() == 0) {
					mc.setNoWebUIVisible();
					return;
				} else {
					mc.loadData4Home(articleIdList, mIsRefresh);
					return;
				}

			}
		} else {
			if (articleIdList.size() == 0) {
				mc.loadData4Home(articleIdList, mIsRefresh);
				return;
			}
		}
		// An empty newIdsArray means every id is already cached, so only stats for all ids are
		// fetched. Otherwise NewsInfoTask fetches info and author for the new ids, and it starts
		// the stats request itself when it finishes.
		if (newIdsArray.length() == 0) {
			NewsStatusTask ctask1 = new NewsStatusTask(mContext, mTag,
					articleIds, articleIdList, mc, mIsRefresh, "status");
			ctask1.execute(new String[] { "http://news.garvirel.com/api/GetArticle?ids="
					+ articleIds + "&stats=true" });
		} else {
			NewsInfoTask itask = new NewsInfoTask(mc, mContext, mTag,
					articleIds, articleIdList, mIsRefresh, true, false, "info");
			itask.execute(new String[] { "http://news.garvirel.com/api/GetArticle?ids="
					+ newIdsArray + "&info=true&author=true" });
		}
	}

	/**
	 * 获取我的收藏文章信息
	 * 
	 * @param newIdsArray
	 *            新文章的id
	 * @param articleIds
	 *            所有文章的id
	 * @param articleIdList
	 *            所有文章的id
	 * @param mc
	 *            界面加载数据回调接口
	 * @param context
	 *            上下文
	 */
	public void getMyFavorArticleInfo(String newIdsArray, String articleIds,
			ArrayList<String> articleIdList, CallBackInterface mc,
			Context context) {
		// For favourites, a refresh with no ids from the server loads the favourite list from
		// DBManager instead of the shared-preference cache, and it never switches to the
		// no-network view.
		if (mIsRefresh) {
			if (articleIdList.size() == 0) {
				mc.loadData4Home(
						DBManager.getInstance().queryFromFavorFroumNoCancelFail(
								context), mIsRefresh);
				return;
			}
		} else {
			if (articleIdList.size() == 0) {
				mc.loadData4Home(articleIdList, mIsRefresh);
				return;
			}
		}
		if (newIdsArray.length() == 0) {
			NewsStatusTask ctask1 = new NewsStatusTask(mContext, mTag,
					articleIds, articleIdList, mc, mIsRefresh, "status");
			ctask1.execute(new String[] { "http://news.garvirel.com/api/GetArticle?ids="
					+ articleIds + "&stats=true" });
		} else {
			NewsInfoTask itask = new NewsInfoTask(mc, mContext, mTag,
					articleIds, articleIdList, mIsRefresh, true, false, "info");

			itask.execute(new String[] { "http://news.garvirel.com/api/GetArticle?ids="
					+ newIdsArray + "&info=true&author=true" });
		}
	}

	/**
	 * 获取文章信息
	 * 
	 * @param newIdsArray
	 *            新文章的id
	 * @param articleIds
	 *            所有文章的id
	 * @param articleIdList
	 *            所有文章的id
	 * @param mc
	 *            界面加载数据回调接口
	 */
	public void getArticleInfo(String newIdsArray, String articleIds,
			ArrayList<String> articleIdList, CallBackInterface mc) {
		// Follows the same flow as getMyArticleInfo: an empty refresh falls back to the cache
		// under the tag string, and an empty load-more passes the empty list through.
		if (mIsRefresh) {
			if (articleIdList.size() == 0) {
				articleIdList = NewsCacheSharePref.getInstance(mContext)
						.getArticleIdList(mTag + "");
				if (articleIdList.size() == 0) {
					mc.setNoWebUIVisible();
					return;
				} else {
					mc.loadData4Home(articleIdList, mIsRefresh);
					return;
				}

			}
		} else {
			if (articleIdList.size() == 0) {
				mc.loadData4Home(articleIdList, mIsRefresh);
				return;
			}
		}
		if (newIdsArray.length() == 0) {
			NewsStatusTask ctask1 = new NewsStatusTask(mContext, mTag,
					articleIds, articleIdList, mc, mIsRefresh, "status");
			ctask1.execute(new String[] { "http://news.garvirel.com/api/GetArticle?ids="
					+ articleIds + "&stats=true" });
		} else {
			NewsInfoTask itask = new NewsInfoTask(mc, mContext, mTag,
					articleIds, articleIdList, mIsRefresh, true, false, "info");
			itask.execute(new String[] { "http://news.garvirel.com/api/GetArticle?ids="
					+ newIdsArray + "&info=true&author=true" });
		}
	}

	/**
	 * 获取行业标签对应的文章信息
	 * 
	 * @param newIdsArray
	 *            新文章的id
	 * @param articleIds
	 *            所有文章的id
	 * @param articleIdList
	 *            所有文章的id
	 * @param mc
	 *            界面加载数据回调接口
	 * @param category
	 *            标签名
	 */
	public void getLabelArticleInfo(String newIdsArray, String articleIds,
			ArrayList<String> articleIdList, CallBackInterface mc,
			String category) {
		// Label lists are cached under the category name rather than the tag, so the empty-refresh
		// fallback reads that key.
		if (mIsRefresh) {
			if (articleIdList.size() == 0) {
				articleIdList = NewsCacheSharePref.getInstance(mContext)
						.getArticleIdList(category);
				if (articleIdList.size() == 0) {
					mc.setNoWebUIVisible();
					return;
				} else {
					mc.loadData4Home(articleIdList, mIsRefresh);
					return;
				}

			}
		} else {
			if (articleIdList.size() == 0) {
				mc.loadData4Home(articleIdList, mIsRefresh);
				return;
			}
		}
		if (newIdsArray.length() == 0) {
			NewsStatusTask ctask1 = new NewsStatusTask(mContext, mTag,
					articleIds, articleIdList, mc, mIsRefresh, "status");
			ctask1.execute(new String[] { "http://news.garvirel.com/api/GetArticle?ids="
					+ articleIds + "&stats=true" });
		} else {
			// New label articles go to LabelInfoTask, which takes the category name in place of
			// the numeric tag.
			LabelInfoTask itask = new LabelInfoTask(mc, mContext, category,
					articleIds, articleIdList, mIsRefresh);
			itask.execute(new String[] { "http://news.garvirel.com/api/GetArticle?ids="
					+ newIdsArray + "&info=true&author=true" });
		}
	}
}
