/*
 * Builds a tab strip and a ViewPager at run time from TAB_TITLES. For each index it adds a
 * clickable TextView tab and a LabelFragment whose "key" argument is that index, so tab i and page
 * i stay aligned. Tab clicks move the pager, and every page change ends in selectTab, which
 * recolors the tabs and centers the chosen one. A night-mode broadcast receiver is registered in
 * onCreate and unregistered in onDestroy. It re-reads the skin and repaints the title bar and the
 * tabs.
 */
package com.garvirel.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.NewsFragmentPagerAdapter;
import com.garvirel.android.news.fragment.LabelFragment;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

/**
 * 标签云：按时间范围分页显示标签，每页一个LabelFragment(key 0..5)
 */
public class LabelCloudActivity extends SwipeBackActivity {

	/** 与LabelFragment的 day, couple, week, month, year, all 对应 */
	private static final String[] TAB_TITLES = { "一天内", "两天内", "一周以内", "一个月内", "一年内", "所有以前" };

	private TitleBarFragment mTitleBarFragment;
	private ViewPager mViewPager;
	private HorizontalScrollView mTabScroll;
	private LinearLayout mTabLayout;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_label_cloud);
		PushAgent.getInstance(this).onAppStart();
		initUI();
		registerReceiver(mNightModeReceiver, new IntentFilter("com.garvirel.android.news.night.mode.switch"));
	}

	private void initUI() {
		mTitleBarFragment = (TitleBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.label_cloud_title_fragment);
		mTitleBarFragment.setTitle("标签云");
		mViewPager = (ViewPager) findViewById(R.id.label_cloud_viewpager);
		mTabScroll = (HorizontalScrollView) findViewById(R.id.label_cloud_tab_scroll);
		mTabLayout = (LinearLayout) findViewById(R.id.label_cloud_tabs);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		float density = getResources().getDisplayMetrics().density;
		// Tabs and fragments come from the same loop, so a tab's child index always equals its
		// pager position, which selectTab relies on.
		for (int i = 0; i < TAB_TITLES.length; i++) {
			// This is a final copy of the loop index, so each click listener keeps its own
			// position.
			final int index = i;
			TextView tab = new TextView(this);
			tab.setText(TAB_TITLES[i]);
			tab.setTextSize(15);
			tab.setGravity(Gravity.CENTER);
			// 14 dp of side padding is converted to pixels, for example 28 px at density 2.0.
			tab.setPadding((int) (14 * density), 0, (int) (14 * density), 0);
			tab.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.MATCH_PARENT));
			tab.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mViewPager.setCurrentItem(index);
				}
			});
			mTabLayout.addView(tab);

			Bundle data = new Bundle();
			data.putInt("key", i);
			LabelFragment fragment = new LabelFragment();
			fragment.setArguments(data);
			fragments.add(fragment);
		}
		mViewPager.setAdapter(new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		// Setting the adapter does not report page 0 through onPageSelected, so the first tab is
		// highlighted here by hand.
		selectTab(0);
	}

	/**
	 * 选中的时间范围标红，并滚动到可见位置
	 */
	private void selectTab(int position) {
		int on = getResources().getColor(R.color.title_bar_bg_color);
		// Skin value 1 uses the night text color for unselected tabs; any other value uses black.
		int off = getResources().getColor(mSkinPref == 1 ? R.color.comment_user_text_color_ng : R.color.black);
		for (int i = 0; i < mTabLayout.getChildCount(); i++) {
			((TextView) mTabLayout.getChildAt(i)).setTextColor(i == position ? on : off);
		}
		View tab = mTabLayout.getChildAt(position);
		// The target puts the tab's center at the scroll view's center. For example, left 400,
		// width 100 and scroll width 300 give 400 - 100 = 300. Negative targets near the start are
		// clamped to 0 by the scroll view.
		mTabScroll.smoothScrollTo(tab.getLeft() - (mTabScroll.getWidth() - tab.getWidth()) / 2, 0);
	}

	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// mSkinPref must be refreshed before selectTab, because selectTab reads it to pick the
			// unselected color.
			mSkinPref = mSkinManager.getSkinType();
			mTitleBarFragment.setUInightMode(mSkinPref);
			selectTab(mViewPager.getCurrentItem());
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		// This pairs with the registerReceiver call in onCreate.
		unregisterReceiver(mNightModeReceiver);
		super.onDestroy();
	}
}
