/*
 * Shows or hides two shade views at the edges of a horizontally scrolling column bar, recomputing
 * after setParam, after each layout and after each scroll.
 */
package com.garvirel.android.news.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/**
 * 首页顶部横向栏目条：左边还有栏目时显示左侧阴影，右边还有栏目时显示右侧阴影。
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	/** 栏目的容器 */
	private View mContent;
	private View mShadeLeft;
	private View mShadeRight;

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * @param activity 所在界面
	 * @param screenWidth 屏幕宽度
	 * @param content 栏目的容器
	 * @param shadeLeft 左侧阴影
	 * @param shadeRight 右侧阴影
	 * @param parent 栏目条的父布局
	 */
	public void setParam(Activity activity, int screenWidth, View content, View shadeLeft,
			View shadeRight, View parent) {
		mContent = content;
		mShadeLeft = shadeLeft;
		mShadeRight = shadeRight;
		updateShade();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		updateShade();
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		updateShade();
	}

	private void updateShade() {
		// Until setParam has stored the views there is nothing to update, so earlier layout passes
		// are ignored.
		if (mContent == null) {
			return;
		}
		int scrollX = getScrollX();
		mShadeLeft.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		// Example: with the bar 480 wide and the content 800 wide, scrollX 0 shows only the right
		// shade; at scrollX 320 the sum reaches 800, which is not less than 800, so only the left
		// shade shows.
		mShadeRight.setVisibility(scrollX + getWidth() < mContent.getWidth() ? View.VISIBLE : View.GONE);
	}
}
