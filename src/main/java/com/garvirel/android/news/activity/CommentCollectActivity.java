/*
 * Hosts two CommentCollectFragment pages, latest and featured comments, in a ViewPager with two
 * text tabs. Tab clicks move the pager, and page changes recolor the tabs through selectTab, so
 * both routes end in the same state. mTag records which page started a reply so back and menu keys
 * are forwarded to that fragment, and a night-mode broadcast re-reads the skin and repaints the
 * title bar and tabs. A static instance exposed by getAct() is cleared in onDestroy.
 */
package com.garvirel.android.news.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.NewsFragmentPagerAdapter;
import com.garvirel.android.news.fragment.CommentCollectFragment;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.ArrayList;

/**
 * 评论汇：最新评论、精彩评论两页
 */
public class CommentCollectActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * Set in onCreate and cleared in onDestroy only while it still points to this instance.
	 */
	private static CommentCollectActivity commentCollectActivity;
	private TitleBarFragment mTitleBarFragment;
	private ViewPager mViewPager;
	private TextView mTabLeft, mTabRight;
	private View mTabLineLeft, mTabLineRight;
	/** 0 最新评论，1 精彩评论 */
	private CommentCollectFragment[] mFragments = new CommentCollectFragment[2];
	/** 发起回复的页面 */
	private int mTag;
	private SkinSettingManager mSkinManager;
	private int mSkinPref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_comment_collect);
		PushAgent.getInstance(this).onAppStart();
		commentCollectActivity = this;
		initUI();
		registerReceiver(mNightModeReceiver, new IntentFilter("com.garvirel.android.news.night.mode.switch"));
	}

	private void initUI() {
		mTitleBarFragment = (TitleBarFragment) getSupportFragmentManager()
				.findFragmentById(R.id.comment_collect_title_fragment);
		mTitleBarFragment.setTitle("评论汇");
		mViewPager = (ViewPager) findViewById(R.id.comment_collect_viewpager);
		mTabLeft = (TextView) findViewById(R.id.comment_collect_tableft);
		mTabRight = (TextView) findViewById(R.id.comment_collect_tabright);
		mTabLineLeft = findViewById(R.id.comment_collect_lineleft);
		mTabLineRight = findViewById(R.id.comment_collect_lineright);
		mTabLeft.setOnClickListener(this);
		mTabRight.setOnClickListener(this);

		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		for (int i = 0; i < mFragments.length; i++) {
			Bundle data = new Bundle();
			// The "key" argument equals the array index, so each fragment knows whether it is page
			// 0 or page 1.
			data.putInt("key", i);
			mFragments[i] = new CommentCollectFragment();
			mFragments[i].setArguments(data);
			fragments.add(mFragments[i]);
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
		// The initial page does not fire onPageSelected, so the first tab is styled here directly.
		selectTab(0);
	}

	private void selectTab(int i) {
		int on = getResources().getColor(R.color.title_bar_bg_color);
		// The off color depends on mSkinPref, which is why the night-mode receiver updates it
		// before calling this.
		int off = getResources().getColor(mSkinPref == 1 ? R.color.comment_user_text_color_ng : R.color.black);
		mTabLeft.setTextColor(i == 0 ? on : off);
		mTabRight.setTextColor(i == 0 ? off : on);
		mTabLineLeft.setVisibility(i == 0 ? View.VISIBLE : View.INVISIBLE);
		mTabLineRight.setVisibility(i == 0 ? View.INVISIBLE : View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_collect_tableft:
			mViewPager.setCurrentItem(0);
			break;
		case R.id.comment_collect_tabright:
			mViewPager.setCurrentItem(1);
			break;
		default:
			break;
		}
	}

	public static CommentCollectActivity getAct() {
		return commentCollectActivity;
	}

	/**
	 * 记录回复来自哪一页(0 最新评论，1 精彩评论)
	 */
	public void setTag(int tag) {
		mTag = tag;
	}

	public CommentCollectFragment getFragment(int tag) {
		// Any tag other than 1 maps to page 0, so an unexpected value never indexes outside the
		// array.
		return mFragments[tag == 1 ? 1 : 0];
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 收起发起回复那一页的键盘和回复框
		CommentCollectFragment fragment = getFragment(mTag);
		// Skipped while the fragment has no view yet; the key then still goes to super, so
		// forwarding never consumes it.
		if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) && fragment.getView() != null) {
			fragment.onKeyDown(keyCode, event);
		}
		return super.onKeyDown(keyCode, event);
	}

	private BroadcastReceiver mNightModeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The skin is re-read from the manager first because selectTab and the title bar both
			// depend on it.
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
		// Balances the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		unregisterReceiver(mNightModeReceiver);
		if (commentCollectActivity == this) {
			commentCollectActivity = null;
		}
		super.onDestroy();
	}
}
