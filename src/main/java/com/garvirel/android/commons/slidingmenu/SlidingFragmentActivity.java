/*
 * Routes setContentView into a SlidingMenu, so an activity's layout becomes the menu's content
 * layer. getSlidingMenu creates the menu lazily and installs it as the real window content through
 * super.setContentView. Both setContentView overloads and setBehindContentView go through it, so
 * whichever is called first creates it.
 */
package com.garvirel.android.commons.slidingmenu;

import android.app.ActionBar;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 带左侧滑动菜单的FragmentActivity：setContentView设置内容层，setBehindContentView设置菜单层。
 */
public class SlidingFragmentActivity extends FragmentActivity {

	private SlidingMenu mSlidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (mSlidingMenu == null) {
			mSlidingMenu = new SlidingMenu(this);
			super.setContentView(mSlidingMenu);
		}
		return mSlidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		// Inflated with a null parent, so the layout root's own layout params are not applied;
		// setContent gives it MATCH_PARENT instead.
		setContentView(getLayoutInflater().inflate(layoutResID, null));
	}

	@Override
	public void setContentView(View view) {
		getSlidingMenu().setContent(view);
	}

	/**
	 * 设置菜单层的布局
	 */
	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, null));
	}

	/**
	 * 打开或收起菜单
	 */
	public void toggle() {
		// Creates the menu if needed, so toggling before any layout is set still works on an empty
		// menu.
		getSlidingMenu().toggle();
	}

	/**
	 * 系统标题栏，主题不带标题栏时为null
	 */
	public ActionBar getSupportActionBar() {
		return getActionBar();
	}
}
