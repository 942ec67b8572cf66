/*
 * FrameLayout holding two full-size layers, a menu below and content above. The menu opens by
 * sliding the content layer right with setTranslationX. mOffset is the single position state:
 * setOffset moves the content, shows the menu only while the offset is positive, and triggers the
 * fade and shadow drawn in dispatchDraw. Drags pass through onInterceptTouchEvent,
 * startDragIfNeeded and onTouchEvent. Every release or toggle ends in smoothTo, whose animation
 * sets mOpen and fires the open or close listener only when it finishes uncancelled.
 */
package com.garvirel.android.commons.slidingmenu;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 左侧滑动菜单：菜单在下层(behind)，内容在上层(above)。内容向右拖动或调用toggle()时露出菜单，
 * 菜单打开时内容仍留出behindOffset宽度，点击或左拖这部分收起菜单。
 */
public class SlidingMenu extends FrameLayout {

	/** 只能从内容左边缘拖出菜单 */
	public static final int TOUCHMODE_MARGIN = 0;

	/** TOUCHMODE_MARGIN时左边缘的宽度(dp) */
	private static final int MARGIN_DP = 48;

	public interface OnOpenListener {
		void onOpen();
	}

	public interface OnCloseListener {
		void onClose();
	}

	private final FrameLayout mBehind;
	private final FrameLayout mAbove;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private float mFadeDegree;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private OnOpenListener mOpenListener;
	private OnCloseListener mCloseListener;

	/** 内容层当前向右移动的距离 */
	private int mOffset;
	/**
	 * Changes only when an animation finishes, through setOpen, not while a drag is in progress.
	 */
	private boolean mOpen;
	private ValueAnimator mAnimator;

	private final int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private float mLastX;
	/**
	 * Set on DOWN when the touch may begin a drag; cleared by a mostly vertical move and on every
	 * release.
	 */
	private boolean mCanDrag;
	private boolean mDragging;

