/*
 * Builds the eight side-menu rows, one per entry of mUnLoginImgId, inflating a fresh layout on
 * every call instead of reusing convertView. The position picks the styling: rows 0 and 1 are
 * headers, 2, 3, 4 and 6 are icon and text entries, 5 and 7 are divider rows, and mSkinPref
 * chooses day (0) or night (1) colours and icons.
 */
package com.garvirel.android.news.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.news.R;

/**
 * 侧边栏列表适配器
 *
 */
public class MenuAdapter extends BaseAdapter {

	/**
	 * Indexed by position; only entries 2, 3, 4 and 6 are displayed, as the other rows hide the
	 * image.
	 */
	private Integer[] mUnLoginImgId = new Integer[]{R.drawable.sidbar_tag_ico,
													R.drawable.sidbar_tag_ico,
													R.drawable.sidbar_tag_ico,
													R.drawable.sidbar_com_ico,
													R.drawable.sidbar_book_ico,
													R.drawable.sidbar_book_ico,
													R.drawable.sidbar_set_ico,
													R.drawable.sidbar_set_ico};
	
	/**
	 * Night-skin icons at the same indices.
	 */
	private Integer[] mUnLoginImgNgId = new Integer[]{R.drawable.sidbar_tag_ico_ng,
			R.drawable.sidbar_tag_ico_ng,
			R.drawable.sidbar_tag_ico_ng,
			R.drawable.sidbar_com_ico_ng,
			R.drawable.sidbar_book_ico_ng,
			R.drawable.sidbar_book_ico_ng,
			R.drawable.sidbar_set_ico_ng,
			R.drawable.sidbar_set_ico_ng};
	private int mSkinPref;
	private FragmentActivity activity;
	
	public MenuAdapter(FragmentActivity activity,int skin){
		this.mSkinPref=skin;
		this.activity = activity;
	}
	
	@Override
	public int getCount() {
		// The day icon array sets the row count: 8.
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
		// No recycling: every call inflates a new row, so no state carries over between positions.
		View layout = activity.getLayoutInflater().inflate(R.layout.menu_list_item, null);
		ImageView image = (ImageView) layout.findViewById(R.id.iv_menu_img);
		TextView text = (TextView) layout.findViewById(R.id.tv_menu_title);
		TextView line = (TextView) layout.findViewById(R.id.textView1);
		TextView progress = (TextView) layout.findViewById(R.id.progress); 
		
		switch (position) {
		case 0://未登陆状态头部图片
			line.setVisibility(View.GONE);
			// falls through: the header rows share the same hidden-content styling
		case 1://登陆状态头部图片
			// Header rows hide icon and text, leaving only a background and, for row 1, the
			// divider line.
			image.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			if (mSkinPref==0) {
				layout.setBackgroundResource(R.color.menu_item_diver);
				line.setBackgroundResource(R.color.menu_divider_color);
			} else if (mSkinPref==1) {
				layout.setBackgroundResource(R.color.menu_bg_ng);
				line.setBackgroundResource(R.color.menu_divider_color_ng);
			}
			break;
		case 2://未登录显示当前状态和非登陆状态的列表项（包括富文本提示）
		case 3:
		case 4:
		case 6:
			// The title comes from login_array at the same index, so that array needs at least
			// seven entries.
			text.setText(activity.getResources().getStringArray(R.array.login_array)[position]);
			if (mSkinPref==0) {//白天
				text.setTextColor(activity.getResources().getColor(R.color.menu_bg_ng));
				image.setImageResource(mUnLoginImgId[position]);
				line.setBackgroundResource(R.color.menu_divider_color);
			} else if (mSkinPref==1){//夜间
				text.setTextColor(activity.getResources().getColor(R.color.text_menu_color_ng));
				line.setBackgroundResource(R.color.menu_divider_color_ng);
				image.setImageResource(mUnLoginImgNgId[position]);
			}
			// The progress view is shown on every text row.
			progress.setVisibility(View.VISIBLE);
			break;
			
		case 5://分割线
		case 7:
			// Divider rows match the headers by day; at night they use menu_item_divider_ng
			// instead of menu_bg_ng.
			image.setVisibility(View.GONE);
			text.setVisibility(View.GONE);
			if (mSkinPref==0) {
				layout.setBackgroundResource(R.color.menu_item_diver);
				line.setBackgroundResource(R.color.menu_divider_color);
			} else if (mSkinPref==1) {
				layout.setBackgroundResource(R.color.menu_item_divider_ng);
				line.setBackgroundResource(R.color.menu_divider_color_ng);
			}
			break;
		case 8:
			progress.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

		return layout;
	}

	public void setSkinPref(int skinPref) {
		this.mSkinPref = skinPref; 
	}

}
