/*
 * Lists stored search history titles in reverse order, newest first, with a day or night icon and
 * text color chosen by mSkinPref. The list given to the constructor or to setDB is read on every
 * call, so getCount and getView always follow its current size.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.DataItem;

import java.util.ArrayList;

public class SearchHistoryAdapter extends BaseAdapter {

	private Context mContext;
	private ArrayList<DataItem> mDB;
	private int mSkinPref;

	public SearchHistoryAdapter(Context context, ArrayList<DataItem> db , int skinPref) {
		mContext = context;
		mDB = db;
		this.mSkinPref = skinPref;
	}

	@Override
	public int getCount() {
		return mDB.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Only replaces the reference; the caller must call notifyDataSetChanged for the list to
	 * redraw.
	 */
	public void setDB(ArrayList<DataItem> db) {
		mDB = db;
	}
	
	public void setSkinPref(int skinPref){
		this.mSkinPref = skinPref;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder hoder;
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View layout;
		if (convertView == null) {	
			layout = inflater.inflate(R.layout.search_history_list_item, null);
			hoder = new Holder();
			hoder.title = (TextView) layout.findViewById(R.id.search_history_list_title);			
			hoder.imgHistory = (ImageView) layout.findViewById(R.id.img_history_history);
			layout.setTag(hoder);
		} else {
			layout = convertView;
			hoder = (Holder) layout.getTag();
		}
		
		// Skin values other than 0 or 1 keep the icon and color a recycled row already had.
		switch (mSkinPref) {
		case 0:
			hoder.imgHistory.setImageResource(R.drawable.btn_search_history);
			hoder.title.setTextColor(mContext.getResources().getColor(R.color.post_menu_text_color));
			break;
		case 1:
			hoder.imgHistory.setImageResource(R.drawable.btn_search_history_ng);
			hoder.title.setTextColor(mContext.getResources().getColor(R.color.post_menu_text_color_night));
			break;
		}
		// 倒序显示，最新的记录在最前
		int dbSize = mDB.size();
		// With 5 items, position 0 reads index 4 and position 4 reads index 0.
		DataItem dataItem = mDB.get(dbSize - position - 1);
		hoder.title.setText(dataItem.title);
		return layout;
	}

	class Holder {
		TextView title;
		ImageView imgHistory;
	}
}
