/*
 * Intercepts a touch-down on a movable row's handle to start a drag, then handles every move
 * itself until the finger lifts. The row is captured as a bitmap and drawn over the list at the
 * finger's height. Meanwhile the adapter hides the real row and reorders its lists whenever the
 * finger crosses another movable row. Dragging needs setAdapter called with a SwitchChanelAdapter;
 * the inherited setAdapter(ListAdapter) leaves mAdapter null, and no drag starts.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.adapter.SwitchChanelAdapter;

/**
 * 可拖动排序的频道列表：排序状态下按住一行的拖动把手上下拖动，经过的位置即时调整顺序。
 * 非排序状态下与普通ListView相同。
 */
public class DragListView extends ListView {

	private boolean mIsSort;
	private SwitchChanelAdapter mAdapter;
	/** 正在拖动的行，没有拖动时为INVALID_POSITION */
	private int mDragPosition = INVALID_POSITION;
	/** 拖动行的截图，跟随手指绘制 */
	private Bitmap mDragBitmap;
	private int mDragTop;
	/** 按下点距拖动行顶部的距离 */
	private int mDragOffset;
	private final Paint mPaint = new Paint();

	public DragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// An alpha of 200 out of 255 makes the dragged image slightly see-through.
		mPaint.setAlpha(200);
	}

	/**
	 * 是否处于排序状态
	 */
	public void setIsSort(boolean isSort) {
		mIsSort = isSort;
	}

	public void setAdapter(SwitchChanelAdapter adapter) {
		mAdapter = adapter;
		super.setAdapter(adapter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (mIsSort && mAdapter != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN
				&& startDrag((int) ev.getX(), (int) ev.getY())) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 按在可移动行的拖动把手上时开始拖动
	 */
	private boolean startDrag(int x, int y) {
		int position = pointToPosition(x, y);
		if (position == INVALID_POSITION || !mAdapter.isMovable(position)) {
			return false;
		}
		View row = getChildAt(position - getFirstVisiblePosition());
		View handle = row.findViewById(R.id.switch_channel_drag);
		// Only touches at or to the right of the handle's left edge start a drag; the handle's
		// left is relative to the row, so the row's left is added.
		if (x < row.getLeft() + handle.getLeft()) {
			return false;
		}
		mDragBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
		row.draw(new Canvas(mDragBitmap));
		mDragTop = row.getTop();
		// Keeping the grab offset stops the image from jumping: grabbing 30 px below a row's top
		// and moving the finger to y=200 draws the image at 170.
		mDragOffset = y - row.getTop();
		mDragPosition = position;
		mAdapter.setHidePosition(position);
		return true;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mDragPosition == INVALID_POSITION) {
			return super.onTouchEvent(ev);
		}
		int y = (int) ev.getY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_MOVE:
			mDragTop = y - mDragOffset;
			int position = pointToPosition(getWidth() / 2, y);
			// Fixed channels are never crossed, so they keep their places; the hit test uses the
			// list's centre, so the finger's horizontal position does not matter.
			if (position != INVALID_POSITION && position != mDragPosition && mAdapter.isMovable(position)) {
				mAdapter.exchange(mDragPosition, position);
				mDragPosition = position;
			}
			// 拖到列表上下边缘时滚动列表
			if (y < getHeight() / 6) {
				smoothScrollBy(-20, 0);
			} else if (y > getHeight() * 5 / 6) {
				smoothScrollBy(20, 0);
			}
			invalidate();
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mDragPosition = INVALID_POSITION;
			mDragBitmap = null;
			mAdapter.setHidePosition(INVALID_POSITION);
			invalidate();
			break;
		}
		// Consuming every event during a drag keeps ListView from scrolling or clicking underneath
		// it.
		return true;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mDragBitmap != null) {
			canvas.drawBitmap(mDragBitmap, 0, mDragTop, mPaint);
		}
	}
}
