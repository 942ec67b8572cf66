/*
 * Extends ListView with a pull-down refresh header and a tap-to-load-more footer. The constructor
 * adds a zero-height header row and a footer text row. onTouchEvent grows the header's layout
 * height as the finger moves down while the first row is showing. On release it either starts a
 * refresh through the listener or collapses the header via resetHeaderHeight. The host calls
 * stopRefresh and stopLoadMore when data arrives; startLoadMore and setCount drive the footer
 * text, and mRefreshing and mLoading stop a second refresh or load from starting while one is
 * pending.
 */
package com.garvirel.android.commons.CustomListview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载更多的ListView。
 * 列表第0行固定是下拉刷新的头部，所以点击事件里的position要减1才是数据的位置；
 * 列表末尾是加载更多的底部，点击它或调用startLoadMore()加载更多。
 */
public class LJListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 下拉时手指移动距离与头部拉开高度的比例 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;

	private LinearLayout mHeaderView;
	private LinearLayout mHeaderContent;
	private TextView mHeaderHint;
	private TextView mHeaderTime;
	/** 头部内容的高度，拉开超过它松手即刷新 */
	private int mHeaderContentHeight;
	private boolean mEnablePullRefresh = true;
	private boolean mRefreshing;
	private boolean mIsAnimation;
	/**
	 * -1 means no gesture is being tracked; the first MOVE after that takes its own position as
	 * the baseline, so its delta is 0 and the header does not jump.
	 */
	private float mLastY = -1;

	private TextView mFooterHint;
	private boolean mEnablePullLoad;
	private boolean mLoading;
	/** 最近一次加载到的条数 */
	private String mCount;

	public LJListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;

		// 60 dp in pixels. It is also the refresh threshold and the height the header rests at
		// while a refresh runs.
		mHeaderContentHeight = (int) (60 * density);
		mHeaderView = new LinearLayout(context);
		// The fixed-height content is pinned to the bottom, so as the header grows from 0 the
		// bottom of the hint appears first and the rest slides into view.
		mHeaderView.setGravity(Gravity.BOTTOM);
		mHeaderContent = new LinearLayout(context);
		mHeaderContent.setOrientation(LinearLayout.VERTICAL);
		mHeaderContent.setGravity(Gravity.CENTER);
		mHeaderHint = createText(context);
		mHeaderHint.setText("下拉刷新");
		mHeaderTime = createText(context);
		mHeaderContent.addView(mHeaderHint);
		mHeaderContent.addView(mHeaderTime);
		mHeaderView.addView(mHeaderContent, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
		// ListView measures a row whose height is 0 as unbounded, so the 0-high header sits in a
		// wrapping row that measures it exactly.
		LinearLayout header = new LinearLayout(context);
		header.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		// Passing false for selectable keeps the header row from taking list clicks.
		addHeaderView(header, null, false);

		mFooterHint = createText(context);
		int padding = (int) (12 * density);
		mFooterHint.setPadding(0, padding, 0, padding);
		mFooterHint.setVisibility(View.GONE);
		mFooterHint.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap on the footer text is the same as calling startLoadMore, including its
				// guard against loading twice.
				startLoadMore();
			}
		});
		LinearLayout footer = new LinearLayout(context);
		footer.addView(mFooterHint, new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		// As with the header, the footer row itself is not selectable; taps are handled by the
		// footer text's own listener.
		addFooterView(footer, null, false);
	}

	private TextView createText(Context context) {
		TextView tv = new TextView(context);
		tv.setGravity(Gravity.CENTER);
		tv.setTextColor(Color.GRAY);
		tv.setTextSize(13);
		return tv;
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// INVISIBLE rather than GONE keeps the content's space. Pulls are also ignored in
		// onTouchEvent while this is off.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * @param enable 是否可以加载更多
	 * @param hint 不能加载更多时底部显示的文字，为空时不显示底部
	 */
	public void setPullLoadEnable(boolean enable, String hint) {
		mEnablePullLoad = enable;
		if (enable) {
			// If a load is already running, the footer keeps showing its progress text instead of
			// the tap prompt.
			mFooterHint.setText(mLoading ? "正在加载..." : "点击加载更多");
			mFooterHint.setVisibility(View.VISIBLE);
		} else {
			mFooterHint.setText(hint);
			mFooterHint.setVisibility(hint == null || hint.length() == 0 ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * 有下滑刷新动画时打开：头部收回时用动画
	 */
	public void setIsAnimation(boolean isAnimation) {
		mIsAnimation = isAnimation;
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最后更新：" + time);
	}

	/**
	 * 最近一次加载更多取到的条数，"0"表示没有更多内容
	 */
	public void setCount(String count) {
		mCount = count;
	}

	public void startLoadMore() {
		// Ignored while loading is disabled or a load is pending, so repeated taps or scroll
		// triggers call onLoadMore only once per load.
		if (mEnablePullLoad && !mLoading) {
			mLoading = true;
			mFooterHint.setText("正在加载...");
			if (mListener != null) {
				mListener.onLoadMore();
			}
		}
	}

	public void stopLoadMore() {
		if (mLoading) {
			mLoading = false;
			if (mEnablePullLoad) {
				// A count of "0" from setCount switches the footer to the no-more text. The count
				// is then cleared, so it applies to one load only.
				mFooterHint.setText("0".equals(mCount) ? "没有更多内容了" : "点击加载更多");
			}
			mCount = null;
		}
	}

	public void stopRefresh() {
		// Only acts after a pull started a refresh, so calling it after a plain load is harmless.
		if (mRefreshing) {
			mRefreshing = false;
			mHeaderHint.setText("下拉刷新");
			resetHeaderHeight();
		}
	}

	private int getVisibleHeight() {
		// The header's height lives in its layout params; the wrapping row measures it exactly, so
		// this is the height on screen.
		return mHeaderView.getLayoutParams().height;
	}

	private void setVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		lp.height = Math.max(0, height);
		mHeaderView.setLayoutParams(lp);
	}

	/**
	 * 松手后头部收回：正在刷新时停在头部内容高度，否则完全收起
	 */
	private void resetHeaderHeight() {
		int height = getVisibleHeight();
		// While refreshing, a header pulled past the content height falls back to it, and a
		// shorter one stays as it is; otherwise it closes to 0. E.g. content 90 px, released at
		// 150 px while refreshing: target 90; not refreshing: target 0.
		int target = mRefreshing ? Math.min(height, mHeaderContentHeight) : 0;
		if (height == target) {
			return;
		}
		if (!mIsAnimation) {
			setVisibleHeight(target);
			return;
		}
		// Animates the height over 200 ms from where it is to the target, one setVisibleHeight per
		// frame.
		ValueAnimator animator = ValueAnimator.ofInt(height, target);
		animator.setDuration(200);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setVisibleHeight((Integer) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulls only while the header row is the first visible row, and either the header is
			// already open (so moving up can shrink it) or the finger moves down.
			if (mEnablePullRefresh && !mRefreshing && getFirstVisiblePosition() == 0
					&& (getVisibleHeight() > 0 || deltaY > 0)) {
				// E.g. a 90 px downward move with PULL_RATIO 1.8 opens the header by 50 px.
				// setVisibleHeight clamps at 0, so moving up never makes the height negative.
				setVisibleHeight((int) (getVisibleHeight() + deltaY / PULL_RATIO));
				mHeaderHint.setText(getVisibleHeight() > mHeaderContentHeight ? "松开刷新" : "下拉刷新");
				// Keeps the list at its top, so the growing header pushes the rows down rather
				// than the list scrolling under the finger.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ends tracking so the next gesture starts a fresh baseline.
			mLastY = -1;
			if (getVisibleHeight() > 0) {
				// A refresh starts only when released past the content height; a shorter pull just
				// collapses back to 0.
				if (mEnablePullRefresh && !mRefreshing && getVisibleHeight() > mHeaderContentHeight) {
					mRefreshing = true;
					mHeaderHint.setText("正在刷新...");
					if (mListener != null) {
						mListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		// The event still goes to ListView, so normal scrolling and row clicks keep working during
		// and after a pull.
		return super.onTouchEvent(ev);
	}
}