	public SlidingMenu(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		mBehind = new FrameLayout(context);
		mAbove = new FrameLayout(context);
		addView(mBehind, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		addView(mAbove, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// 内容层用窗口背景遮住下面的菜单
		TypedArray a = context.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
		mAbove.setBackgroundDrawable(a.getDrawable(0));
		a.recycle();
		// Starts closed with mOffset 0, so the menu is hidden until the content moves.
		mBehind.setVisibility(View.INVISIBLE);
	}

	public void setContent(View view) {
		mAbove.removeAllViews();
		mAbove.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setMenu(View view) {
		mBehind.removeAllViews();
		mBehind.addView(view, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * 菜单打开时内容层仍露出的宽度
	 */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) mBehind.getLayoutParams();
		// The menu is narrowed by the same amount, so when fully open its right edge meets the
		// content's left edge. E.g. width 1080 and offset 200: the menu is 880 wide and the
		// content moves 880.
		lp.rightMargin = mBehindOffset;
		mBehind.setLayoutParams(lp);
		if (mOpen) {
			// Re-seats an open menu at the new maximum at once, without animating.
			setOffset(getMaxOffset());
		}
	}

	/**
	 * 菜单未完全打开时盖在菜单上的暗色程度，0~1
	 */
	public void setFadeDegree(float degree) {
		mFadeDegree = degree;
		invalidate();
	}

	public void setTouchModeAbove(int mode) {
		mTouchModeAbove = mode;
	}

	public void setOnOpenListener(OnOpenListener listener) {
		mOpenListener = listener;
	}

	public void setOnCloseListener(OnCloseListener listener) {
		mCloseListener = listener;
	}

	/**
	 * 菜单打开则收起，收起则打开
	 */
	public void toggle() {
		// Chosen by mOpen, which only changes when an animation ends, so a second call during an
		// animation aims at the same target again.
		smoothTo(mOpen ? 0 : getMaxOffset());
	}

	private int getMaxOffset() {
		// Clamped at 0 when the width is smaller than the offset, for example before layout, when
		// getWidth() is 0.
		return Math.max(0, getWidth() - mBehindOffset);
	}

	private void setOffset(int offset) {
		mOffset = offset;
		mAbove.setTranslationX(offset);
		// 菜单收起时不可见，也不接收点击
		mBehind.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	private void smoothTo(final int target) {
		if (mAnimator != null) {
			// A cancelled animation still ends, but its listener skips the commit, so only the
			// latest target sets mOpen.
			mAnimator.cancel();
		}
		mAnimator = ValueAnimator.ofInt(mOffset, target);
		mAnimator.setDuration(250);
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setOffset((Integer) animation.getAnimatedValue());
			}
		});
		mAnimator.addListener(new AnimatorListenerAdapter() {
			// One flag per animation. ValueAnimator calls onAnimationEnd after onAnimationCancel,
			// and this flag stops that end from committing an outdated target.
			private boolean mCanceled;

			@Override
			public void onAnimationCancel(Animator animation) {
				mCanceled = true;
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (!mCanceled) {
					setOffset(target);
					setOpen(target > 0);
				}
			}
		});
		mAnimator.start();
	}

	private void setOpen(boolean open) {
		// Repeated opens or closes do not fire the listeners again.
		if (open == mOpen) {
			return;
		}
		mOpen = open;
		if (open && mOpenListener != null) {
			mOpenListener.onOpen();
		} else if (!open && mCloseListener != null) {
			mCloseListener.onClose();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Keeps the content aligned after a resize such as rotation: an open menu snaps to the new
		// maximum, and a closed one stays at 0.
		setOffset(mOpen ? getMaxOffset() : 0);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mOffset <= 0) {
			return;
		}
		// 菜单上的暗色遮罩，菜单越完全打开越淡
		int max = getMaxOffset();
		// Maps the offset to 0..1 of the full opening, and 1 when there is no room. E.g. fade 0.6,
		// max 880, offset 220: percent 0.25, alpha (int)(0.6 × 0.75 × 255) = 114, painted only
		// over the exposed menu strip from 0 to mOffset.
		float percent = max > 0 ? (float) mOffset / max : 1f;
		int alpha = (int) (mFadeDegree * (1 - percent) * 255);
		if (alpha > 0) {
			canvas.save();
			canvas.clipRect(0, 0, mOffset, getHeight());
			canvas.drawARGB(alpha, 0, 0, 0);
			canvas.restore();
		}
		// 内容层左边的阴影
		if (mShadowDrawable != null && mShadowWidth > 0) {
			// The shadow ends exactly at the content's moved left edge and extends mShadowWidth
			// pixels over the menu.
			mShadowDrawable.setBounds(mOffset - mShadowWidth, 0, mOffset, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			if (mOpen) {
				// 菜单打开时，露出的内容部分由本控件处理(点击或左拖收起)
				mCanDrag = mDownX >= mOffset;
				return mCanDrag;
			}
			// When closed, a drag may start only within 48 dp of the left edge. DOWN is not taken,
			// so taps on the content still reach its views.
			mCanDrag = mTouchModeAbove == TOUCHMODE_MARGIN
					&& mDownX < MARGIN_DP * getResources().getDisplayMetrics().density;
			return false;
		case MotionEvent.ACTION_MOVE:
			return startDragIfNeeded(ev);
		}
		return false;
	}

	private boolean startDragIfNeeded(MotionEvent ev) {
		if (mCanDrag && !mDragging) {
			float dx = Math.abs(ev.getX() - mDownX);
			float dy = Math.abs(ev.getY() - mDownY);
			// A move past the touch slop that is more horizontal than vertical starts the drag; a
			// vertical move past the slop rules the drag out for this gesture. Cancelling a
			// running animation lets the finger take over from wherever the content is.
			if (dx > mTouchSlop && dx > dy) {
				mDragging = true;
				// Tracking restarts here, so the slop distance already travelled does not make the
				// content jump.
				mLastX = ev.getX();
				if (mAnimator != null) {
					mAnimator.cancel();
				}
			} else if (dy > mTouchSlop) {
				mCanDrag = false;
			}
		}
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Claims the gesture only when a drag or tap-to-close may follow; otherwise the DOWN
			// is left for other views.
			return mCanDrag;
		case MotionEvent.ACTION_MOVE:
			if (startDragIfNeeded(ev)) {
				int offset = (int) (mOffset + ev.getX() - mLastX);
				// The content follows the finger's change in x, clamped between closed (0) and
				// fully open.
				setOffset(Math.max(0, Math.min(getMaxOffset(), offset)));
				mLastX = ev.getX();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// Snaps to the nearer end: past half of the maximum opens, otherwise it closes.
				// E.g. max 880: released at 500 opens, at 400 closes.
				smoothTo(mOffset > getMaxOffset() / 2 ? getMaxOffset() : 0);
			} else if (mOpen && mCanDrag && ev.getActionMasked() == MotionEvent.ACTION_UP) {
				// 点击露出的内容收起菜单
				smoothTo(0);
			}
			// Every gesture starts over from DOWN.
			mCanDrag = false;
			return true;
		}
		return false;
	}
}
