/*
 * Shows the user's favorited articles and lets them be removed in batches. Article ids come from
 * the local database, their details come from a shared-preference cache, and ids that are not
 * cached are fetched through NewsHttpService before MyArticleAdapter binds the list. In edit mode,
 * row taps toggle checkboxes whose states live in the adapter's static selection map and in the
 * static checkNum. Confirming a delete queues the chosen ids in a pending-cancel table and posts
 * every pending cancel to the server. analysisFavorServiceResultJson reads the reply and reports
 * to mHandler, which reloads the list.
 */
package com.garvirel.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.commons.CustomListview.LJListView;
import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.MyArticleAdapter;
import com.garvirel.android.news.bean.AppInfo;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.service.NewsCallbackActivity;
import com.garvirel.android.news.service.NewsHttpService;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.MutualWithService;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.UpdateFailDaToService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * 收藏
 *
 */
public class MyFavorActivity extends NewsCallbackActivity implements AdapterView.OnItemClickListener, LJListView.IXListViewListener, View.OnClickListener{
    /**
     * Pull-to-refresh list. Pull refresh is on and load-more is off, as set in initUI.
     */
    private LJListView mListView;
    private View mNoWebView;
    private TextView mNoWebText;
    private ImageView mNoWebImage;
    /**
     * Ordered favorite ids behind the list. favorQuery, onRefresh, loadData4Home and the
     * background task each replace it, and list positions map to it with an offset of one.
     */
    private ArrayList<String> mArticleIdList;
    private boolean LoadEnable;
    /**
     * Tag handed to the adapter and to every NewsHttpService created here.
     */
    private static int mTag = 130;
    private MyArticleAdapter mAdapter;
    /**
     * Set by the timeout broadcast and never cleared in this class. Once set, the empty view shows
     * the download-failure state instead of the no-favorites state.
     */
    private boolean isOutTime;
    private TitleBarFragment mTitleBarFragment;
    /**
     * True for initial loads and refreshes, false for load-more. The value is passed to each
     * NewsHttpService.
     */
    private boolean mIsRefresh;
    private Button mBtnEdit,mBtnback;
    private SkinSettingManager mSkinManager;
    private int mSkinPref;
    private View mLoadingView;
    private RelativeLayout mRlPopBottom;
    private TextView mTvPopDel,mTvPopLine;
    /**
     * Static, so the count outlives any single instance. dismissDelView resets it to zero, and
     * onClick compares it with the list size to choose the select-all label.
     */
    private static int checkNum; // 记录选中的条目数量  
    /**
     * Select-all toggle state. It is recomputed on each edit-button press while in edit mode.
     */
    private boolean isSelectAll;
    /**
     * Last non-null id given to setFavorServiceResult. Only the single-reply path reads it, to
     * clear that id from the pending table.
     */
    private String mDeleArticleId;
    /**
     * Set when exactly one row is confirmed for deletion. It is cleared at the start of every
     * reply parse.
     */
    private boolean isOne;
    /**
     * Latest instance, set in onCreate and returned by getAct.
     */
    private static MyFavorActivity myFavorActivity;  
    
   /**
    * True in browse mode, where tapping a row opens the article. False in edit mode, where tapping
    * toggles that row's checkbox.
    */
   private boolean isFavorDele=true;

     /**
      * Vote-count view from the last setVotesResult call. The handler above increments it.
      */
     private TextView zan;
     
     private Handler handler = new Handler()
     {
    	 // Adds one to the number shown in zan, so "7" becomes "8". The text must parse as an
    	 // integer or Integer.valueOf throws.
    	 public void handleMessage(Message msg) {
    		 String votes = zan.getText().toString();
    		 int counts = Integer.valueOf(votes)+1;
    		 zan.setText(""+ counts);
    		 super.handleMessage(msg);
    	 }
     }; 

