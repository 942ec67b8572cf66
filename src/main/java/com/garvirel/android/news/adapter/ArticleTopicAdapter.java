/*
 * Shows topic titles as a plain list with one row per TopicsArticlesInfo, and hides the divider
 * under the last row.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.TopicsArticlesInfo;

import java.util.ArrayList;

/**
 * 文章专题Adapter
 */
public class ArticleTopicAdapter extends BaseAdapter {
	private ArrayList<TopicsArticlesInfo> topicsInfos = new ArrayList<TopicsArticlesInfo>();
	private Context mContext;

	public ArticleTopicAdapter(ArrayList<TopicsArticlesInfo> topicsInfos, Context context) {
		this.topicsInfos = topicsInfos;
		this.mContext = context;
	}

	@Override
	public int getCount() {
		return topicsInfos.size();
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return fixed values; getView reads titles from topicsInfos by
		// position.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = null;
		// Each call inflates a fresh row and ignores convertView, so the divider hidden for the
		// last item never carries over to another row.
		view = LayoutInflater.from(mContext).inflate(R.layout.topics_rec_item,null);
		TextView tv = (TextView) view.findViewById(R.id.topic_title);
		TextView line = (TextView) view.findViewById(R.id.textView2);
		tv.setText(topicsInfos.get(position).title);
		if (position == topicsInfos.size()-1) {
			line.setVisibility(View.GONE);
		}
		return view;
	}
}
