/*
 * Supplies the twelve rows shown above a city list: positions 0 and 2 are disabled section
 * headings, position 1 shows the located city, and positions 3 to 11 show nine fixed city names.
 * getView reuses rows through a ViewHolder tag, resets the shared styling, then styles each row by
 * position; the location row hands its TextView to GetLocalCityTask, which writes the result when
 * it finishes.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvirel.android.news.R;

/**
 * 城市上面列表的适配器
 *
 */
public class CityHeadListAdapter extends BaseAdapter {

	/**
	 * Indexed by position, so only entries 0 and 2 are shown; row 1 gets its text from the
	 * location lookup.
	 */
	private String[] title = { "定位当前所在的城市", "", "热门城市" };
	private Context mContext;
	private int mSkin;
	private String[] name = new String[] {
			"北京", "上海", "广州", "深圳", "成都","武汉","重庆","厦门","福州"
	};
	
	public final class ViewHolder {  
        public TextView mTitle; 
    }  
	
	public CityHeadListAdapter(Context context, int skin) {
		mContext = context;
		mSkin = skin;
	}
	
	@Override
	public int getCount() {
		// Three leading rows plus one per city: 9 + 3 = 12.
		return name.length+3;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Heading rows can't be clicked or selected.
		if (position == 0 || position == 2) {
			return false;
		}
		return true;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;  
        if (convertView == null) {  
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.city_head_list_item, null);
            holder.mTitle = (TextView) convertView.findViewById(R.id.city_head_list_item_tv);
            convertView.setTag(holder);
        }else {  
            holder = (ViewHolder)convertView.getTag();  
        }
		// A recycled header view is set back to the item layout's text size, padding and
		// background before the row is styled.
		float density = mContext.getResources().getDisplayMetrics().density;
		holder.mTitle.setTextSize(16);
		// Converts dips to pixels, rounded: at density 2, 15 gives 30 and 12 gives 24.
		convertView.setPadding((int) (15 * density + 0.5f), (int) (12 * density + 0.5f),
				(int) (15 * density + 0.5f), (int) (12 * density + 0.5f));
		convertView.setBackgroundResource(0);
		switch (position) {
		case 0:
		case 2:
			holder.mTitle.setText(title[position]);
			holder.mTitle.setTextSize(12);
			// Raw pixels, not scaled by density; skin values other than 0 and 1 keep the
			// background cleared above.
			convertView.setPadding(6, 8, 0, 8);
			if(mSkin==0){
				convertView.setBackgroundResource(R.color.city_select_head_item_bg);
			}else if(mSkin==1){
				convertView.setBackgroundResource(android.R.color.black);
			}
			break;
		case 1:
			holder.mTitle.setTextSize(16);
			holder.mTitle.setText("正在定位...");
			// Each bind of row 1 starts a new lookup that writes into this row's TextView.
			GetLocalCityTask task = new GetLocalCityTask(mContext, holder.mTitle);
			task.execute();
			break;
		}
		// Skips the three leading rows: position 3 shows name[0], position 11 shows name[8].
		if(position>=3){
			holder.mTitle.setText(name[position-3]);
		}
		return convertView;
	}

}
