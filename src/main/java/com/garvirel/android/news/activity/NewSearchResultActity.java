/*
 * Shows search results for the title passed in the intent's "searchTitle" extra as two pages in a
 * ViewPager, which the user switches by swiping or by tapping two tab labels. onCreate applies the
 * skin, inflates the layout and reads the title. initUI binds the views and calls initFragment,
 * which builds the two result pages and the pager adapter. Both the swipe listener and the tap
 * handler route through selectTab and record the page in mCurrenPage, so the tab highlight follows
 * the visible page whichever way the user moves.
 */
package com.garvirel.android.news.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.NewsFragmentPagerAdapter;
import com.garvirel.android.news.fragment.SearchResultsFragment;
import com.garvirel.android.news.fragment.TitleBarFragment;
import com.garvirel.android.news.tool.SkinSettingManager;

import java.util.ArrayList;

public class NewSearchResultActity extends SwipeBackActivity implements View.OnClickListener{

	private TitleBarFragment mTitleBarFragment;
	private String mTitle;
	private ViewPager mViewPager;
	private TextView mTabLeft, mTabRight;
	private TextView mTabLineLeft, mTabLineRight;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private int mCurrenPage;
	private FragmentStatePagerAdapter mAdapter;
	private int mSkinPref;
	private SkinSettingManager mSkinManager;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mSkinManager = new SkinSettingManager(this);
		mSkinPref = mSkinManager.getSkinType();
		// The skin type is read and set again before setContentView, so it is in place before the
		// layout is inflated.
		mSkinManager.setSkinType(mSkinPref, 1);
		setContentView(R.layout.activity_search_results_new);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// If the extra is absent this is null, and null then reaches both the title bar and both
		// fragments' arguments.
		mTitle = getIntent().getStringExtra("searchTitle");
		initUI();
	}

	private void initUI(){
		// The title bar is a fragment declared in the layout, so it can only be found after
		// setContentView has run.
		mTitleBarFragment = (TitleBarFragment) getSupportFragmentManager().findFragmentById(R.id.search_results_fragment2);
		mTitleBarFragment.setTitle(mTitle);
		mViewPager = (ViewPager) findViewById(R.id.search_results_viewpager);
		mTabLeft = (TextView) findViewById(R.id.search_results_tableft);
		mTabRight = (TextView) findViewById(R.id.search_results_tabright);
		mTabLineLeft = (TextView) findViewById(R.id.search_results_lineleft);
		mTabLineRight = (TextView) findViewById(R.id.search_results_lineright);
		// The left label starts highlighted because the pager opens on page 0. Only the text
		// colour is set here, so the underlines keep whatever visibility the layout gives them
		// until the first selectTab.
		mTabLeft.setTextColor(getResources().getColor(R.color.title_bar_bg_color));
		mTabLeft.setOnClickListener(this);
		mTabRight.setOnClickListener(this);
		initFragment();
	}

	private void initFragment(){
		// Clearing the list first keeps it at exactly two fragments, so the pager positions 0 and
		// 1 used by the tabs stay valid.
		mViewPager.removeAllViewsInLayout();
		fragments.clear();
		Bundle data = new Bundle();
		data.putString("searchTitle", mTitle);
		// The two pages differ only in "date": page 0 gets the string "null" and page 1 gets
		// "date". SearchResultsFragment reads this to tell the two result lists apart.
		data.putString("date", "null");
		SearchResultsFragment relateSearchFragment = new SearchResultsFragment();
		relateSearchFragment.setArguments(data);
		fragments.add(relateSearchFragment);
		Bundle timeData = new Bundle();
		timeData.putString("searchTitle", mTitle);
		timeData.putString("date", "date");
		SearchResultsFragment timeSearchFragment = new SearchResultsFragment();
		timeSearchFragment.setArguments(timeData);
		fragments.add(timeSearchFragment);
		mAdapter = new NewsFragmentPagerAdapter(getSupportFragmentManager(), fragments);
		mViewPager.setAdapter(mAdapter);
		mViewPager.setOnPageChangeListener(pageListener);
	}
	/**
	 * Runs on swipes as well as on setCurrentItem calls that change the page, and keeps the tab
	 * labels in step with the visible page.
	 */
	public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int position) {
			mViewPager.setCurrentItem(position);
			selectTab(position);
			mCurrenPage = position;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	
	/**
	 * Position 0 selects the left tab and every other value selects the right one. The chosen tab
	 * gets the title-bar colour and a visible underline, and the other tab gets black text and a
	 * hidden underline.
	 */
	protected void selectTab(int i) {
		if (i == 0) {
			// 选中相面对应的tab
			mTabLeft.setTextColor(getResources().getColor(R.color.title_bar_bg_color));
			mTabRight.setTextColor(getResources().getColor(R.color.black));
			mTabLineLeft.setVisibility(View.VISIBLE);
			mTabLineRight.setVisibility(View.INVISIBLE);
		} else {
			mTabRight.setTextColor(getResources().getColor(R.color.title_bar_bg_color));
			mTabLeft.setTextColor(getResources().getColor(R.color.black));
			mTabLineLeft.setVisibility(View.INVISIBLE);
			mTabLineRight.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view) {
		// The tab is updated before the page changes. When the page does change, setCurrentItem
		// also fires onPageSelected, which repeats the same selection.
		switch (view.getId()) {
		case R.id.search_results_tableft:
			selectTab(0);
			mViewPager.setCurrentItem(0);
			mCurrenPage = 0;
			break;
		case R.id.search_results_tabright:
			selectTab(1);
			mViewPager.setCurrentItem(1);
			mCurrenPage = 1;
			break;
		}
	}
}
