/*
 * Shows one news category as a pull-to-refresh list of article ids. The category tag comes from
 * the "key" argument. initData first shows the ids cached for that tag, then onRefresh asks
 * NewsHttpService for fresh ids from offset 0, and onLoadMore asks from the current list size;
 * both hand results back through loadData4Home, which updates the shared id list and the adapter.
 * Favouriting runs as a chain: setVerifyLoginResult posts to mHandler, which calls
 * doCollectArticle; its server reply comes through setFavorServiceResult, is parsed into another
 * mHandler message, and ends in a database write plus favorNotify. Four broadcast receivers are
 * registered when the view is first inflated and unregistered in onDestroy.
 */
package com.garvirel.android.news.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.commons.CustomListview.LJListView;
import com.garvirel.android.news.R;
import com.garvirel.android.news.activity.ArticleDetailActivity;
import com.garvirel.android.news.adapter.NewsAdapter;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.NewsCallbackFragment;
import com.garvirel.android.news.service.NewsHttpService;
import com.garvirel.android.news.tool.AnalysisVerifyLoginJson;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.Errors;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The handlers below are anonymous inner classes, so they hold a reference to this fragment; the
 * annotation silences the lint warning about that.
 */
@SuppressLint("HandlerLeak")
public class NewsFragment extends NewsCallbackFragment implements LJListView.IXListViewListener, AdapterView.OnItemClickListener {
    private LJListView mListView;
    private NewsAdapter mAdapter;
    private boolean mIsRefresh; //是刷新还是添加
    /**
     * Ordered ids that back the adapter. A refresh replaces it with the incoming list object,
     * while load-more appends to it in place.
     */
    private ArrayList<String> mArticleIdList;
    private View inflate; //fragment展示的view
    private View mLoadingView; //加载动画
    private View mNoWebView; //没网时候显示的view
    private TextView mNoNetText; //没网时候的提示
    private ImageView mImgNoent; //没网时候的图标
    private int mSkinPref; //皮肤控制
    private SkinSettingManager mSkinManager; //皮肤管理
    /**
     * Skin value saved in onPause and onDestroy; onStart compares it with the current skin to see
     * whether the skin changed while the fragment was hidden.
     */
    private int mCurrenSkin; //记录当前皮肤类型
    /**
     * Set just before a message goes to mVoteCountHandler, so the handler increments the view that
     * was tapped.
     */
    private TextView zan;//点赞view
    /**
     * Category tag. It is used as a string key into the article cache and is passed to every
     * NewsHttpService request.
     */
    private int mTag; //各个fragment标志符
    /**
     * Written by doCollectArticle or setFavorServiceResult, and read by mHandler to pick the toast
     * and the database table.
     */
    private boolean doCollect;//收藏标示符，true为收藏 false为取消收藏
    /**
     * Overwritten on each onCreateView, so it always points at the most recently created instance.
     * It is handed to every adapter this class creates.
     */
    private static NewsFragment mNewsFragment;//当前fragment实例
    private TextView favorView;//判断文章是否收藏的textview
    /**
     * Shared by the login check, the collect request and the result handler. setFavorServiceResult
     * overwrites it with the id from the server callback.
     */
    private String mSelectArticleId;//点击的文章列表id
    private String mToken; //用户授权令牌
    private String mAppInfo;//app信息

