/*
 * Runs a keyword search and shows the results page by page. The keyword arrives in the searchTitle
 * extra, is saved to search history and is URL-encoded into a base request URL. onRefresh and
 * onLoadMore append an offset and a page size of 10 and start SearchResultsIdsTask. Results come
 * back through the getSearchResultsInfo and setDataLoadMore overrides, which own the info list,
 * build or refresh the SearchResultsAdapter, and switch between the loading overlay, the result
 * list and a no-network or no-content view. A night-mode receiver restyles the views, and a scroll
 * listener tells the adapter when the list is flinging.
 */
package com.garvirel.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.commons.CustomListview.LJListView;
import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.SearchResultsAdapter;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.service.SearchResultsIdsTask;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * 搜索结果页面
 */
public class SearchResultsActivity extends NewsCallbackActivity implements AdapterView.OnItemClickListener,LJListView.IXListViewListener{

    private LJListView mListView;
    private SearchResultsAdapter mAdapter;
    /**
     * All results loaded so far; each list handed to getSearchResultsInfo replaces it, and its
     * size is the offset for the next page.
     */
    private ArrayList<NewsInfo> info = new ArrayList<NewsInfo>();
    private TitleBarFragment mTitleBarFragment;
    private String mTitle;
    private View mLoadingView;
    /**
     * Base request URL ending in start=; getSearchIds appends the offset and the page size.
     */
    private String mUrl;
    private ImageView mNoInternetImg;
    private TextView mNoInternetTV;
    private int mSkinPref;
    private SkinSettingManager mSkinManager;
    private View mNoWebView;
    /**
     * Applies the same skin switch as the search screen and also restyles the title bar fragment,
     * the empty-state image and both overlays; it creates the adapter from info if none exists
     * yet.
     */
    private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            mSkinPref = mSkinManager.getSkinType();
            mTitleBarFragment.setUInightMode(mSkinPref);
            switch (mSkinPref){
                case 0:
                    mNoInternetImg.setImageResource(R.drawable.internet);
                    mListView.setBackgroundResource(android.R.color.white);
                    mNoWebView.setBackgroundResource(android.R.color.white);
                    mLoadingView.setBackgroundResource(android.R.color.white);
                    break;
                case 1:
                    mNoInternetImg.setImageResource(R.drawable.internet_ng);
                    mListView.setBackgroundResource(R.color.listview_bg_ng);
                    mNoWebView.setBackgroundResource(R.color.listview_bg_ng);
                    mLoadingView.setBackgroundResource(R.color.listview_bg_ng);
                    break;
            }
            if(mAdapter == null){
                mAdapter = new SearchResultsAdapter(info,SearchResultsActivity.this,mSkinPref);
                mListView.setAdapter(mAdapter);
            }else{
                mAdapter.setSkinPref(mSkinPref);
                mAdapter.notifyDataSetChanged();
            }

        }
    };
    @Override
    protected void onStart() {
        IntentFilter nightModeFilter = new IntentFilter("com.garvirel.android.news.night.mode.switch");
        registerReceiver(mNightModeReceiver,nightModeFilter);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNightModeReceiver);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSkinManager = new SkinSettingManager(this);
        mSkinPref = mSkinManager.getSkinType();
        mSkinManager.setSkinType(mSkinPref, 1);
        setContentView(R.layout.activity_search_results);
        PushAgent.getInstance(this).onAppStart();
        // Keeps the soft keyboard hidden on this screen.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // initUI must run before initData, which shows mLoadingView and starts the first request.
        mTitle = getIntent().getStringExtra("searchTitle");
        initUI();
        initData();
    }

    private void initData() {

        mLoadingView.setVisibility(View.VISIBLE);
        // The keyword is saved to history on every initData call, so each retry from the
        // no-network view saves it again.
        DBManager.getInstance().insert2SearchHistory(SearchResultsActivity.this,mTitle);
        String encodedTitle = null;
        try {
            // The keyword is URL-encoded before it goes into the query string. If encoding fails,
            // encodedTitle stays null and the literal text null is sent as the search.
            encodedTitle = URLEncoder.encode(mTitle, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mUrl = "http://news.example/api/listArticleSearch?search=" + encodedTitle + "&start=";

        // The first page is loaded through onRefresh at offset 0, since pull-to-refresh is
        // disabled on the list.
        onRefresh();
    }

    //UI初始化
    private void initUI(){

        mListView = (LJListView) findViewById(R.id.search_results_list);
        mNoInternetImg = (ImageView)findViewById(R.id.imageView1);
        mNoInternetTV = (TextView)findViewById(R.id.sf);
        mListView.setOnItemClickListener(this);
        mListView.setDividerHeight(0);

        mLoadingView = findViewById(R.id.search_results_loading_layout);
        mNoWebView = findViewById(R.id.search_results_nonet_layout);
        // Returning true consumes every touch, so taps do not reach the list under the loading
        // overlay.
        mLoadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {

                return true;
            }
        });

        // Tapping the no-network view shows the overlay again and repeats initData from the start.
        mNoWebView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoadingView.setVisibility(View.VISIBLE);
                mNoWebView.setVisibility(View.GONE);
                initData();
            }
        });

        // Only loading more at the bottom is enabled; refresh happens through onRefresh calls from
        // code.
        mListView.setPullRefreshEnable(false);
        mListView.setPullLoadEnable(true,"");
        mListView.setIsAnimation(true);
        mListView.setXListViewListener(this);
        mListView.setOnScrollListener(mScrollListener);


    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Positions are one ahead of info, so position 1 opens info[0]; the article is opened by
        // its id in the id extra.
        NewsInfo newsInfo = info.get(position - 1);


        Intent intent = new Intent(this,
                ArticleDetailActivity.class);
        intent.putExtra("id", newsInfo.id);
        startActivity(intent);

    }

    @Override
    public void onRefresh() {
        getSearchIds(0,this);
    }

    private void getSearchIds(int offset,CallBackInterface callback) {

        // Online, a task starts with the current list; offline with nothing loaded, the no-network
        // view appears; offline with results shown, only the load-more footer is stopped.
        if(NetworkUtil.getInstance().isNetworkConnected(this)){
            SearchResultsIdsTask task = new SearchResultsIdsTask(this,callback);
            task.setIdList(info);
            // With 20 results loaded, a load-more request ends in start=20&num=10.
            task.execute(mUrl + offset + "&num=10");
        }else if(info.size() == 0){

            setNoWebUIVisible();

        }else{
            onLoad();
        }
    }

    @Override
    public void onLoadMore() {

        // The offset equals the number of results already shown, so each page follows the last
        // without overlap.
        getSearchIds(info.size(),this);
    }

    @Override
    public void setNoWebUIVisible() {
        // The Handler is created on the calling thread and the update runs 100 ms later; the
        // connectivity check inside chooses between the no-content and the download-failed
        // message.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
                mNoWebView.setVisibility(View.VISIBLE);
                Log.e("SearchResultsActivity", "info  " + info);
                Log.e("SearchResultsActivity","mAdapter  " + mAdapter);
                if(NetworkUtil.getInstance().isNetworkConnected(SearchResultsActivity.this)){
                    // The no-content image and text are used only when online with nothing ever
                    // loaded; otherwise the view keeps its current image and text.
                    if(info.size() == 0 && mAdapter == null){
                        if(mSkinPref == 0){
                            mNoInternetImg.setImageResource(R.drawable.no_article);
                        }else if(mSkinPref == 1){
                            mNoInternetImg.setImageResource(R.drawable.no_article_ng);
                        }
                        mNoInternetTV.setText("没有内容");
                    }

                }else{
                    if(mSkinPref == 0){
                        mNoInternetImg.setImageResource(R.drawable.internet);
                    }else if(mSkinPref == 1){
                        mNoInternetImg.setImageResource(R.drawable.internet_ng);
                    }


                    mNoInternetTV.setText(getResources().getString(R.string.download_fail));
                }
            }
        }, 100L);
    }
    /**
     * Hides the loading overlay and ends the footer's load-more state; called after each load,
     * whether or not data arrived.
     */
    private void onLoad() {
        mLoadingView.setVisibility(View.GONE);
        mListView.stopLoadMore();
    }

    @Override
    public void getSearchResultsInfo(ArrayList<NewsInfo> infos) {
        // The returned list replaces info outright, so later offsets come from its size.
        this.info = infos;
        Log.e("SearchResultsActivity", "info  " + infos);
        Log.e("SearchResultsActivity", "mAdapter  " + mAdapter);
        // An empty first result shows the no-content state and hides the list; the runnable posted
        // by setNoWebUIVisible runs 100 ms later and sets the image and text again based on
        // connectivity.
        if(info.size() == 0 && mAdapter == null){

            setNoWebUIVisible();
            mNoInternetImg.setImageResource(R.drawable.no_article);
            mNoInternetTV.setText("没有内容");
            mListView.setVisibility(View.GONE);
        }else{
            // The first non-empty result creates the adapter; later pages give it the new list and
            // the keyword, redraw, and pass the count to the list as a string.
            if (null == mAdapter) {
                mAdapter = new SearchResultsAdapter(infos,SearchResultsActivity.this,mSkinPref);
                mAdapter.setArticleTitle(mTitle);
                mListView.setAdapter(mAdapter);
            } else {

                mAdapter.setArticleInfoData(infos);
                mAdapter.setArticleTitle(mTitle);
                mAdapter.notifyDataSetChanged();
                mListView.setCount(infos.size() + "");
            }
            // A page under 10 items means the end of the results, so pull-to-load is turned off;
            // info holds every page so far, each earlier one full, so a short page leaves a total
            // that is no multiple of 10. This happens only while online, so a short page caused by
            // a dropped connection keeps loading enabled.
            if(info.size() % 10 != 0 && NetworkUtil.getInstance().isNetworkConnected(this)  ){
                mListView.setPullLoadEnable(false,"");
            }
            onLoad();

        }

    }

    @Override
    public void setDataLoadMore(boolean isHasData) {

        // Shows the same empty state as getSearchResultsInfo when nothing was ever loaded; with
        // results on screen, the list gets a count of 0 and loading stops.
        if(info.size() == 0 && mAdapter == null){

            setNoWebUIVisible();
            mNoInternetImg.setImageResource(R.drawable.no_article);
            mNoInternetTV.setText("没有内容");
        }else{
            mListView.setCount(0 + "");
            onLoad();
        }

    }

    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // No adapter exists until the first results arrive.
            if(mAdapter == null){
                return;
            }
            switch (scrollState) {
                case AbsListView.OnScrollListener.SCROLL_STATE_IDLE: // 滚屏结束
                    //设置忙状态为false时，在getview时加载图片
                    mAdapter.setFlagBusy(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: // 触摸滚屏
                    //设置忙状态为false时，在getview时加载图片
                    mAdapter.setFlagBusy(false);
                    break;
                case AbsListView.OnScrollListener.SCROLL_STATE_FLING: // 快速滑动
                    //设置忙状态为true时，在getview中不加载图片。
                    mAdapter.setFlagBusy(true);
                    break;
            }
            // Every scroll state change redraws the rows so the new busy flag takes effect at
            // once.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {

        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume so the analytics session covers the time this screen
        // is visible.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
}
