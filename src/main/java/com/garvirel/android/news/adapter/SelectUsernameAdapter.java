/*
 * Feeds a single-choice list of usernames, each shown through Utils.hideUsername beside a radio
 * button. The checked row is the one whose index equals selecPosition parsed as an integer. Row
 * colours follow the skin type, which is read fresh from SkinSettingManager on every bind.
 */
package com.garvirel.android.news.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.tool.SkinSettingManager;
import com.garvirel.android.news.tool.Utils;

import java.util.ArrayList;

/**
 * 此类描述的是个人信息选择用户名列表适配器
 */
public class SelectUsernameAdapter extends BaseAdapter {
	private ArrayList<String> dataitems;
	private Activity mActivity;
	private int mSkinPref;
	/**
	 * Index of the checked row, stored as text. Null or empty means no row is checked.
	 */
	private String selecPosition;

	public SelectUsernameAdapter(Activity act, ArrayList<String> dataitems,String selecPosition) {
		this.mActivity = act;
		this.dataitems = dataitems;
		this.selecPosition = selecPosition;
	}

	@Override
	public int getCount() {
		// A null list gives an empty list instead of an exception.
		return dataitems == null ? 0 : dataitems.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.select_username_list_item, null);
			vh = new ViewHolder();
			vh.title = (TextView) convertView.findViewById(R.id.select_username_list_title);
			vh.button = (RadioButton) convertView.findViewById(R.id.select_username_radioButton1);
			vh.mLine = (TextView) convertView.findViewById(R.id.textView);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// The skin type is read again on every bind, so mSkinPref holds the current setting rather
		// than a constructor value.
		SkinSettingManager mSkinManager = new SkinSettingManager(mActivity);
		mSkinPref = mSkinManager.getSkinType();

		String username = dataitems.get(position);
		String hideStr = Utils.hideUsername(username);
		vh.title.setText(hideStr);
		
		if(!TextUtils.isEmpty(selecPosition)){
			// Throws NumberFormatException if selecPosition is not an integer; checkedRow is unboxed for
			// the comparison with position.
			Integer checkedRow = Integer.valueOf(selecPosition);
			// Every branch sets the checked state explicitly, because a recycled row may still be
			// checked from its earlier position. Example: selecPosition "2" checks row 2 and
			// clears rows 0, 1 and 3.
			if(checkedRow==position){
				vh.button.setChecked(true);; 
			}else{
				vh.button.setChecked(false); 
			}
		}else{
			vh.button.setChecked(false); 
		}
		

		// Only 0 and 1 are handled. Any other value keeps the recycled row's colours.
		switch (mSkinPref) {
		case 0:
			vh.title.setTextColor(mActivity.getResources().getColor(R.color.post_menu_text_color));
			vh.mLine.setBackgroundResource(R.color.line_bg);
			break;
		case 1:
			vh.title.setTextColor(mActivity.getResources().getColor(R.color.post_menu_text_color_night));
			vh.mLine.setBackgroundResource(R.color.line_bg_night);
			break;
		}
		return convertView;
	}

	class ViewHolder {
		TextView title;
		RadioButton button;
		TextView mLine;
	}
}