    //登录验证成功后执行收藏操作，并处理收藏结果
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String result = (String) msg.obj;
            // Posted by setVerifyLoginResult after a successful login check; it starts the collect
            // or cancel request.
            if (result.equals("setVerifyLoginsuccess")) {
                doCollectArticle();
            } else if (result.equals("favorSuccess")) {
                if (doCollect) {
                    ToastUtils.showToast(getActivity(), "收藏成功");
                    DBManager.getInstance().insert2FarvorFroum(getActivity(), mSelectArticleId);
                    favorNotify();
                } else {
                    ToastUtils.showToast(getActivity(), "取消收藏");
                    DBManager.getInstance().deleFromFavorFroum(getActivity(), mSelectArticleId);
                    favorNotify();
                }
            } else if (result.equals("favorerror")) {
                if (doCollect) {
                    ToastUtils.showToast(getActivity(), "收藏成功");
                    DBManager.getInstance().insert2FarvorFailFroum(getActivity(), mSelectArticleId);
                    favorNotify();
                } else {
                    ToastUtils.showToast(getActivity(), "取消收藏");
                    DBManager.getInstance().insert2CancelFarvorFailFroum(getActivity(), mSelectArticleId);
                    favorNotify();
                }
            }
        }
    };

    //点赞后点赞数加1
    private Handler mVoteCountHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String votes = zan.getText().toString();
            int counts = Integer.valueOf(votes);
            counts += 1;
            zan.setText("" + counts);
            super.handleMessage(msg);
        }
    };

    //数据超时接收的广播
    private BroadcastReceiver mOutTimeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("NewsFragment", "mOutTimeReceiver");
            if (mArticleIdList.size() == 0 && mAdapter == null) {
                setNoWebUIVisible();
            }
        }
    };

    //日夜间模式切换接收的广播
    private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSkinPref = mSkinManager.getSkinType();
            // 皮肤切换
            switch (mSkinPref) {
                case 0:
                    mListView.setBackgroundResource(android.R.color.white);
                    mLoadingView.setBackgroundResource(android.R.color.white);
                    mNoWebView.setBackgroundResource(android.R.color.white);
                    mNoNetText.setTextColor(getActivity().getResources().getColor(R.color.no_net_text_color));
                    mImgNoent.setImageResource(R.drawable.internet);
                    break;
                case 1:
                    mListView.setBackgroundResource(R.color.listview_bg_ng);
                    mLoadingView.setBackgroundResource(R.color.listview_bg_ng);
                    mNoWebView.setBackgroundResource(R.color.listview_bg_ng);
                    mNoNetText.setTextColor(getActivity().getResources().getColor(R.color.no_net_text_color_ng));
                    mImgNoent.setImageResource(R.drawable.internet_ng);
                    break;
            }
            // set skin
            if (mAdapter != null) {
                mAdapter.setSkinPref(mSkinPref);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter = new NewsAdapter(mArticleIdList, getActivity(), mNewsFragment, mSkinPref);
                mAdapter.setParent(NewsFragment.this);
                mListView.setAdapter(mAdapter);
            }
        }
    };

    //刷新接收的广播
    private BroadcastReceiver mRefreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the full load: cached ids first, then a network refresh.
            initData();
        }
    };

    //已读文章后接收的广播
    private BroadcastReceiver mReadedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Hands the same list back to the adapter and redraws it so read markers update.
            // Nothing happens while the list is empty.
            if (mAdapter != null && mArticleIdList != null && mArticleIdList.size() > 0) {
                mAdapter.setArticleData(mArticleIdList);
                mAdapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * 创建fragment
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 获得SKINMANAGER实例
        mSkinManager = new SkinSettingManager(getActivity());
        // 返回皮肤状态
        mSkinPref = mSkinManager.getSkinType();
        mAppInfo = AppInfo.getInstance().AppInfoSearch(getActivity());
        mNewsFragment = this;
        mSkinManager.setSkinType(mSkinPref, 1);

        // The inflated view is kept across view re-creation. Before it is returned again it must
        // be detached from its old parent, or adding it to the new container throws
        // IllegalStateException because the child already has a parent.
        if (inflate != null) {
            ViewGroup parent = (ViewGroup) inflate.getParent();
            if (parent != null) {
                parent.removeView(inflate);
            }
        } else {
            inflate = inflater.inflate(R.layout.fragment_news, null);

            Bundle bundle = getArguments();//从activity传过来的Bundle
            mArticleIdList = new ArrayList<String>();
            // The arguments must hold an Integer under "key"; a missing bundle or value throws
            // when the value is unboxed.
            mTag = (Integer) bundle.get("key");

            // initUI must run first, because initData uses mLoadingView and mListView.
            initUI();
            initData();
            //注册各种接收广播，每个实例只注册一次，在onDestroy注销
            IntentFilter refreshFilter = new IntentFilter("com.garvirel.android.news.refresh");
            getActivity().registerReceiver(mRefreshReceiver, refreshFilter);
            IntentFilter readedFilter = new IntentFilter("com.garvirel.android.news.readed");
            getActivity().registerReceiver(mReadedReceiver, readedFilter);
            IntentFilter nightModeFilter = new IntentFilter("com.garvirel.android.news.night.mode.switch");
            getActivity().registerReceiver(mNightModeReceiver, nightModeFilter);
            IntentFilter outTimeFilter = new IntentFilter("com.garvirel.android.news.outTime");
            getActivity().registerReceiver(mOutTimeReceiver, outTimeFilter);
        }
        return inflate;
    }

    /***********************************************************************************************************************************
     * 判断文章是否被收藏，(若被收藏则false-取消收藏) (若没被收藏，则true- 加入收藏)
     */
    private void doCollectArticle() {
        // The choice between collect and cancel depends only on the local favourite table: an
        // article already stored there is cancelled, otherwise it is collected. This fragment is
        // passed to dataPost as the callback target.
        boolean isCollect = DBManager.getInstance().isFavor(getActivity(), mSelectArticleId);
        mToken = SharePrefUtil.getInstance(getActivity()).getToken();
        String mUserAction = null;
        if (isCollect) {
            doCollect = false;//取消收藏
            mUserAction = "cancelcollect";
        } else {
            doCollect = true;//加入收藏
            mUserAction = "collect";
        }

        new MutualWithService().dataPost(getActivity(), mSelectArticleId, mToken, mUserAction, null, null, mAppInfo, 19, "https://news.example/api/updateCollect", null, this);
    }

    //获取当前fragment实例
    public static NewsFragment getAct() {
        // Returns null until the first onCreateView has run.
        return mNewsFragment;
    }

    /***********************************************************************************************************************************
     * 获得是否登录返回的值，若返回的值是true则可以收藏住文章
     */
    public void setVerifyLoginResult(String mBackResult, String articleId) {
        // A null or empty response is dropped, and no message is sent.
        if (mBackResult == null || mBackResult.equals("")) {
            return;
        }
        boolean isLoginSuccess = AnalysisVerifyLoginJson.getInstance(getActivity()).analysisVerifyLoginJson(mBackResult);
        // The id is stored before the message is posted, so doCollectArticle reads the article the
        // user tapped. When the login check fails, nothing further happens.
        mSelectArticleId = articleId;//点击的文章列表id

        if (isLoginSuccess) { //已登录 继续进行收藏操作
            Message msg = Message.obtain();
            msg.obj = "setVerifyLoginsuccess";
            mHandler.sendMessage(msg);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // 修改皮肤后重设adapter
        if (mCurrenSkin != mSkinManager.getSkinType()) {
            mSkinPref = mSkinManager.getSkinType();
            switch (mSkinPref) {
                case 0:
                    mListView.setBackgroundResource(android.R.color.white);
                    mLoadingView.setBackgroundResource(android.R.color.white);
                    mNoWebView.setBackgroundResource(android.R.color.white);
                    break;
                case 1:
                    mListView.setBackgroundResource(R.color.listview_bg_ng);
                    mLoadingView.setBackgroundResource(R.color.listview_bg_ng);
                    mNoWebView.setBackgroundResource(R.color.listview_bg_ng);
                    break;
            }

            if (mAdapter != null) {
                mAdapter.notifyDataSetInvalidated();
                mAdapter.setSkinPref(mSkinPref);
            } else {
                mAdapter = new NewsAdapter(mArticleIdList, getActivity(), mNewsFragment, mSkinPref);
                mAdapter.setParent(NewsFragment.this);
                mListView.setAdapter(mAdapter);
            }
        }
    }

    @Override
    public void onResume() {
        // This page-start call pairs with the page-end call in onPause, so the analytics agent
        // measures time on "MainScreen".
        MobclickAgent.onPageStart("MainScreen");
        super.onResume();
    }

    @Override
    public void onPause() {
        // Takes the skin snapshot at pause, so a switch made on another screen is noticed in the
        // next onStart.
        mCurrenSkin = mSkinPref;
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onDestroy() {
        //注销所有接收广播
        getActivity().unregisterReceiver(mRefreshReceiver);
        getActivity().unregisterReceiver(mReadedReceiver);
        mCurrenSkin = mSkinPref;
        getActivity().unregisterReceiver(mNightModeReceiver);
        getActivity().unregisterReceiver(mOutTimeReceiver);
        super.onDestroy();
    }

    /**
     * 界面初始化
     */
    private void initUI() {
        mListView = (LJListView) inflate.findViewById(R.id.list_news);
        mListView.setOnItemClickListener(this);
        mListView.setDividerHeight(0);
        mLoadingView = inflate.findViewById(R.id.loading_layout);
        mNoWebView = inflate.findViewById(R.id.nonet_layout);
        mNoNetText = (TextView) inflate.findViewById(R.id.sf);
        mImgNoent = (ImageView) inflate.findViewById(R.id.imageView1);
        // Returning true consumes every touch, so the list beneath cannot be touched while the
        // loading overlay is visible.
        mLoadingView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        // Tapping the no-network view retries: it shows the loading overlay, hides itself and
        // reloads through initData.
        mNoWebView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mLoadingView.setVisibility(View.VISIBLE);
                mNoWebView.setVisibility(View.GONE);
                initData();
            }
        });

        mListView.setPullRefreshEnable(true);
        // Load-more starts enabled; loadData4Home later switches it on or off based on how many
        // ids arrived.
        mListView.setPullLoadEnable(true, "");
        mListView.setIsAnimation(true);
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(mScrollListener);
    }

    /**
     * 加载和初始化数据
     */
    public void initData() {
        mLoadingView.setVisibility(View.VISIBLE);
        // The cache key is the tag as a string, so tag 3 reads key "3". When the cache is empty,
        // the overlay stays up until the network callback arrives, the timeout broadcast fires or
        // the no-network view appears.
        mArticleIdList = NewsCacheSharePref.getInstance(getActivity()).getArticleIdList("" + mTag);
        if (mArticleIdList.size() != 0) {
            mIsRefresh = true;
            loadData4Home(mArticleIdList, mIsRefresh);
        }
        // 联网取数据
        onRefresh();
    }

    /**
     * 刷新首页
     */
    public void refresh() {
        // Guards against a call before onCreateView has created the views. It scrolls back to the
        // top before refreshing.
        if (mLoadingView != null && mListView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            mListView.setSelection(0);
            onRefresh();
        }
    }

    /**
     * 刷新首页文章
     */
    @Override
    public void onRefresh() {
        // mIsRefresh is also read by getArticleInfo, so the follow-up detail request inherits
        // refresh mode.
        mIsRefresh = true;
        NewsHttpService mHttpService = new NewsHttpService(getActivity(), mTag, mIsRefresh);
        mHttpService.getArticleIds(0, this, false);
    }

    /**
     * 加载更多
     */
    @Override
    public void onLoadMore() {
        mIsRefresh = false;
        NewsHttpService mHttpService = new NewsHttpService(getActivity(), mTag, mIsRefresh);
        // The offset is the number of ids already held: with 20 loaded, the request starts at 20.
        mHttpService.getArticleIds(mArticleIdList.size(), this, false);
    }

    /**
     * 停止刷新，加载更多
     */
    private void onLoad() {
        // Hides the overlay, stops both the header and footer indicators, and stamps the refresh
        // time.
        mLoadingView.setVisibility(View.GONE);
        mListView.stopLoadMore();
        mListView.stopRefresh();
        mListView.setRefreshTime(getTime());
    }

    /**
     * 获取当前时间
     */
    private String getTime() {
        // Month-day and 24-hour hour:minute in the China locale, shown as the last refresh time.
        return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /**
     * 没网的时候显示
     */
    @Override
    public void setNoWebUIVisible() {
        // The new Handler posts to the looper of the calling thread, and the views switch 100 ms
        // later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
                mNoWebView.setVisibility(View.VISIBLE);
            }
        }, 100);
    }

    /**
     * 首页加载数据方法
     */
    @Override
    public void loadData4Home(ArrayList<String> articleIdList, boolean isRefresh) {
        if (isRefresh) {    //是刷新，按添加下面，都判断是否为空，为空就new一个

            // The incoming list object itself becomes mArticleIdList, and the adapter receives
            // that same reference.
            mArticleIdList = articleIdList;

            if (mAdapter == null) {
            	// Without an activity the method returns early: no adapter is created, pull-load
            	// is not updated, and onLoad is skipped, so the loading overlay stays.
            	if(getActivity() == null){
            		return;
            	}
                mAdapter = new NewsAdapter(mArticleIdList, getActivity(), mNewsFragment, mSkinPref);
                mAdapter.setParent(NewsFragment.this);
                mListView.setAdapter(mAdapter);
            } else {
                mAdapter.setArticleData(mArticleIdList);
                mAdapter.notifyDataSetChanged();
            }

        } else {
            // Appends only ids not already present, keeping their order. Existing [a, b] plus
            // incoming [b, c] gives [a, b, c]. This branch expects an adapter already created by a
            // refresh.
            for (String id : articleIdList) {
                // 含有列表数据则不加
                if (!mArticleIdList.contains(id)) {
                    mArticleIdList.add(id);
                }
            }

            // The footer count is the size of the incoming batch, not the number actually added;
            // in the example above it is 2.
            mListView.setCount("" + articleIdList.size());
            mAdapter.setArticleData(mArticleIdList);
            mAdapter.notifyDataSetChanged();
        }

        // 联网状态下本次返回不足10条，就认为没有更多，关闭上拉加载；其余情况（满10条，或离线以便之后重试）打开上拉加载。
        if (articleIdList.size() < 10 && NetworkUtil.getInstance().isNetworkConnected(getActivity())) {
            mListView.setPullLoadEnable(false, "");
        } else {
            mListView.setPullLoadEnable(true, "");
        }
        onLoad();
    }

    /**
     * 列表文章点击事件处理
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        CustomEventUtil.setCustomEvent(getActivity(), "ArticleSource", "from", "首页");
        // The position is shifted by one, so row 1 maps to index 0; this assumes exactly one
        // leading header row. The full NewsInfo is read from the cache by id and passed to the
        // detail screen.
        NewsInfo newsInfo = NewsCacheSharePref.getInstance(getActivity()).getArticleInfo(mArticleIdList.get(position - 1));

        Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
        intent.putExtra("newsInfo", newsInfo);
        startActivity(intent);
    }

    /**
     * 获取可滑动列表文章数据
     */
    @Override
    public void getArticleInfo(String newIdsArray, String articleIds, ArrayList<String> articleIdList, CallBackInterface mc) {
        // Builds the service with the current mIsRefresh, so the detail fetch follows the mode of
        // the id request that led to it.
        NewsHttpService mHttpService = new NewsHttpService(getActivity(), mTag, mIsRefresh);
        mHttpService.getArticleInfo(newIdsArray, articleIds, articleIdList, mc);
    }

    /***********************************************************************************************************************************
     * 获得是否收藏成功返回的值，返回true则收藏成功
     */
    public void setFavorServiceResult(String mBackResult, String mSelectArticleId, String isDoCollect) {

        // A null or empty reply changes nothing.
        if (mBackResult == null || mBackResult.equals("")) {
            return;
        }

        // "0" means cancel and any other integer means collect. An empty value keeps the doCollect
        // chosen in doCollectArticle, and a non-numeric value throws NumberFormatException.
        if (!TextUtils.isEmpty(isDoCollect)) {
            if (Integer.parseInt(isDoCollect) == 0) { //取消收藏
                doCollect = false;
            } else {//加入收藏
                doCollect = true;
            }
        }
        // This assignment goes to the field, which the parameter shadows; mHandler later reads the
        // field.
        this.mSelectArticleId = mSelectArticleId;//此处为赋值，判断收藏成功和收藏失败时候有用
        analysisFavorServiceResultJson(mBackResult);
    }

    /***********************************************************************************************************************************
     * 解析数据并进行是否收藏文章成功的判断
     */
    private void analysisFavorServiceResultJson(String mBackResult) {
        // The reply must be a JSON array, and each element posts one message. A non-null "success"
        // key marks success whatever its value. Otherwise "errorno" is shown, defaulting to 0
        // through optInt. Malformed JSON is only logged, so no message is sent and the database
        // stays unchanged.
        JSONArray array;
        try {

            array = new JSONArray(mBackResult);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);

                boolean isResultSuccess = false;
                if (!jsonObject.isNull("success")) {
                    isResultSuccess = true;
                }
                Message msg = Message.obtain();
                if (isResultSuccess) {
                    msg.obj = "favorSuccess";
                } else {
                    int error = jsonObject.optInt("errorno");
                    Errors.ErrorsShow(getActivity(), error);
                    msg.obj = "favorerror";
                }
                mHandler.sendMessage(msg);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置点赞操作返回结果
     */
    @Override
    public void setVotesResult(String feedback, TextView zan, String commentId, String articleId) {
        //为空或为"10402"时，判断数据库中是否存在该文章的点赞失败记录
        if (!"10402".equals(feedback) && null != feedback) {
            //返回“10401”对该评论已点赞
            if ("success".equals(feedback)) {
                // On "success" a custom analytics event is recorded and the count is incremented
                // through mVoteCountHandler. "10401" only shows a toast, and any other non-null
                // reply does nothing.
                CustomEventUtil.setCustomEvent(getActivity(), "Vote", "from", "首页");
                ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.vote_success));
                this.zan = zan;
                Message msg = new Message();
                mVoteCountHandler.sendMessage(msg);
            } else if ("10401".equals(feedback)) {
                ToastUtils.showToast(getActivity(), getResources().getString(R.string.vote_before));
            }
        } else {
            // If a failed vote is already stored for this article, it counts as voted before.
            // Otherwise the comment and article ids go into the vote-fail table, and the count is
            // still incremented.
            boolean exitArticleVoteFail = DBManager.getInstance().isExitArticleVoteFail(getActivity(), articleId);
            if (exitArticleVoteFail) {
                ToastUtils.showToast(getActivity(), getResources().getString(R.string.vote_before));
            } else {
                ToastUtils.showToast(getActivity(), getActivity().getResources().getString(R.string.vote_success));
                DBManager.getInstance().insert2VoteFailFroum(getActivity(), commentId, articleId);
                this.zan = zan;
                Message msg = new Message();
                mVoteCountHandler.sendMessage(msg);
            }
        }
    }

    public void favorNotify() {
        // mAdapter must exist, and favorView should have been set through setFavorView before a
        // favourite result arrives.
        mAdapter.setFavor(favorView, mSelectArticleId);
    }

    //设置用于根据文章id判断是否收藏的view
    public void setFavorView(TextView favor) {
        this.favorView = favor;
    }

    //listview滚动监听
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
                case SCROLL_STATE_IDLE: // 滑到底部后自动加载，判断listview已经停止滚动并且最后可视的条目等于adapter的条目个数
                    mAdapter.setFlagBusy(false);
                    // Starts load-more once scrolling stops with the last row in view. With 20
                    // adapter rows, a last visible position of 19 triggers it.
                    if (view.getLastVisiblePosition() >= mAdapter.getCount() - 1) {
                        mListView.startLoadMore();
                    }
                    break;
                case SCROLL_STATE_TOUCH_SCROLL:   //手指触摸滚动
                    mAdapter.setFlagBusy(false);
                    break;
                case SCROLL_STATE_FLING:
                    mAdapter.setFlagBusy(true);//设置为用户在抛动的时候为true
                    break;
            }
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
    };
}
