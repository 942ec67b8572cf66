/*
 * Builds the nine rows of the personal center menu, inflating a new view on each call. Rows 0, 4,
 * 6 and 8 are blank spacer rows; the others show an icon from mUnLoginImgId and a title from the
 * personal_array string resource. mSkinPref 0 or 1 picks the day or night backgrounds, and
 * setSkinPref changes it for the next bind.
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

/**
 * 个人中心 用户面板的适配器
 * 
 */
public class PersonalAdapter extends BaseAdapter{

	private Context mContext;
	/**
	 * Indexed by row position; its length is the row count, and the entries at spacer positions
	 * are never shown.
	 */
	private Integer[] mUnLoginImgId = {R.drawable.login,
			R.drawable.my_articles_ico, R.drawable.my_favor_ico,
			R.drawable.my_comment_ico, R.drawable.history,
			R.drawable.read_weekly_ico, R.drawable.setting,
			R.drawable.change_password_ico, R.drawable.setting};
	/**
	 * 夜间模式与日间模式
	 */
	private int mSkinPref;
	
	/**
	 * @param context
	 * @param skinPref
	 */
	public PersonalAdapter(Context context,int skinPref){
		// mContext is always null at this point, so the context is always stored.
		if(mContext == null){
			mContext = context;
		}
		this.mSkinPref = skinPref;
	}

	/**
	 * 设置模式
	 * @param skinPref
	 */
	public void setSkinPref(int skinPref){
		this.mSkinPref = skinPref;
	}
	
	@Override
	public int getCount() {
		return mUnLoginImgId.length;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		convertView = LayoutInflater.from(mContext).inflate(R.layout.personal_list_item, null);
		ImageView img = (ImageView) convertView.findViewById(R.id.imageView1);
		ImageView arrow = (ImageView) convertView.findViewById(R.id.imageView2);
		TextView title = (TextView) convertView.findViewById(R.id.textView1);		
		TextView tv_sub = (TextView) convertView.findViewById(R.id.tv_sub);
		TextView tv_line = (TextView)convertView.findViewById(R.id.textView2);
		
		// Skin values other than 0 or 1 leave the divider and row backgrounds from the layout.
		if(mSkinPref == 0){
			tv_line.setBackgroundResource(R.color.horizontal_bar_bg);
		}else if(mSkinPref == 1){
			tv_line.setBackgroundResource(R.color.label_text_color_ng);
		}
		
		switch (position) {
		case 0:
		case 4:
		case 6:
		case 8:
			if(mSkinPref == 0){
				convertView.setBackgroundResource(R.color.setting_item_diver);
			}else if(mSkinPref == 1){
				convertView.setBackgroundResource(android.R.color.black);
			}
			title.setVisibility(View.GONE);
			img.setVisibility(View.GONE);
			arrow.setVisibility(View.GONE);
			// The last spacer also hides its divider line.
			if(position == 8){
				tv_line.setVisibility(View.GONE);
			}
			break;
		// No break here: row 5 shows its "subscribed" subtitle and then falls through to get the
		// icon and background like rows 1, 2, 3 and 7.
		case 5:
			tv_sub.setVisibility(View.VISIBLE);
			tv_sub.setText("已订阅");	
		case 1:
		case 2:
		case 3:
		case 7:
			img.setImageResource(mUnLoginImgId[position]);
			if(mSkinPref == 0){
				convertView.setBackgroundResource(R.drawable.select_personalinfo_item);
			}else if(mSkinPref == 1){
				convertView.setBackgroundResource(R.drawable.select_personalinfo_item_ng);
			}
		}
		// The string array must have at least nine entries; spacer rows set the text but their
		// title is hidden.
		title.setText(mContext.getResources().getStringArray(R.array.personal_array)[position]);
		return convertView;
	}

}
