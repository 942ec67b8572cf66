/*
 * Backs the channel-switch list with two parallel lists of names and ids, which it reorders in
 * place, so callers read the new order through the same list objects they passed in. DragListView
 * calls isMovable to decide whether a drag may start on a row or pass over it. It calls
 * setHidePosition to blank the dragged row and exchange as the finger crosses rows, and each of
 * these triggers notifyDataSetChanged so getView redraws. Outside sort mode the row at currentPage
 * is coloured as the current channel.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvirel.android.news.R;

import java.util.ArrayList;

/**
 * 切换频道列表的适配器。
 * 非排序状态下标出当前频道；排序状态下可移动的频道显示拖动把手，由DragListView拖动，
 * 拖动直接调整传入的频道名称和id列表的顺序。固定频道(id不大于0，如最新、推荐、推送)不能移动。
 */
public class SwitchChanelAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<String> mNameList;
	private ArrayList<String> mIdList;
	private boolean mIsSort;
	private int mCurrentPage;
	private int mSkinPref;
	/** 正在拖动的行，拖动时该行隐藏 */
	private int mHidePosition = -1;

	public SwitchChanelAdapter(Context context, ArrayList<String> nameList, ArrayList<String> idList,
			boolean isSort, int currentPage, int skinPref) {
		mContext = context;
		mNameList = nameList;
		mIdList = idList;
		mIsSort = isSort;
		mCurrentPage = currentPage;
		mSkinPref = skinPref;
	}

	/** 排序后的频道名称 */
	public ArrayList<String> getNewNameList() {
		return mNameList;
	}

	/** 排序后的频道id */
	public ArrayList<String> getNewIdList() {
		return mIdList;
	}

	/**
	 * 该行频道是否可以拖动排序
	 */
	public boolean isMovable(int position) {
		// Ids are parsed as integers on every call, so a non-numeric id throws
		// NumberFormatException; an id of 0 or below stays pinned even in sort mode.
		return mIsSort && Integer.parseInt(mIdList.get(position)) > 0;
	}

	/**
	 * 把from行的频道移到to行
	 */
	public void exchange(int from, int to) {
		// Remove-then-insert shifts the rows in between: moving 1 to 3 in [A,B,C,D] gives
		// [A,C,D,B]. Both lists move the same way, so names and ids stay paired, and the hidden
		// row follows the dragged item to its new index.
		mNameList.add(to, mNameList.remove(from));
		mIdList.add(to, mIdList.remove(from));
		mHidePosition = to;
		notifyDataSetChanged();
	}

	public void setHidePosition(int position) {
		mHidePosition = position;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mNameList.size();
	}

	@Override
	public Object getItem(int position) {
		return mNameList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.switch_channel_item, parent, false);
		}
		TextView name = (TextView) convertView.findViewById(R.id.switch_channel_name);
		TextView drag = (TextView) convertView.findViewById(R.id.switch_channel_drag);
		name.setText(mNameList.get(position));

		// A skin preference of 1 picks the alternate palette; any other value uses the default
		// colours.
		int normalColor = mSkinPref == 1 ? R.color.home_list_title_color_ng : R.color.home_list_title_color;
		int currentColor = mSkinPref == 1 ? R.color.login_btn_input_bg_new : R.color.title_bar_bg_color;
		boolean isCurrent = !mIsSort && position == mCurrentPage;
		name.setTextColor(mContext.getResources().getColor(isCurrent ? currentColor : normalColor));
		drag.setTextColor(mContext.getResources().getColor(normalColor));

		drag.setVisibility(isMovable(position) ? View.VISIBLE : View.INVISIBLE);
		// Views are recycled, so visibility is set both ways on every call; otherwise a reused
		// view could stay hidden.
		convertView.setVisibility(position == mHidePosition ? View.INVISIBLE : View.VISIBLE);
		return convertView;
	}
}