    /**
     * Receives the result strings built in analysisFavorServiceResultJson. It is created with the
     * field initializers on the UI thread, so the list reload and toasts run there.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String obj = (String) msg.obj;
            if (obj != null) {
                // On success, onRefresh reloads the list. Any other string besides the two handled
                // here is ignored.
                if (obj.equals("cancelfavorSuccess")){
                    Log.e("MyFavorActivity", "mDeleArticleId "+mDeleArticleId);
                    onRefresh();
                    ToastUtils.showToast(MyFavorActivity.this, "已取消收藏");
                } else if(obj.equals("cancelfavorFail")){
                    // On failure only the loading overlay is hidden, so the list stays as it was.
                    mLoadingView.setVisibility(View.GONE);
                    ToastUtils.showToast(MyFavorActivity.this, "取消收藏失败");
                }
            }
        }
    };
    
    
    /**
     * Handles the timeout broadcast. If nothing is bound yet, the empty view switches to the
     * download-failure image for the current skin; otherwise the empty view is hidden so the
     * existing rows stay visible.
     */
    private BroadcastReceiver mOutTimeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            isOutTime = true;
            if (mAdapter == null){
                if (mSkinPref==0){
                    mNoWebImage.setImageResource(R.drawable.internet);
                }else if(mSkinPref == 1){
                    mNoWebImage.setImageResource(R.drawable.internet_ng);
                }
                mNoWebText.setText(getResources().getString(R.string.download_fail));
            }else{
                mNoWebView.setVisibility(View.GONE);
            }
        }
    };
    
    /**
     * Re-reads the skin type and recolors the list, overlay and delete bar. Skin types other than
     * 0 and 1 leave the colors unchanged, but the adapter is still updated, or created if no load
     * has bound one yet.
     */
    private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {
            mSkinPref = mSkinManager.getSkinType();
            mTitleBarFragment.setUInightMode(mSkinPref);
            switch (mSkinPref) {
            case 0:
                mListView.setBackgroundResource(android.R.color.white);
                mLoadingView.setBackgroundResource(android.R.color.white);
                mRlPopBottom.setBackgroundResource(android.R.color.white);
                mTvPopLine.setBackgroundResource(R.color.divider_bg_color);
                mTvPopDel.setTextColor(getResources().getColor(R.color.home_list_title_color));
                break;
            case 1:
                mListView.setBackgroundResource(R.color.listview_bg_ng);
                mLoadingView.setBackgroundResource(R.color.listview_bg_ng);
                mRlPopBottom.setBackgroundResource(R.color.listview_bg_ng);
                mTvPopLine.setBackgroundResource(R.color.divider_bg_color_ng);
                mTvPopDel.setTextColor(getResources().getColor(R.color.home_list_title_color_ng));
                break;

            default:
                break;
            }

            if (mAdapter != null) {
                mAdapter.setSkinPref(mSkinPref);
                mAdapter.notifyDataSetChanged();
            } else {
                mAdapter = new MyArticleAdapter(mTag,
                        mArticleIdList, MyFavorActivity.this,MyFavorActivity.this, mSkinPref,false);
                mListView.setAdapter(mAdapter);
            }
        }
    };
    
  //监听收藏变化的Receiver，本地有变化时触发，变化时需更新收藏列表
    private BroadcastReceiver mLocalFavorChangeReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            
            // Re-reads the local table and rebinds, so a change made elsewhere shows up without a
            // pull-to-refresh.
            favorQuery();
            
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_article);
        PushAgent.getInstance(this).onAppStart();
        mSkinManager = new SkinSettingManager(this);
        mSkinPref = mSkinManager.getSkinType();
        // Re-applies the stored skin type through the skin manager before any views are styled.
        mSkinManager.setSkinType(mSkinPref,1);
        myFavorActivity = this;
        // initUI must run before initData, because initData shows the loading overlay and may bind
        // the list.
        initUI();
        initData();
        registerBroadcast();
        // The delete-bar views are looked up only after the first load. The night-mode receiver
        // that recolors them is registered later, in onStart.
        initPopupWindow();
    }
    
    //监听本地收藏变化，更新列表
    private void registerBroadcast() {
        IntentFilter favorChangeFilter = new IntentFilter(
                "com.garvirel.android.news.favor_local_change");
        registerReceiver(mLocalFavorChangeReceiver, favorChangeFilter);
    }
    /** 
     * 查询是否有收藏数据 
     */  
    protected void RefreshData() {
        // Runs the same local query as favorQuery, but off the UI thread. The result is bound in
        // onPostExecute.
        QueryFavorForumTask task  =  new QueryFavorForumTask();
        task.execute();
    }
    @Override
    protected void onStart() {
        // The night-mode and timeout receivers are registered here and unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("com.garvirel.android.news.night.mode.switch");
        registerReceiver(mNightModeReceiver, filter);
        IntentFilter filterOut = new IntentFilter("com.garvirel.android.news.outTime");
        registerReceiver(mOutTimeReceiver, filterOut);
        super.onStart();
    }
    
    @Override
    protected void onDestroy() {
        unregisterReceiver(mNightModeReceiver);
        unregisterReceiver(mOutTimeReceiver);
        unregisterReceiver(mLocalFavorChangeReceiver);
        super.onDestroy();
    }
    
    /**
     * Shows the loading overlay, binds whatever the local table holds, then pushes previously
     * failed favorite changes to the server when online.
     */
    private void initData() {

        mLoadingView.setVisibility(View.VISIBLE);
        favorQuery();
        favorUpdate();
    }
    
    
  //处理收藏
    private void  favorQuery(){
        // Ids come from the local favorites table through DBManager.
        mArticleIdList = DBManager.getInstance().queryFromFavorFroumNoCancelFail(this);
        // Offline with pending failed-favor data, the order is reversed, e.g. [a,b,c] becomes
        // [c,b,a]. This matches the order onRefresh uses in that case.
        if(!NetworkUtil.getInstance().isNetworkConnected(this)){
            String articleFavorFailData = DBManager.getInstance().queryFromArticleFavorFailFroum(this);
            if (articleFavorFailData != null) {
                Collections.reverse(mArticleIdList);
            }
        }
        // An empty list goes to setNoWebUIVisible, which picks the empty-state image and text
        // after a short delay.
        if (mArticleIdList.size() == 0) {
            setNoWebUIVisible();
        }else{
            mIsRefresh = true;
            loadData4Home(mArticleIdList, mIsRefresh);
        }
    }
    
    private void favorUpdate(){
        // Offline this does nothing. The activity serves as both context and callback for the
        // upload.
        if (NetworkUtil.getInstance().isNetworkConnected(this)){
            UpdateFailDaToService mUpdateFailDa = new UpdateFailDaToService();
            mUpdateFailDa.updateFailData(this,true,this);
        }
    }

    private void initUI() {
        // The title bar is a fragment inside this layout, so it is found through the support
        // fragment manager.
        mTitleBarFragment = (TitleBarFragment) getSupportFragmentManager()
                .findFragmentById(R.id.my_article_fragment1);
        mTitleBarFragment.setTitle("我的收藏");
        RelativeLayout mRelaEdit = (RelativeLayout)findViewById(R.id.rela_edit);
        mBtnEdit = (Button)findViewById(R.id.btn_edit);
        mBtnback = (Button) findViewById(R.id.btn_back);
        mBtnback.setOnClickListener(this);
        mListView = (LJListView) findViewById(R.id.my_article_list);
        mListView.setDividerHeight(0);
        mNoWebView = findViewById(R.id.nonet_layout);
        mNoWebText = (TextView)findViewById(R.id.sf);
        mNoWebImage = (ImageView)findViewById(R.id.imageView1);
        mLoadingView = findViewById(R.id.loading_layout);
        mRelaEdit.setVisibility(View.VISIBLE);
        mRelaEdit.setOnClickListener(this);
        mBtnEdit.setOnClickListener(this);
        mListView.setOnItemClickListener(this);
        // Returning true consumes every touch on the overlay while it is visible.
        mLoadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
               //拦截加载中的事件，使加载数据时，不能对界面进行点击事件（如点listitem事件）
                return true;
            }
        });
        
        // Tapping the empty view retries through the server sync (favorUpdate), not through the
        // local query.
        mNoWebView.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                mLoadingView.setVisibility(View.VISIBLE);
                mNoWebView.setVisibility(View.GONE);
                favorUpdate();
                
            }
        });
        
        mListView.setPullRefreshEnable(true);
        mListView.setPullLoadEnable(false, "");
        mListView.setIsAnimation(true);
        mListView.setXListViewListener(this); // 设置监听事件
        mListView.setOnScrollListener(mScrollListener);
    }
    
    /**
     * Returns the most recently created instance, or null before any onCreate has run.
     */
    public static MyFavorActivity getAct(){
        return myFavorActivity;
    }
    

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mAdapter != null) {
            // Edit mode. The adapter's selection keys are position minus one, so list position 1
            // maps to key 0, which matches the keys onClick writes for select-all.
            if (!isFavorDele) {  
                  
                CheckBox chkBox = (CheckBox) view.findViewById(R.id.favor_select_chk);  
                // 取反显示  
                chkBox.toggle();  
                // 将CheckBox的选中状况记录下来  
                MyArticleAdapter.getIsSelected().put(position -1, chkBox.isChecked());  
                // 调整选定条目  
                if (chkBox.isChecked() == true) {  
                    checkNum++;  
                } else {  
                    checkNum--;  
                }  
                // With 3 favorites, checking the third row makes checkNum 3, which equals the
                // size, so the label becomes the deselect-all text.
                if(checkNum == mArticleIdList.size()){
                    mBtnEdit.setText("全不选");
                }else{
                    mBtnEdit.setText("全选");
                }
                Log.e("TAG", "checkNum" + checkNum);  
            }else {
                // Size less than position lets position equal to size through, which maps to the
                // last index: size 3 with position 3 reads index 2.
                if (mArticleIdList == null || mArticleIdList.size() == 0 || mArticleIdList.size()<position) {
                    return;
                }
                
                
                 // Article details are read from the cache by id. The detail screen is started for
                 // a result so that it can ask for a reload.
                 NewsInfo  newsInfo = NewsCacheSharePref.getInstance(this).getArticleInfo(mArticleIdList.get(position -1));
                Intent intent = new Intent(MyFavorActivity.this,ArticleDetailActivity.class);
                intent.putExtra("newsInfo", newsInfo);
                startActivityForResult(intent, 0);
            }
        }
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 3 from the detail screen triggers a full reload, including the loading
        // overlay and the server sync.
        if(resultCode == 3){
            initData();
        }
    }

    /**
     * 下拉刷新
     */
    @Override
    public void onRefresh() {
        
        // With pending failed-favor data, the list is rebuilt locally: the failed data is pushed
        // when online, then the order is reversed and the list bound. With no pending data, the
        // empty view is hidden and the server sync runs instead.
        String articleFavorFailData = DBManager.getInstance().queryFromArticleFavorFailFroum(this);
        if (articleFavorFailData != null) {
            mArticleIdList = DBManager.getInstance().queryFromFavorFroumNoCancelFail(this);
            if (mArticleIdList.size() == 0) {
                setNoWebUIVisible();
            } else {
                mIsRefresh = true;
                //更新失败数据
                if (NetworkUtil.getInstance().isNetworkConnected(this)){
                    UpdateFailDaToService mUpdateFailDa = new UpdateFailDaToService();
                    mUpdateFailDa.updateFailFavorData(this);
                }
                // Reversed before binding, so [a,b,c] from the table is shown as c, b, a.
                Collections.reverse(mArticleIdList);
                loadData4Home(mArticleIdList, mIsRefresh);
            }
        } else {
            mIsRefresh = true;
            mNoWebView.setVisibility(View.GONE);
            favorUpdate();
        }
    }

    @Override
    public void onLoadMore() {
        // Asks the server for more ids starting at the current list size as the offset, e.g. 20
        // after 20 rows.
        if (LoadEnable) {
            mIsRefresh = false;
            NewsHttpService mHttpService = new NewsHttpService(
                    this, mTag, mIsRefresh);
            mHttpService.getArticleIds(mArticleIdList.size(),this,false);
        }
    }

    @Override
    public void setNoWebUIVisible() {
        // Posts to the calling thread's looper, so the caller must be on a thread with a looper,
        // such as the UI thread.
        Handler noWebUIhandler = new Handler();
        noWebUIhandler.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                mLoadingView.setVisibility(View.GONE);
                mNoWebView.setVisibility(View.VISIBLE);
                // A timeout takes priority. Without an adapter the failure state is shown; with
                // one the empty view is hidden again.
                if (isOutTime) {
                    if (mAdapter == null){
                        if (mSkinPref==0){
                            mNoWebImage.setImageResource(R.drawable.internet);
                        }else if(mSkinPref == 1){
                            mNoWebImage.setImageResource(R.drawable.internet_ng);
                        }
                        mNoWebText.setText(getResources().getString(R.string.download_fail));
                    }else{
                        mNoWebView.setVisibility(View.GONE);
                    }
                }else if(mArticleIdList.size()==0){
                    // An empty list shows the no-favorites state when online. Offline with no
                    // adapter it shows the failure state. Offline with an adapter, the empty view
                    // keeps whatever image and text it already had.
                    if (NetworkUtil.getInstance().isNetworkConnected(MyFavorActivity.this)) {
                        if (mSkinPref==0){
                            mNoWebImage.setImageResource(R.drawable.no_favor);
                        }else if(mSkinPref == 1){
                            mNoWebImage.setImageResource(R.drawable.no_favor_ng);
                        }
                        mNoWebText.setText("你还没有收藏任何文章");
                    }else if (mAdapter == null) {
                        if (mSkinPref==0){
                            mNoWebImage.setImageResource(R.drawable.internet);
                        }else if(mSkinPref == 1){
                            mNoWebImage.setImageResource(R.drawable.internet_ng);
                        }
                        mNoWebText.setText(getResources().getString(R.string.download_fail));
                    }
                }else{
                    if (mAdapter == null){
                        if (mSkinPref==0){
                            mNoWebImage.setImageResource(R.drawable.internet);
                        }else if(mSkinPref == 1){
                            mNoWebImage.setImageResource(R.drawable.internet_ng);
                        }
                        mNoWebText.setText(getResources().getString(R.string.download_fail));
                    }else{
                        mNoWebView.setVisibility(View.GONE);
                    }
                }
                // Always called, so the refresh and load-more indicators stop whichever state was
                // chosen.
                onLoad();
            }
        }, 100);
    }

    @SuppressWarnings("static-access")
    @Override
    public void loadData4Home(ArrayList<String> articleIdList,
            boolean isRefresh) {
        // An empty list shows the no-favorites state using the day-skin image whatever the current
        // skin.
        mListView.setVisibility(View.VISIBLE);
        if (articleIdList.size() == 0) {  //没有收藏任何文章
            mLoadingView.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE); 
            mNoWebView.setVisibility(View.VISIBLE);  
            mNoWebImage.setImageResource(R.drawable.no_favor);   
            mNoWebText.setText("你还没有收藏任何文章");
        }else{
            mArticleIdList = articleIdList;     
            if (mArticleIdList.size() == 0) {
                onLoad();
                setNoWebUIVisible();
            } else {
                mNoWebView.setVisibility(View.GONE);
                mArticleIdList = articleIdList;
                // Only the first id is checked in the cache. If it is missing, the whole list goes
                // to the server; otherwise every row is bound from the cache.
                NewsInfo newsInfo = NewsCacheSharePref.getInstance(this).getArticleInfo(mArticleIdList.get(0));
                if (newsInfo == null) {
                    mNoWebView.setVisibility(View.VISIBLE);
                    // Offline with an uncached first id, nothing is fetched and the empty view
                    // stays visible.
                    if ( NetworkUtil.getInstance().isNetworkConnected(this)) {
                        String newArticleIds = "";
                        String articleIds ="";
                        String newsId = "";
                        // Every id is added to the local favorites table. Only ids the cache does
                        // not already hold go into newArticleIds, e.g. ids [a,b,c] with b cached
                        // give articleIds "a,b,c" and newArticleIds "a,c".
                        for (int i = 0; i < mArticleIdList.size(); i++) {
                            newsId =  mArticleIdList.get(i);
                            articleIds +="," + newsId;
                            //收藏已经有的数据，添加到本地数据库
                            DBManager.getInstance().insert2FarvorFroum(this, newsId);
                            if (NewsCacheSharePref.getInstance(this).isOldArticle(newsId)) {
                                continue;
                            }
                            newArticleIds += "," + newsId;
                        }
                        // substring(1) drops the leading comma. If every id is already cached the
                        // string stays empty.
                        if (newArticleIds.length() != 0) {
                            newArticleIds = newArticleIds.substring(1);
                        }
                        if (articleIds.length()!=0) {
                            articleIds= articleIds.substring(1);
                        }

                        getArticleInfo(newArticleIds,articleIds,mArticleIdList,this);
                    }
                }else{
                // The first bind creates the adapter. Later binds reset its state and swap in the
                // new ids.
                if (mAdapter == null) {
                     mAdapter = new MyArticleAdapter(mTag,
                                mArticleIdList, this,MyFavorActivity.this, mSkinPref,false);
                    mListView.setAdapter(mAdapter);
                } else {
                    // A reload during edit mode leaves edit mode first, since selection keys are
                    // positions in the old list.
                    if (!isFavorDele) {
                        dismissDelView();
                    }
                    mAdapter.initData();
                    mAdapter.setArticleData(mArticleIdList);
                    mAdapter.notifyDataSetChanged();
                }
                }
                // Runs after both branches for a non-empty list, hiding the overlay and stopping
                // the list's indicators.
                onLoad();
            }
        }
    }

    @Override
    public void getArticleInfo(String newIdsArray, String articleIds, ArrayList<String> articleIdList,
            CallBackInterface callBack) {
        // A new service is built per call with the current mIsRefresh. Results go to callBack.
        NewsHttpService mHttpService = new NewsHttpService(
                this, mTag, mIsRefresh);
        mHttpService.getMyFavorArticleInfo(newIdsArray,articleIds,articleIdList,callBack,this);
    }
    

    private void onLoad() {
        mLoadingView.setVisibility(View.GONE);
        mListView.stopRefresh();
        mListView.stopLoadMore();
        // Refresh time is shown as month-day and hour:minute in the Chinese locale.
        mListView.setRefreshTime(getTime());
    }
    
    private String getTime() {
        SimpleDateFormat format = new SimpleDateFormat("MM-dd HH:mm",
                Locale.CHINA);
        return format.format(new Date());
    }
    
    @Override
    public void getArticleContent(String articleIds) {
        // A null argument means no article content came back. The list is hidden, the edit button
        // label is reset, and the no-favorites state is chosen unless a timeout happened or the
        // list was never loaded. A non-null argument does nothing here.
        if (articleIds == null) {
            mLoadingView.setVisibility(View.GONE);
            mNoWebView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE); 
            mBtnEdit.setText("编辑");
            if (!isOutTime && mArticleIdList != null) {
                if (mSkinPref==0){
                    mNoWebImage.setImageResource(R.drawable.no_favor);   
                }else{
                    mNoWebImage.setImageResource(R.drawable.no_favor_ng);   
                }
                mNoWebText.setText("你还没有收藏任何文章");
            }else{
                if (mSkinPref==0){
                    mNoWebImage.setImageResource(R.drawable.internet);    
                }else{
                    mNoWebImage.setImageResource(R.drawable.internet_ng);    
                }
                mNoWebText.setText(getResources().getString(R.string.download_fail));
            }
        }
    }
    
    /**
     * Tells the adapter when the list is flinging, and starts load-more once scrolling stops at
     * the end.
     */
    AbsListView.OnScrollListener mScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                mAdapter.setFlagBusy(false);

                // With 10 rows in the adapter, stopping with last visible position 9 or more
                // starts load-more.
                if (view.getLastVisiblePosition() >= (mAdapter.getCount() - 1)) {
                    mListView.startLoadMore();
                }

                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                mAdapter.setFlagBusy(false);
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                mAdapter.setFlagBusy(true);
                break;
            }
            // Runs after every state change, so rows redraw with the new busy flag.
            mAdapter.notifyDataSetChanged();
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
        }
    };
    
    @Override
    public void setVotesResult(String feedback, TextView zan,
    		String commentId, String articleId) {
    	
    	// Null or 10402 shows the failure toast, and success and 10401 each show their own toast.
    	// Any other value shows nothing.
    	if (feedback != null && !"10402".equals(feedback)) {
    		if ("success".equals(feedback)) {
        		
        		ToastUtils.showToast(this, "投票成功！");
        		// zan is stored before the message is sent, so the handler increments this view.
        		this.zan = zan;
				Message msg = new Message();
				handler.sendMessage(msg);
        	} else if ("10401".equals(feedback)) {
        		ToastUtils.showToast(this, "您已投过票了");
        	} 
        } else {
        	//投票失败
        	ToastUtils.showToast(this, "投票失败");
        }
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Pauses the analytics session, paired with the call in onResume.
        MobclickAgent.onPause(this);
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // The delete bar and its label both open a confirmation that shows the selected count. If
        // nothing is selected, only a toast appears.
        case R.id.rl_popup_bottom:
        case R.id.tv_popup_del:
            if (checkNum != 0) {
                // 执行批量删除动作
                DialogUtils.showCustomSubscribeDialog(this, okLis,
                        cancelLis,
                        "确定删除" + checkNum + "条收藏条目？", R.string.hints,
                        false, R.string.exit_account_dialog_sure);
            } else {

                ToastUtils.showToast(this, "请选择要删除的条目");
            }
            break;
        case R.id.btn_back:
            // In edit mode, back cancels editing instead of closing the screen.
            if (!isFavorDele) {
                dismissDelView();
            } else {
                finish();
            }
            break;
        case R.id.rela_edit :
        case R.id.btn_edit :
            // With no favorites, edit mode is never entered.
            if (mArticleIdList.size() == 0) {
                ToastUtils.showToast(this, "当前没有任何收藏资讯");
                break;
            }
        
            if (isFavorDele) {
                isFavorDele = false;
                showDelView();
            }else{
                // All rows checked means deselect all. Partly checked while select-all was on
                // keeps it on. Otherwise the flag flips: with 5 rows and 2 checked and the flag
                // off, it turns on and checkNum becomes 5.
                if (checkNum == mArticleIdList.size()) {
                    isSelectAll = false;
                }else  if (checkNum < mArticleIdList.size() && isSelectAll) {
                    isSelectAll = true;
                }else {
                    isSelectAll = !isSelectAll;
                }
                
                if (isSelectAll) {
                    checkNum =mArticleIdList.size();
                    mBtnEdit.setText("全不选");
                }else{
                    checkNum = 0;
                    mBtnEdit.setText("全选");
                }
                
                if (mAdapter != null){
                    for (int i = 0; i < mArticleIdList.size(); i++) {
                        // Keys 0 to size minus one match the position minus one keys written in
                        // onItemClick.
                        MyArticleAdapter.getIsSelected().put(i, isSelectAll);
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
            break;
        }
    }
    
    
    
    private DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            // Offline, nothing is queued and edit mode stays, so the selection can be confirmed
            // again later.
            if (NetworkUtil.getInstance().isNetworkConnected(MyFavorActivity.this)) {
                // 批量删除数据
                Iterator<Integer> it = MyArticleAdapter.getIsSelected().keySet().iterator();
                while (it.hasNext()) {
                    int key = it.next();
                    if (MyArticleAdapter.getIsSelected().get(key)) {
                        // Each checked key indexes mArticleIdList, and that id is queued in the
                        // pending-cancel table.
                        DBManager.getInstance().insert2CancelFarvorFailFroum(MyFavorActivity.this,mArticleIdList.get(key));
                    } 
                }
                // A single selection switches analysisFavorServiceResultJson to the flat-array
                // reply format (unless the reply comes nested); more than one uses the nested format.
                if (checkNum == 1) {
                    isOne = true;
                }
                mLoadingView.setVisibility(View.VISIBLE);
                // dismissDelView zeroes checkNum and re-initializes the adapter, so it runs only
                // after the selected ids are copied out.
                if (!isFavorDele) {
                    dismissDelView();
                }
                // Reads every queued cancel, including ones left over from earlier failed posts,
                // so they are all sent again together.
                String errorFavorData = DBManager.getInstance().queryFromArticleCancelFavorFailFroum(MyFavorActivity.this);
                String mAppInfo = AppInfo.getInstance().AppInfoSearch(MyFavorActivity.this);
                String mToken = SharePrefUtil.getInstance(MyFavorActivity.this).getToken();
                //发送取消收藏的数据
                MutualWithService dataService = new MutualWithService();
                dataService.dataPost(MyFavorActivity.this,errorFavorData,mToken,"cancelcollect", null, null, mAppInfo, 20, "https://news.example/api/updateCollect",null,MyFavorActivity.this);
            }else {
                ToastUtils.showToast(MyFavorActivity.this, getResources().getString(R.string.internet_is_bad));
            }

        }
    };
    
    /**
     * Dismisses only. The selection and edit mode stay as they were.
     */
    private DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();

        }
    };
    
    
    
    /**
     * Keeps the last non-null id for the single-reply path. A null or empty reply sends no handler
     * message, so the loading overlay stays visible.
     */
    public void setFavorServiceResult(String mBackResult, String mDeleArticleId) {
        if (mDeleArticleId != null) {
            this.mDeleArticleId = mDeleArticleId;
        }
        if (mBackResult == null || mBackResult.equals("")) {
            
        } else {
            analysisFavorServiceResultJson(mBackResult);
        }
    }
    private void analysisFavorServiceResultJson(String mBackResult) {
        try {
            JSONArray array = new JSONArray(mBackResult);
            Message ms = Message.obtain();
            // The single-item reply is read as a flat array of objects. Any entry holding a
            // "success" key counts as success and deletes mDeleArticleId from the pending table.
            // Earlier failed cancels sent with the item make the reply nested, as for a batch.
            boolean isSingleReply = isOne && array.optJSONArray(0) == null;
            isOne = false;
            if (isSingleReply) {
                for (int i = 0; i < array.length(); i++) {
                    // isNull is true when the key is absent or holds JSON null, so any non-null
                    // value counts as success.
                    boolean isResultSuccess = !array.getJSONObject(i).isNull("success");
                    if (isResultSuccess) {
                        // Each entry overwrites ms.obj. The reply [{"success":1},{}] deletes the
                        // id but ends with the failure message.
                        ms.obj = "cancelfavorSuccess";
                        DBManager.getInstance().deleFromCancelFavorFailFroum(this, mDeleArticleId);
                    } else {
                        ms.obj = "cancelfavorFail";
                    }
                }
                // One Message instance, so it is sent once, after every entry is read.
                mHandler.sendMessage(ms);
            } else {
                for (int j = 0; j < array.length(); j++) {
                    // Inside each inner array, an entry counts as done on error 10502 or on
                    // success, and its id leaves the pending table.
                    JSONArray innerArray = array.getJSONArray(j);
                    for (int i = 0; i < innerArray.length(); i++) {
                        JSONObject jsonObject = innerArray.getJSONObject(i);
                        // getString throws if an entry has no id. The catch below then reports
                        // failure, although ids cleared earlier in the loop stay cleared.
                        String id = jsonObject.getString("id");
                        String errorno = jsonObject.optString("errorno");
                        String success = jsonObject.optString("success");
                        if ((errorno != null && errorno.equals("10502"))||success.equals("success")) {
                            ms.obj = "cancelfavorSuccess";
                            DBManager.getInstance().deleFromCancelFavorFailFroum(this, id);
                        }
                    }
                }

                // ms.obj is still null here when no entry succeeded, which happens for an empty
                // reply array too.
                if (ms.obj == null || !ms.obj.equals("cancelfavorSuccess")) {
                    ms.obj = "cancelfavorFail";
                }
                mHandler.sendMessage(ms);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // A reply that is not a JSON array, or does not have the expected nesting, is reported
            // as failure.
            Message ms = Message.obtain();
            ms.obj = "cancelfavorFail";
            mHandler.sendMessage(ms);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the analytics session paired with onPause.
        MobclickAgent.onResume(this);
    }
    
    private void initPopupWindow() {
        // Both the bar and its label route clicks to onClick, where they share the delete case.
        mTvPopDel = (TextView) findViewById(R.id.tv_popup_del);
        mTvPopLine = (TextView) findViewById(R.id.textViewline);
        mTvPopLine.setVisibility(View.VISIBLE);
        mRlPopBottom = (RelativeLayout) findViewById(R.id.rl_popup_bottom);
        mRlPopBottom.setOnClickListener(this);
        mTvPopDel.setOnClickListener(this);
    }

    private void showDelView(){
        // isFavorDele is set by the caller. This method puts the adapter into delete mode and
        // re-initializes its state.
        mRlPopBottom.setVisibility(View.VISIBLE);
        mBtnEdit.setText("全选");
        mBtnback.setBackgroundResource(R.drawable.transparentbg);
        mBtnback.setText("取消");
        mBtnback.setTextColor(Color.parseColor("#ffffff"));
        if (mAdapter != null) {
            mAdapter.setDele(true);
            mAdapter.initData();
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Calls mAdapter directly, so it needs an adapter to be bound. It returns to browse mode and
     * clears the selection count.
     */
    private void dismissDelView(){
        mRlPopBottom.setVisibility(View.GONE);
        isFavorDele = true;
        mAdapter.setDele(false);
        checkNum = 0;
        mAdapter.initData();
        mAdapter.notifyDataSetChanged();
        mBtnEdit.setText("编辑");
        mBtnback.setText("");
        mBtnback.setBackgroundResource(R.drawable.btn_bar_back_home);
    }
    
    @Override
    public void onBackPressed() {
        // Back leaves edit mode before it is allowed to close the activity.
        if (!isFavorDele){
            dismissDelView();
        }else{
            super.onBackPressed();
        }
    }
    
    /**
     * Re-reads the local favorites off the UI thread and binds them.
     */
    class QueryFavorForumTask extends AsyncTask<Void, Void, ArrayList<String>> {  
        
        @Override
        protected ArrayList<String> doInBackground(Void... params) {
            // Writes mArticleIdList from the background thread. onPostExecute reads it back on the
            // UI thread.
            mArticleIdList = DBManager.getInstance().queryFromFavorFroumNoCancelFail(MyFavorActivity.this);  
            Log.e("MyFavorActivity", "QueryFavorForumTask+mArticleIdList " + String.valueOf(mArticleIdList));  
            return mArticleIdList;  
        }  
        
        @Override  
        protected void onPostExecute(ArrayList<String> result) { 
         
            // An empty result shows the no-favorites state with the day-skin image.
            if (result.size() == 0) {
                mLoadingView.setVisibility(View.GONE);
                mNoWebView.setVisibility(View.VISIBLE);
                mNoWebImage.setImageResource(R.drawable.no_favor);   
                mNoWebText.setText("你还没有收藏任何文章");
            }else{
                mIsRefresh = true;
                loadData4Home(mArticleIdList, mIsRefresh);
            }
        } 
    }
}
