/*
 * Builds the news home screen: a horizontal strip of channel tabs over a ViewPager with one
 * NewsFragment per channel, a sliding side menu, and a drop-down channel-switch panel. Channel
 * names and ids come from the local channel cache, from a network category list via ColumnIdsTask,
 * or from comma-separated preferences. These sources all fill the two parallel arrays
 * columnNamesArr and columnIdsArr, which initTabColumn and initFragment then turn into tabs and
 * pages with matching indexes. Off a certain distribution channel and when online, it also fetches
 * version codes and may start app, resource or config updates. Broadcast receivers rebuild the
 * tabs after a login or a day/night skin switch.
 */
package com.garvirel.android.news.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garvirel.android.commons.slidingmenu.SlidingFragmentActivity;
import com.garvirel.android.commons.slidingmenu.SlidingMenu;
import com.garvirel.android.commons.slidingmenu.SlidingMenu.OnCloseListener;
import com.garvirel.android.commons.slidingmenu.SlidingMenu.OnOpenListener;
import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.NewsFragmentPagerAdapter;
import com.garvirel.android.news.bean.ChannelItem;
import com.garvirel.android.news.bean.TopicsArticlesInfo;
import com.garvirel.android.news.bean.WFUserBean;
import com.garvirel.android.news.db.DBManager;
import com.garvirel.android.news.db.MySQLiteOpenHelper;
import com.garvirel.android.news.fragment.NewsFragment;
import com.garvirel.android.news.fragment.SwitchChanelFragment;
import com.garvirel.android.news.service.AbstractTask;
import com.garvirel.android.news.service.ResAbstractTask;
import com.garvirel.android.news.tool.ApkUpgradeUtil;
import com.garvirel.android.news.tool.BaseTools;
import com.garvirel.android.news.tool.ClickTimeUtils;
import com.garvirel.android.news.tool.CommonUtil;
import com.garvirel.android.news.tool.CustomEventUtil;
import com.garvirel.android.news.tool.FileManager;
import com.garvirel.android.news.tool.MetaDataUtils;
import com.garvirel.android.news.tool.NetworkUtil;
import com.garvirel.android.news.tool.ResUpgradeUtil;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.ToastUtils;
import com.garvirel.android.news.tool.UpdateFailDaToService;
import com.garvirel.android.news.tool.Utils;
import com.garvirel.android.news.view.ColumnHorizontalScrollView;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengCallback;
import com.umeng.message.PushAgent;
import com.wolf.http.util.WFHttpEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends SlidingFragmentActivity implements OnClickListener {
	/** 顶部菜单布局 */
	private RelativeLayout mTitleBar;
    private PushAgent mPushAgent;
	/** 添加顶部栏目的按钮 */
	private ImageButton mBtnChannelSelect;
	/**
	 * Edge shade images at either end of the tab strip; they are handed to the scroll view
	 * together with rl_column in initTabColumn.
	 */
	private ImageView shade_left;
	private ImageView shade_right;
	private RelativeLayout rl_column;
	/** 顶部菜单栏 */
	private ColumnHorizontalScrollView mColumnHorizontalScrollView;
	/** 显示顶部菜单下详细内容的布局 */
	private LinearLayout mRadioGroup_content;
	/** 显示横向栏目的布局 */
	private LinearLayout mLinearColumn;
	
	/**
	 * Index of the highlighted tab; selectTab updates it, and initTabColumn reads it so a rebuilt
	 * strip keeps the same selection.
	 */
	private int columnSelectIndex = 0;
	private ImageButton mBtnPersonal;
	private ViewPager mViewPager;
	/**
	 * Pages in the same order as columnIdsArr; the adapter is built over this list, so index i is
	 * both tab i and page i.
	 */
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	
	private ArrayList<TopicsArticlesInfo> mChannelList;
	
	private NewsFragmentPagerAdapter mAdapter;
	/**
	 * Window width in pixels, used to centre the selected tab when the strip scrolls.
	 */
	private int mScreenWidth = 0;
	private boolean isTablet;
	private ImageButton mBtnMenu;
	private SharePrefUtil mSharePrefUtil;
	/**保存上次的资源版本号*/
	private int mResVersionCd;
	/**
	 * Version code of the installed package, read in checkUpgrade before the version task starts.
	 */
	private int mAppVersionCode;
	/**
	 * Android version code from the server; RecAppConfig compares it with mAppVersionCode.
	 */
	private int mServerAndroidVersion;
	/**
	 * The channel-switch panel; it starts hidden and is shown by the channel button and hidden by
	 * the back key, the switch button or the menu button.
	 */
	private View fragment;
	private TextView mTvSwitch;
	private SwitchChanelFragment mSwitchFragment;
	private Animation retractAnimation ;
	private MySQLiteOpenHelper mHelper;
	private SkinSettingManager mSkinManager;
	/**记录用户页面刚启动时的皮肤偏好*/
	private int mSkinPref;
	/**
	 * 屏幕英寸
	 */
	private double mDeviceInches;
	/**用户当前页面*/
	private int mCurrenPage;
	/**保存栏目名称*/
	private String[] columnNamesArr;
	/**保存栏目id*/
	private String[] columnIdsArr;
	/**保存服务返回的当前配置文件CODE*/
	private int mServerConfig;
	/**上次请求时的配置文件CODE*/
	private int mLastAppConfig;
	/**
	 * Resource version from the server, also written to preferences so other code can see it.
	 */
	private int mServerResVersion;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The skin type is read first and reapplied, so mSkinPref holds the day (0) or night (1)
		// choice before any tab text colour is chosen.
		super.onCreate(savedInstanceState);
        WFHttpEnvironment.setContext(this);
        mSkinManager = new SkinSettingManager(this);
        mSkinPref = mSkinManager.getSkinType();
        mSkinManager.setSkinType(mSkinPref, 0);

		mDeviceInches = CommonUtil.getDeviceInches(getApplicationContext());
		isTablet = CommonUtil.isTablet(MainActivity.this);
		setContentView(R.layout.activity_main);
		setBehindContentView(R.layout.menu_layout);
		// The preferences helper must exist before initUI, because the channel and fallback logic
		// reads from it.
		mSharePrefUtil = SharePrefUtil.getInstance(this);
		mSharePrefUtil.setIsFromGuide(false);
		new Utils().getVersionName(this);
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        // Push delivery follows the stored user flag and is enabled or disabled on each launch;
        // both callbacks ignore the outcome.
        if(mSharePrefUtil.getUserPushFlag()){
            mPushAgent.enable(new IUmengCallback() {
                
                @Override
                public void onSuccess() {
                    
                }
                
                @Override
                public void onFailure(String arg0, String arg1) {
                    
                }
            });
        }else{
            mPushAgent.disable(new IUmengCallback() {
                
                @Override
                public void onSuccess() {
                   
                }
                
                @Override
                public void onFailure(String arg0, String arg1) {
                   
                }
            });
           
        }
		mScreenWidth = BaseTools.getWindowsWidth(this);
		// The path is used directly with ".nomedia" appended, so it is expected to end with a
		// separator.
		final String saveFolder = FileManager.getSaveFilePath();
	    //清除系统图库缓存
	       File nomedia = new File(saveFolder+".nomedia");
	       // A .nomedia file makes the media scanner skip this folder, and the scan broadcast asks
	       // it to re-index the folder so cached images drop out of the gallery. This runs only
	       // when the marker file is first created.
	       if(!nomedia.exists()){
	           try {
	               nomedia.createNewFile();
	               sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,Uri.parse("file://" + saveFolder)));
	            } catch (IOException e) {
	                e.printStackTrace();
	            }
	       }
	    initUI();
		// Update checks are skipped for one distribution channel code and when there is no network
		// connection.
		if(!MetaDataUtils.getChannelCode(MainActivity.this).equals("google")){
		    if(NetworkUtil.getInstance().isNetworkConnected(this)){
		        checkUpgradeApk();
	        }	
		}
		
		//slideMenu的配置
		initSlidingMenu();
		
		//初始化数据库
		initDB();

        // After recreation, the saved arrays rebuild the tabs and pages a second time on top of
        // whatever initUI produced.
        if (savedInstanceState != null){
            columnNamesArr = savedInstanceState.getStringArray("columnNamesArr");
            columnIdsArr = savedInstanceState.getStringArray("columnIdsArr");
            initTabColumn();
            initFragment();
        }
		// Called with false and null on every create.
		new UpdateFailDaToService().updateFailData(this, false, null);
	}

	private void checkUpgradeApk() {
	    // Both stored codes are loaded before the task starts, because AppVersionTask compares the
	    // server values against these fields.
	    mResVersionCd = mSharePrefUtil.getResVersionCd();
	    mLastAppConfig = mSharePrefUtil.getAppConfigCd();
        String urlUpdate = "https://www.newsapp.example/appversion/news/";
        checkUpgrade(urlUpdate);
    }
    private void checkUpgrade(String aUrlUpdate) {
        try {
            PackageManager pm = getPackageManager();
            // Reads the installed versionCode. If the package lookup fails, the exception is
            // swallowed and no version request is made.
            PackageInfo packageInfo = pm.getPackageInfo(getPackageName(), 0);
            mAppVersionCode = packageInfo.versionCode;
            AppVersionTask appVersionTask = new AppVersionTask(MainActivity.this);
            appVersionTask.execute(aUrlUpdate);
        } catch (NameNotFoundException e) {
        }
    }
    
    
    
    /**
     * Handles the version response, a JSON object with integer fields android, resources and
     * config; a missing field raises JSONException, and the remaining checks are skipped.
     */
    class AppVersionTask extends ResAbstractTask{

        public AppVersionTask(Context context) {
            super(context);
        }
        
        @Override
        protected void onPostExecute(String result) {
            if(result != null && !"".equals(result)){
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    mServerAndroidVersion = jsonObj.getInt("android");
                    mServerResVersion = jsonObj.getInt("resources");
                    // mServerAndroidVersion and mServerConfig are set here before RecAppConfig is
                    // started, so that task sees them when it stores the config code and compares
                    // versions.
                    mServerConfig = jsonObj.getInt("config");
                    mSharePrefUtil.setResServerVersionCd(mServerResVersion);
                    // Only a newer config is requested, and the path carries the range. For
                    // example, a stored code of 4 and a server code of 6 request "4-6".
                    if(mLastAppConfig < mServerConfig){
                        RecAppConfig recTask = new RecAppConfig(MainActivity.this);
                        recTask.execute("https://www.newsapp.example/appversion/news/config/"+mLastAppConfig+"-"+mServerConfig);
                    }
                    
                    if (mAppVersionCode < mServerAndroidVersion) {
                        // The app upgrade is offered only when the preference lookup for the
                        // current version code returns false.
                        boolean declined = mSharePrefUtil.getUpdateVersion(mAppVersionCode);
                        if(!declined){
                            ApkUpgradeUtil.getInstance().upgradeApk(mAppVersionCode, mServerAndroidVersion, MainActivity.this);
                        }
                    }
                    if(mResVersionCd < mServerResVersion){
                        ResUpgradeUtil.getInstance().upgradeRes(mResVersionCd, mServerResVersion, MainActivity.this);
                    }
                } catch (JSONException e) {
                   e.printStackTrace();
                }
               
                // The superclass handler runs only for a non-empty result.
                super.onPostExecute(result);
            }
        }


    }
    
    /**
     * Applies the remote config: flags for the app list and the QQ entry, the summary text, and
     * the new config code.
     */
    class RecAppConfig extends ResAbstractTask{
        public RecAppConfig(Context context) {
            super(context);
        }
        
        @Override
        protected void onPostExecute(String result) {
            if(result != null && !"".equals(result)){
                try {
                      JSONObject jsonObj = new JSONObject(result);
                      String appRecContent = jsonObj.optString("recommendSummary");
                      String showAppList = jsonObj.optString("showAppList");
                      String showQQAndroid = jsonObj.optString("showQQAndroid");
                      // The app list is shown only when the value is exactly "enabled" and the
                      // server version is not older than the installed one. Any other case,
                      // including an empty value, stores false.
                      if(!TextUtils.isEmpty(showAppList) && mServerAndroidVersion>=mAppVersionCode && showAppList.equals("enabled")){
                          mSharePrefUtil.setShowAppList(true);
                      }else{
                          mSharePrefUtil.setShowAppList(false);
                      }
                      if(!TextUtils.isEmpty(showQQAndroid)){
                          // Any non-empty value other than "disabled" turns the QQ entry on; an
                          // empty value leaves the stored flag as it was.
                          boolean isShowQQ = showQQAndroid.equals("disabled") ? false : true;
                          mSharePrefUtil.setIsShowQQAndroid(isShowQQ);
                      }
                      // Storing the server code makes the next launch fetch only configs newer
                      // than this one. A JSON parse error skips this, so the same range is
                      // requested again later.
                      mSharePrefUtil.setAppConfigCd(mServerConfig);
                      mSharePrefUtil.setAppConfigContent(appRecContent);
                } catch (JSONException e) {
                }
                super.onPostExecute(result);
            }
        }
    }
		
	private void initDB() {
		// The helper is kept so onDestroy can close it.
		mHelper = new MySQLiteOpenHelper(this, 3);
	}

	private void initUI() {
	    fragment =  findViewById(R.id.fragment_switch);
	    fragment.setVisibility(View.GONE);
	    // The switch button and label sit inside the panel view, not the activity root.
	    ImageButton mBtnSwitch = (ImageButton) fragment.findViewById(R.id.bt_switch);
	    mTvSwitch = (TextView) fragment.findViewById(R.id.tv_switch);
	    
	    //在顶部添加个人菜单布局
		mBtnPersonal = (ImageButton) findViewById(R.id.btn_personal);
		mTitleBar = (RelativeLayout) this.findViewById(R.id.top_title_bar);
		mBtnMenu = (ImageButton) this.findViewById(R.id.btn_top_menu);
		//添加栏目按钮
		mBtnChannelSelect = (ImageButton) this.findViewById(R.id.channel_select);
		//横向栏目
		mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
		mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
		mLinearColumn = (LinearLayout) findViewById(R.id.linear_column);
		rl_column = (RelativeLayout) findViewById(R.id.rl_column);
		mViewPager = (ViewPager) findViewById(R.id.mViewPager);
		shade_left = (ImageView) findViewById(R.id.shade_left);
		shade_right = (ImageView) findViewById(R.id.shade_right);
		
		mBtnMenu.setOnClickListener(this);
		mBtnChannelSelect.setOnClickListener(this);
		mBtnPersonal.setOnClickListener(this);
		mBtnSwitch.setOnClickListener(this);
		mChannelList = DBManager.getInstance().queryFromChannelCache(this);
		// The channel list is fetched from the network when the cache is empty, or when the
		// version code is above 10 and the channel list has not yet been fetched. Otherwise the
		// cached list is used.
		if(mChannelList.size() == 0||(Utils.getVersionCode(this) > 10 && !mSharePrefUtil.getIsGetChannel())){
			if(NetworkUtil.getInstance().isNetworkConnected(this)){
			    ColumnIdsTask columnIdsTask = new ColumnIdsTask(this);
			    columnIdsTask.execute("http://news.newsapp.example/api/listCategory");
	        }
			else{
				// Offline fallback: names and ids are stored as comma-separated strings whose
				// entries pair by index. If no names are stored, no tabs are built.
				String columnNames = mSharePrefUtil.getColumnNames();
				String columnIds = mSharePrefUtil.getColumnIds();
				if (columnNames != null){
					columnNamesArr = columnNames.split(",");
					columnIdsArr = columnIds.split(",");
					initTabColumn();
					initFragment();
				}
			}
		}else{
			initChannelData();
		}
		// The switch fragment comes from a static accessor; the click and receiver handlers call
		// into it later.
		mSwitchFragment = SwitchChanelFragment.getAct();
		retractAnimation = AnimationUtils.loadAnimation(this,R.anim.retract);
	}

	/**
	 * Copies title and id from each cached channel into the two arrays, keeping the cache order,
	 * then rebuilds the tabs and pages.
	 */
	private void initChannelData() {
	    columnNamesArr = new String[mChannelList.size()];
        columnIdsArr = new String[mChannelList.size()];
		for(int i=0;i<mChannelList.size();i++){
			TopicsArticlesInfo channel = mChannelList.get(i);
			columnNamesArr[i] = channel.title;
			columnIdsArr[i] = channel.id;
		}
		initTabColumn();
		initFragment();
	}
	
	/**
	 * Closes the switch panel and, if the panel reports a selected position, moves both the pager
	 * and the tab strip there. The position is a decimal string, and Integer.valueOf throws on a
	 * non-numeric value.
	 */
	public void hideFragment(){
		fragment.setVisibility(View.GONE);
		String selectPosition = mSwitchFragment.getSelectPosition();
		if(!TextUtils.isEmpty(selectPosition)){
			fragment.setVisibility(View.GONE);
			mViewPager.setCurrentItem(Integer.valueOf(selectPosition));
			selectTab(Integer.valueOf(selectPosition));
		}

	}
	
	/**
	 * slideingMenu的配置
	 */
	private void initSlidingMenu() {
		// The sliding menu supplies its own top bar, so the support action bar is hidden.
		if(getSupportActionBar()!=null){
			getSupportActionBar().hide();
		}
		SlidingMenu sm = getSlidingMenu();
		sm.setShadowWidthRes(R.dimen.shadow_width);
		sm.setShadowDrawable(R.drawable.shadow);
		sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		sm.setFadeDegree(0.35f);
		// Margin touch mode limits the swipe that opens the menu to the edge of the screen, which
		// leaves horizontal swipes for the ViewPager.
		sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);
		sm.setOnCloseListener(new OnCloseListener() {
			@Override
			public void onClose() {
				// The open and close listeners only record analytics events, with the destination
				// set to the list or the side menu.
				CustomEventUtil.setCustomEvent(MainActivity.this, "HomeClick", "dest", "首页列表");
			}
		});
		sm.setOnOpenListener(new OnOpenListener() {
			@Override
			public void onOpen() {
				CustomEventUtil.setCustomEvent(MainActivity.this, "HomeClick", "dest", "主侧栏");
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Menu and back presses are consumed by returning true; every other key goes to the
		// superclass.
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open switch panel with the retract animation and resets its
			// label. Only when the panel is closed does back count toward exiting.
			if(fragment !=null && fragment.getVisibility() == View.VISIBLE){
				mTvSwitch.setText("排序");
				fragment.startAnimation(retractAnimation);
				fragment.setVisibility(View.GONE);
				mLinearColumn.setVisibility(View.VISIBLE);
			}else{
				ToastUtils.showToast(this, "再按一次退出");
				// The toast appears on every back press, and finish runs only when isFastClickExit
				// reports true.
				if(ClickTimeUtils.isFastClickExit()){
					finish();
				}		
			}
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}
		return result;
	}
	
	private void initTabColumn() {
		// Clears old tabs first, so the method can be called again after a login, a skin change or
		// a new channel list.
		mRadioGroup_content.removeAllViews();
		int count = columnNamesArr.length;
		// The scroll view gets the width, content layout, shades and column container before tabs
		// are added.
		mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, shade_left, shade_right ,rl_column); 
		for(int i = 0; i< count; i++){
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.leftMargin = 8;
			params.rightMargin = 8;
			
			TextView columnTextView = new TextView(this);
			// The large text style is used only on tablets of 7 inches or more.
			if(isTablet&&mDeviceInches>=7){
				columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text_large);
			}else{
				columnTextView.setTextAppearance(this, R.style.top_category_scroll_view_item_text);
			}
			columnTextView.setGravity(Gravity.CENTER);
			columnTextView.setPadding(16, 8, 16,8);
			// Each tab's view id is its index, which matches its pager position.
			columnTextView.setId(i);
			columnTextView.setText(columnNamesArr[i]);
			if(columnSelectIndex==i){
				columnTextView.setSelected(true);
			}
			// Only skin values 0 and 1 set a colour list; any other value keeps the style's
			// colour.
			if (mSkinPref == 0){
				columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_day));
			}else if (mSkinPref == 1){
				columnTextView.setTextColor(getResources().getColorStateList(R.color.top_category_scroll_text_color_night));
			}
			columnTextView.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				    CustomEventUtil.setCustomEvent(MainActivity.this, "HomeClick", "dest", "栏目横条");
				    // If the pager is on the highlighted tab, that page's fragment is refreshed.
				    // This check runs before the clicked tab is found, so it refers to the current
				    // selection.
				    if(mCurrenPage == columnSelectIndex){
                      NewsFragment fragment = (NewsFragment) fragments.get(columnSelectIndex);
                      fragment.refresh();
                    }
					// The clicked view is found by identity. Its index drives setCurrentItem, and
					// the pager's onPageSelected callback then runs selectTab for the scroll and
					// highlight.
					for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
						 View child = mRadioGroup_content.getChildAt(i);
						  if (child != v){
							  child.setSelected(false);
						  }else{
						      child.setSelected(true);
						      mViewPager.setCurrentItem(i);
							  CustomEventUtil.setCustomEvent(MainActivity.this,"Channel", "from", "栏目横条点击", "channel",columnNamesArr[i]);
						  }
						  
					}
				}
			});
			mRadioGroup_content.addView(columnTextView, i ,params);
		}
	}
	
	/**
	 * Builds one NewsFragment per id and passes the id under "key". Integer.parseInt requires
	 * every id to be numeric, including the fixed ids 0, -1 and -2.
	 */
	private void initFragment(){
		// Old pager children and fragments are discarded before a new adapter is set, so repeated
		// calls do not keep stale pages.
		mViewPager.removeAllViewsInLayout();
		fragments.clear();
		int count = columnIdsArr.length;
		for(int i = 0; i< count; i++){		
			Bundle data = new Bundle();
			int tag = Integer.parseInt(columnIdsArr[i]);
			data.putInt("key", tag);
			NewsFragment newfragment = new NewsFragment();
			newfragment.setArguments(data);
			fragments.add(newfragment);
		}
		mAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(pageListener);
	}
	
	public OnPageChangeListener pageListener = new OnPageChangeListener() {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
			mCurrenPage = position;
		}
		
	};
	
	/**
	 * Centres the chosen tab in the strip and highlights only that tab.
	 */
	private void selectTab(int tabPosition) {
		columnSelectIndex = tabPosition;
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
			View checkView = mRadioGroup_content.getChildAt(tabPosition);
			int width = checkView.getMeasuredWidth();
			int left = checkView.getLeft();
			// The scroll target puts the tab's midpoint at screen centre. With left 600, width 120
			// and screen 720, the target is 600 + 60 − 360 = 300.
			int scrollX = left + width / 2 - mScreenWidth / 2;
			mColumnHorizontalScrollView.smoothScrollTo(scrollX, 0);
		}
		//判断是否选中
		for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
			View checkView = mRadioGroup_content.getChildAt(j);
			boolean ischeck;
			if (j == tabPosition) {
				ischeck = true;
			} else {
				ischeck = false;
			}
			checkView.setSelected(ischeck);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.channel_select:
			CustomEventUtil.setCustomEvent(this, "HomeClick", "dest", "向下键_弹出栏目");
			fragment.setVisibility(View.VISIBLE);
			Animation spreadAnimation = AnimationUtils.loadAnimation(this,R.anim.spread);
			fragment.startAnimation(spreadAnimation);
			
			// Focus moves to the title bar, then the switch fragment is told it is not in sort
			// mode and which channel is current before it reloads its data.
			mTitleBar.requestFocus();
			mSwitchFragment.setIsSort(false);
			mSwitchFragment.setCurrentChannel(mCurrenPage);
			mSwitchFragment.initData();
			break;
		case R.id.btn_personal:
			CustomEventUtil.setCustomEvent(this, "HomeClick", "dest", "个人中心");
			Intent intent;
			// Signed-in users open the personal screen; everyone else opens the login screen.
			if(WFUserBean.isLogin()){
				intent = new Intent(MainActivity.this, PersonalActivity.class);

			}else{
				intent = new Intent(MainActivity.this, LoginActivity.class);

			}
			startActivity(intent);
			break;
		case R.id.btn_top_menu:
			toggle();
			fragment.setVisibility(View.GONE);
			break;
		case R.id.bt_switch:
			mTvSwitch.setText("排序");
			fragment.startAnimation(retractAnimation);
			fragment.setVisibility(View.GONE);
			mLinearColumn.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		//注册夜间模式广播接收者
		IntentFilter nightFilter = new IntentFilter("com.garvirel.android.news.night.mode.switch");
		// Receivers are registered in onStart and unregistered in onDestroy.
		registerReceiver(mNightModeReceiver, nightFilter);
		
		//注册用户登录成功广播
		IntentFilter loginFilter = new IntentFilter("com.garvirel.android.news.login_success");
		registerReceiver(mLoginSuccessReceiver, loginFilter);
	}
	
	@Override
	protected void onDestroy() {
		//注销夜间模式广播接收者
		unregisterReceiver(mNightModeReceiver);
		unregisterReceiver(mLoginSuccessReceiver);
		if(mHelper !=null){
			// Closes the database helper created in initDB.
			mHelper.close();
		}
		super.onDestroy();
	}
	
	/**
	 * After a login, the cached channel list is reloaded, the tabs and pages are rebuilt, and the
	 * switch panel's data is refreshed.
	 */
	private BroadcastReceiver mLoginSuccessReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			mChannelList = DBManager.getInstance().queryFromChannelCache(MainActivity.this);
			initChannelData();
			mSwitchFragment.initData();
		}
		
	};
	
	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			// Re-reads the skin, then rebuilds the tabs so their text colours follow mSkinPref
			// before the bars and icons are restyled below.
			mSkinPref = mSkinManager.getSkinType();
			initTabColumn();
			mSwitchFragment.initData();
			switch (mSkinPref) {
			case 0:
				mColumnHorizontalScrollView.setBackgroundResource(R.color.horizontal_bar_bg);
				mTitleBar.setBackgroundResource(R.color.title_bar_bg_color);
				mRadioGroup_content.setBackgroundResource(R.color.horizontal_bar_bg);
				mViewPager.setBackgroundResource(android.R.color.white);
				shade_left.setBackgroundResource(R.drawable.channel_leftblock);
				shade_right.setBackgroundResource(R.drawable.channel_rightblock);
				mBtnPersonal.setImageResource(R.drawable.top_user);
				mBtnChannelSelect.setBackgroundResource(R.drawable.btn_sort_down);
				break;
			case 1:
				mBtnChannelSelect.setBackgroundResource(R.drawable.btn_sort_down_ng);
				mColumnHorizontalScrollView.setBackgroundResource(R.color.horizontal_bar_bg_ng);
				mTitleBar.setBackgroundResource(R.color.title_bar_bg_color_ng);
				mRadioGroup_content.setBackgroundResource(R.color.horizontal_bar_bg_ng);
				mViewPager.setBackgroundResource(R.color.listview_bg_ng);
				shade_left.setBackgroundResource(R.drawable.channel_leftblock_night);
				shade_right.setBackgroundResource(R.drawable.channel_rightblock_night);
				mBtnPersonal.setImageResource(R.drawable.top_user_ng);
				break;
			}
		}
	};
	
	/**
	 * Turns the category list into channels: three fixed channels followed by the server's
	 * categories, written both to the channel cache and to the two arrays.
	 */
	class ColumnIdsTask extends AbstractTask {
		private Context mContext;
		public ColumnIdsTask(Context context){
			super(context);
			if(mContext ==null)
				mContext = context;
		}
		@Override
		protected void onPostExecute(String result) {
			// The three fixed channels are inserted into the cache before parsing, with sort keys
			// "00" to "02", so they are written even when the response fails to parse.
			ChannelItem latest = new ChannelItem("最新","0","00");
			DBManager.getInstance().insert2ChannelCache(MainActivity.this, latest);
			ChannelItem recommended = new ChannelItem("推荐","-1","01");
			DBManager.getInstance().insert2ChannelCache(MainActivity.this, recommended);
			ChannelItem pushed = new ChannelItem("推送","-2","02");
			DBManager.getInstance().insert2ChannelCache(MainActivity.this, pushed);
			try {
				JSONArray jsonArray = new JSONArray(result);
				// Three slots are reserved at the front for the fixed channels. For example, 8
				// server categories give arrays of length 11.
				columnNamesArr = new String[jsonArray.length()+3];
				columnIdsArr = new String[jsonArray.length()+3];
				for(int i = 0;i < jsonArray.length(); i++){
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					String id = jsonObject.getString("id");
					String name = jsonObject.getString("name");
					int j = i + 3;
					columnNamesArr[j] = name;
					columnIdsArr[j] = id;
					ChannelItem datum;
					Log.e("", "j  "+j);
					// Sort keys are padded to two digits: index 3 becomes "03" and index 10
					// becomes "10".
					if(j < 10){
						datum = new ChannelItem(name,id,"0"+j);
					}else{
						datum = new ChannelItem(name,id,j+"");
					}
					DBManager.getInstance().insert2ChannelCache(MainActivity.this, datum);
				}
				columnNamesArr[0] = "最新";
				columnNamesArr[1] = "推荐";
				columnNamesArr[2] = "推送";
				columnIdsArr[0] = "0";
				columnIdsArr[1] = "-1";
				columnIdsArr[2] = "-2";
				// The flag is set only after a full parse, so a failed fetch is retried on a later
				// launch.
				mSharePrefUtil.setIsGetChannel(true);
			} catch (JSONException e) {
				// On a parse error, the arrays come from the cache snapshot taken in initUI, or
				// else from the comma-separated preferences. If neither has data, the arrays keep
				// their earlier values.
				if (mChannelList.size() != 0) {
					columnNamesArr = new String[mChannelList.size()];
					columnIdsArr = new String[mChannelList.size()];
					for (int i = 0; i < mChannelList.size(); i++) {
						TopicsArticlesInfo channel = mChannelList.get(i);
						columnNamesArr[i] = channel.title;
						columnIdsArr[i] = channel.id;
					}
				} else {
					String columnNames = mSharePrefUtil.getColumnNames();
					String columnIds = mSharePrefUtil.getColumnIds();
					if (columnNames != null) {
						columnNamesArr = columnNames.split(",");
						columnIdsArr = columnIds.split(",");
					}
				}
			}
			// Tabs and pages are rebuilt on both the success and the error path.
			initTabColumn();
			initFragment();
			super.onPostExecute(result);
		}
	}
	
	/**
	 * 调用缓存保存当前页面的状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the channel arrays so onCreate can rebuild the tabs and pages without another
		// fetch.
		outState.putStringArray("columnNamesArr", columnNamesArr);
		outState.putStringArray("columnIdsArr", columnIdsArr);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The analytics session is paused and resumed together with the activity.
		MobclickAgent.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	/**
	 * Returns a bitmap of the window without the status bar and the channel bar.
	 */
	private Bitmap takeScreenShot(Activity activity) {  
        // View是你需要截图的View  
        View view = activity.getWindow().getDecorView();  
        view.setDrawingCacheEnabled(true);  
        view.buildDrawingCache();  
        Bitmap screen = view.getDrawingCache(); 
        // 获取状态栏高度  
        Rect frame = new Rect();  
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);  
        int statusBarHeight = frame.top;  
  
        // Measuring the column bar with unspecified specs gives its natural height even if it has
        // not been laid out.
        final int measuredWidth = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        final int measuredHeight = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        mLinearColumn.measure(measuredWidth, measuredHeight);
        final int channelHeight = mLinearColumn.getMeasuredHeight();
        // The crop starts below both bars. With a status bar of 50 and a channel bar of 90, it
        // starts at row 140 and its height is the display height minus 140.
        int titleHeight = statusBarHeight+channelHeight;
        int width = activity.getWindowManager().getDefaultDisplay().getWidth();
        int height = activity.getWindowManager().getDefaultDisplay().getHeight();
        // 去掉标题栏  
        Bitmap shot = Bitmap.createBitmap(screen, 0, titleHeight, width, height-titleHeight);  
        // The crop is taken before the drawing cache is destroyed.
        view.destroyDrawingCache();  
        return shot;  
    }  
	
}
