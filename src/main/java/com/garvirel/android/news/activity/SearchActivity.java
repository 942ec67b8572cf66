/*
 * Shows the search input screen with the saved search history listed below it. On create it
 * applies the stored skin, wires the views and forces the keyboard open. Each resume reloads
 * history from DBManager into a SearchHistoryAdapter, which the night-mode receiver also creates
 * or restyles when its broadcast arrives. Submitting non-empty text, or tapping a history row,
 * opens NewSearchResultActity with the keyword in the searchTitle extra. The footer button asks
 * for confirmation and then clears history in the database and in the loaded list.
 */
package com.garvirel.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.SearchHistoryAdapter;
import com.garvirel.android.news.bean.DataItem;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.DialogUtils;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

/**
 * 搜索页面
 */
public class SearchActivity extends SwipeBackActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    /**
     * Title bar, search icon area, clear-text area and the area that acts as back; the icon and
     * clear areas' widths also set the input's side padding.
     */
    private RelativeLayout mTitleBar,mSearchLayout,mDeleLayout,mBackLayout;

    private ProgressBar mProBar;
    //搜索记录列表底部栏
    private View mFoot;
    //搜索记录
    private ListView mList;
    private EditText mETSearch;
    //要显示搜索的内容
    private String mContent;
    //删除搜索记录按钮
    private Button mDeleHistory;
    /**
     * Skin type read from SkinSettingManager; 0 selects the default colors and 1 the _ng
     * resources, and the value is passed to the history adapter.
     */
    private int mSkinPref;
    /**
     * History rows loaded from DBManager and handed to the adapter; null until the first query
     * returns, and it can stay null if the query returns null.
     */
    private ArrayList<DataItem> mDB;
    private SearchHistoryAdapter adapter;
    private SkinSettingManager mSkinManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The skin type read here is later given to the history adapter and is re-read by the
        // night-mode receiver.
        mSkinManager = new SkinSettingManager(this);
        mSkinPref = mSkinManager.getSkinType();
        mSkinManager.setSkinType(mSkinPref, 1);

        setContentView(R.layout.activity_search);
        PushAgent.getInstance(this).onAppStart();
        initUI();
    }

    @Override
    protected void onStart() {
        // SearchResultsActivity listens for the same action, so one skin switch restyles both
        // screens.
        IntentFilter nightModeFilter = new IntentFilter("com.garvirel.android.news.night.mode.switch");
        registerReceiver(mNightModeReceiver,nightModeFilter);
        super.onStart();
    }

    private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries no value, so the type is re-read; only 0 and 1 restyle the
            // views, and any other value leaves the colors as they are.
            mSkinPref = mSkinManager.getSkinType();
            switch (mSkinPref){
                case 0:
                    mTitleBar.setBackgroundResource(R.color.title_bar_bg_color);
                    mList.setBackgroundResource(android.R.color.white);
                    break;
                case 1:
                    mTitleBar.setBackgroundResource(R.color.title_bar_bg_color_ng);
                    mList.setBackgroundResource(R.color.listview_bg_ng);
                    break;
            }
            // The adapter may not exist yet if history has not loaded, so it is created here from
            // mDB; otherwise only its skin is updated and the rows are redrawn.
            if(adapter == null){
                adapter = new SearchHistoryAdapter(SearchActivity.this,mDB,mSkinPref);
                mList.setAdapter(adapter);
            }else{
                adapter.setSkinPref(mSkinPref);
                adapter.notifyDataSetChanged();
            }

        }
    };


    private void initUI(){
        mTitleBar = (RelativeLayout)findViewById(R.id.search_layout);
        mProBar = (ProgressBar)findViewById(R.id.search_progress);
        mList = (ListView)findViewById(R.id.search_listview);
        mSearchLayout = (RelativeLayout)findViewById(R.id.search_img_relativeLayout);
        mBackLayout = (RelativeLayout)findViewById(R.id.search_top_layout);
        mDeleLayout = (RelativeLayout)findViewById(R.id.search_dele_rela);

        ImageView deleImg = (ImageView)findViewById(R.id.search_dele_img);

        ImageButton backBtn = (ImageButton)findViewById(R.id.search_btn_back);
        Button btnSearch = (Button)findViewById(R.id.btn_search);
        mETSearch = (EditText)findViewById(R.id.search_et);

        // The input is padded by the widths of the search icon and clear areas so typed text does
        // not run beneath them.
        RelativeLayout.LayoutParams searchLayout =  (RelativeLayout.LayoutParams)mSearchLayout.getLayoutParams();
        RelativeLayout.LayoutParams deleLayout =  (RelativeLayout.LayoutParams)mDeleLayout.getLayoutParams();
        mETSearch.setFocusable(true);
        mETSearch.setFocusableInTouchMode(true);
        mETSearch.requestFocus();

        mETSearch.setPadding(searchLayout.width, 0, deleLayout.width, 0);

        // Forces the soft keyboard open as soon as the screen is built, with the focused search
        // field as its target.
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(mETSearch, InputMethodManager.SHOW_FORCED);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);

        btnSearch.setOnClickListener(this);
        mBackLayout.setOnClickListener(this);
        backBtn.setOnClickListener(this);
        mDeleLayout.setOnClickListener(this);
        deleImg.setOnClickListener(this);

        // The watcher shows or hides the clear area and is removed in onDestroy.
        mETSearch.addTextChangedListener(filterSearchTextWatcher);

        //底部删除历史记录按钮
        mFoot = getLayoutInflater().inflate(R.layout.search_listview_foot,null);
        mDeleHistory = (Button)mFoot.findViewById(R.id.search_dele_history);
        mDeleHistory.setOnClickListener(this);
        // Added as a non-selectable footer, so its own button handles taps and the list's item
        // listener never sees it.
        mList.addFooterView(mFoot, null, false);
        mList.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // History is queried on every resume, so entries written while this screen was hidden show
        // up on return.
        initUnTask();
    }

    private void initUnTask(){
        // The spinner stays visible until onPostExecute runs.
        mProBar.setVisibility(View.VISIBLE);
        QueryUnHistoryTask task = new QueryUnHistoryTask();
        task.execute();
    }

    /**
     * doInBackground does nothing; the history query and every view update run in onPostExecute on
     * the main thread.
     */
    class QueryUnHistoryTask extends AsyncTask<Void,Void,Void>{


        @Override
        protected Void doInBackground(Void... params) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mDB = DBManager.getInstance().queryFromUnSearchHistory(SearchActivity.this);
            // With null or empty history only the spinner is hidden; the footer button and adapter
            // keep whatever state they had before.
            if(null == mDB || mDB.size() == 0){
                mProBar.setVisibility(View.GONE);
            }else{
                mProBar.setVisibility(View.GONE);
                if(mDB.size() != 0){
                    mDeleHistory.setVisibility(View.VISIBLE);
                }else{
                    mDeleHistory.setVisibility(View.GONE);
                }

                // The first load builds the adapter with the current skin; later loads give it the
                // new list and redraw.
                if(adapter == null){
                    adapter = new SearchHistoryAdapter(SearchActivity.this,mDB,mSkinPref);
                    mList.setAdapter(adapter);
                }else{
                    adapter.setDB(mDB);
                    adapter.notifyDataSetChanged();
                }

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver registered in onStart and the text watcher added in initUI are released
        // here.
        unregisterReceiver(mNightModeReceiver);
        mETSearch.removeTextChangedListener(filterSearchTextWatcher);
    }

    @Override
    public void onClick(View v) {

        // The back area and back button both finish; the clear area and its icon both empty the
        // input, which hides the clear area through the text watcher.
        switch (v.getId()){
            case R.id.search_top_layout:
            case R.id.search_btn_back:
                finish();
                break;
            case R.id.btn_search:
                doSearch();
                break;
            case R.id.search_dele_rela:
            case R.id.search_dele_img:
                mETSearch.setText("");
                break;
            case R.id.search_dele_history:
                // Deletion waits for the confirm dialog; okLis clears history and cancelLis only
                // dismisses.
                DialogUtils.showCustomExitAccountDialog(this, okLis, cancelLis, R.string.search_history, R.string.hints, false);
                break;
        }
    }

    /**
     * isRightInfo also fills mContent, so it must run before mContent is put into the extra.
     */
    private void doSearch(){
        if(isRightInfo() ){
            Intent intent = new Intent();
            intent.setClass(this,NewSearchResultActity.class);
            intent.putExtra("searchTitle",mContent);
            startActivity(intent);
        }
    }

    /**
     * 搜索输入文字是否有效（非空且不是快速重复点击）
     */
    private boolean isRightInfo(){
        boolean result = false;
        // A fast repeated click returns false with no toast, and mContent keeps its previous
        // value.
        if (!ClickTimeUtils.isFastDoubleClick()) {
            mContent = mETSearch.getText().toString().trim();
            if ("".equals(mContent)) {
                ToastUtils.showToast(this,getResources().getString(R.string.btn_search_toast));
            } else {
                result = true;
            }
        }
        return result;
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Replaces the closing transition with a slide-out to the right, applied after
        // super.onBackPressed has started finishing the activity.
        overridePendingTransition(0, R.anim.base_slide_right_out);
    }

    //监听编辑框文字变化的，搜索框上右侧按钮显示屏蔽
    private TextWatcher filterSearchTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            String text = s.toString();
            // Any character, even a space, shows the clear area; only empty text hides it.
            if(text.length() > 0){
                mDeleLayout.setVisibility(View.VISIBLE);
            }else{
                mDeleLayout.setVisibility(View.GONE);
            }
        }
    };

    //删除搜索历史记录的点击回调
    private DialogInterface.OnClickListener okLis = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            // History is deleted in the database even when nothing was loaded; the list, footer
            // button and adapter are touched only when mDB is not null.
            DBManager.getInstance().deleFromSearchHistory(SearchActivity.this);
            if(mDB != null){
                mDB.clear();
                mDeleHistory.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
            }
        }
    };

    //删除搜索历史记录的取消回调
    private DialogInterface.OnClickListener cancelLis = new DialogInterface.OnClickListener(){
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.dismiss();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list shows history newest first, so the adapter position is mirrored into the stored
        // order: with 5 entries, position 0 reads index 4. The footer sits after the rows and is
        // added as not selectable, so a footer tap never reaches this index.
        DataItem dataItem = mDB.get(mDB.size() - position - 1);
        Intent intent = new Intent();
        intent.setClass(this,NewSearchResultActity.class);
        intent.putExtra("searchTitle",dataItem.title);
        startActivity(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with MobclickAgent.onResume in onResume so the analytics session spans the visible
        // time.
        MobclickAgent.onPause(this);
    }
}
