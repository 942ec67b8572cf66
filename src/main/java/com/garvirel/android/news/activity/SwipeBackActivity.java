/*
 * Watches touches in dispatchTouchEvent with a small state machine. ACTION_DOWN within 24 dp of
 * the left edge starts tracking. A move past the touch slop that is more rightward than vertical
 * switches to swiping and cancels the gesture for the child views. Further moves then shift the
 * content view. On up or cancel, a swipe either slides the content off to the right and calls
 * onFinish, or springs back to 0.
 */
package com.garvirel.android.news.activity;

import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * 右滑返回的基类：手指从屏幕左边缘向右滑动，界面跟随移动，松手时超过三分之一屏宽则关闭界面。
 * 只响应左边缘的滑动，界面里的横向ViewPager不受影响；setSlideAble(false)可关闭此功能。
 */
public class SwipeBackActivity extends FragmentActivity {

	/** 左边缘可触发右滑的宽度(dp) */
	private static final int EDGE_DP = 24;

	private boolean mSlideAble = true;
	/** 按下点在左边缘，正在判断是否右滑 */
	private boolean mTracking;
	/** 已进入右滑状态 */
	private boolean mSwiping;
	private float mDownX;
	private float mDownY;

	/**
	 * 是否允许右滑关闭
	 */
	public void setSlideAble(boolean slideAble) {
		mSlideAble = slideAble;
	}

	/**
	 * 右滑完成时调用，子类可重写做关闭前的处理
	 */
	public void onFinish() {
		finish();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (!mSlideAble) {
			return super.dispatchTouchEvent(ev);
		}
		View content = findViewById(android.R.id.content);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// At density 3.0 the edge zone is 24 × 3 = 72 px from the left.
			mTracking = mDownX < EDGE_DP * getResources().getDisplayMetrics().density;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mTracking && !mSwiping) {
				float dx = ev.getX() - mDownX;
				float dy = Math.abs(ev.getY() - mDownY);
				int slop = ViewConfiguration.get(this).getScaledTouchSlop();
				// Movement must pass the slop and be more horizontal than vertical. A vertical
				// move past the slop ends tracking first, so vertical scrolling goes on normally.
				if (dx > slop && dx > dy) {
					mSwiping = true;
					// 界面内的控件不再接收这次触摸
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
				} else if (dy > slop) {
					mTracking = false;
				}
			}
			if (mSwiping) {
				// Clamping at 0 keeps a drag back to the left from moving the content past its
				// start.
				content.setTranslationX(Math.max(0, ev.getX() - mDownX));
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mTracking = false;
			if (mSwiping) {
				mSwiping = false;
				int width = content.getWidth();
				// Only an UP past one third of the width closes the screen; a cancel always
				// springs back. For example, width 1080 gives a threshold of 360.
				if (ev.getActionMasked() == MotionEvent.ACTION_UP && content.getTranslationX() > width / 3) {
					content.animate().translationX(width).setDuration(200).withEndAction(new Runnable() {
						@Override
						public void run() {
							onFinish();
							// The default close animation is removed because the content has
							// already slid off screen.
							overridePendingTransition(0, 0);
						}
					});
				} else {
					content.animate().translationX(0).setDuration(200);
				}
				// The event is consumed so the children, already sent a cancel, do not get this up
				// as well.
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
