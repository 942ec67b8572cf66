/*
 * Renders the profile info list, one row per entry of the personalInfo_array string resource. Each
 * bind reads the avatar path and profile fields from SharePrefUtil, so rows show the current
 * stored values after notifyDataSetChanged. Row 0 shows the avatar, row 2 the user name, rows 1, 6
 * and 8 are blank spacers, and rows 3, 4, 5, 7, 9 and 10 show a stored value when its flag is set
 * and placeholder text when it is not. The skin value given to the constructor, 0 or 1, picks day
 * or night backgrounds.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.tool.SharePrefUtil;
import com.garvirel.android.news.view.RoundedImageView;

public class PersonalInfoAdapter extends BaseAdapter {

	private String[] titles = null;
	private Context mContext;
	/**
	 * Fixed at construction; there is no setter, so a skin change needs a new adapter.
	 */
	private int skin = 0;

	public PersonalInfoAdapter(Context context, int mSkin) {
		// mContext is always null here, so the passed context is always used.
		if (mContext == null) {
			mContext = context;
		}
		skin = mSkin;
		// Its length sets getCount and must reach index 10 for every case in getView to bind.
		titles = mContext.getResources().getStringArray(R.array.personalInfo_array);
	}

	@Override
	public int getCount() {
		return titles.length;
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
	public void unregisterDataSetObserver(DataSetObserver observer) {
		// Skips null, which the base observable rejects with an exception.
		if (observer != null) {
			super.unregisterDataSetObserver(observer);
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		View layout;

		// Views are recycled, so each bind first restores the ordinary row's views that the
		// avatar and divider rows hide or show.
		if (convertView == null) {
			holder = new ViewHolder();
			layout = LayoutInflater.from(mContext).inflate(R.layout.setting_list_item, null);
			holder.itemTitle = (TextView) layout.findViewById(R.id.tv_title);
			holder.itemSubTitle = (TextView) layout.findViewById(R.id.tv_subtitle);
			holder.imgArrow = (ImageView) layout.findViewById(R.id.img_arrow);
			holder.headPhoto = (RoundedImageView) layout.findViewById(R.id.roundedImageView1);
			holder.line = (TextView) layout.findViewById(R.id.tv_base_line);
			layout.setTag(holder);
		} else {
			layout = convertView;
			holder = (ViewHolder) layout.getTag();
		}
		// Every field is read on each bind, whichever row is being bound.
		String mPhotoAvatar = SharePrefUtil.getInstance(mContext).getAvatar();
		String userName = SharePrefUtil.getInstance(mContext).getUserName();
		String cityName = SharePrefUtil.getInstance(mContext).getCityName();
		boolean isCityName = SharePrefUtil.getInstance(mContext).getIsCityName();
		String email = SharePrefUtil.getInstance(mContext).getEmail();
		boolean isEmail = SharePrefUtil.getInstance(mContext).getIsEmail();
		String website = SharePrefUtil.getInstance(mContext).getWebsite();
		boolean isWebsite = SharePrefUtil.getInstance(mContext).getIsWebsite();
		String nickName = SharePrefUtil.getInstance(mContext).getNickName();
		boolean isNickname = SharePrefUtil.getInstance(mContext).getIsNickname();
		String sign = SharePrefUtil.getInstance(mContext).getSign();
		boolean isSign = SharePrefUtil.getInstance(mContext).getIsSign();
		String honor = SharePrefUtil.getInstance(mContext).getHonor();
		boolean isHonor = SharePrefUtil.getInstance(mContext).getIsHonor();
		// The row background set here is replaced for spacer rows; with any other skin value a
		// recycled row keeps its old backgrounds.
		if (skin == 0) {
			layout.setBackgroundResource(R.drawable.select_personalinfo_item);
			holder.line.setBackgroundResource(R.color.horizontal_bar_bg);
		} else if (skin == 1) {
			holder.line.setBackgroundResource(R.color.label_text_color_ng);
			layout.setBackgroundResource(R.drawable.select_personalinfo_item_ng);
		}
		holder.itemTitle.setVisibility(View.VISIBLE);
		holder.itemSubTitle.setVisibility(View.VISIBLE);
		holder.imgArrow.setVisibility(View.VISIBLE);
		holder.headPhoto.setVisibility(View.GONE);
		switch (position) {
		case 0:
			holder.itemSubTitle.setVisibility(View.GONE);
			holder.headPhoto.setVisibility(View.VISIBLE);
			Log.e("PersonalInfoAdapter", "mPhotoAvatar  " + mPhotoAvatar);
			// A null path falls back to the default photo; a path that cannot be decoded gives a
			// null drawable and leaves the image empty.
			if (mPhotoAvatar == null) {
				holder.headPhoto.setImageResource(R.drawable.photo_nomal);
			} else {
				holder.headPhoto.setImageDrawable(Drawable.createFromPath(mPhotoAvatar));
			}
			break;
		case 2:
			// The user name is shown with no flag check and no arrow.
			holder.itemSubTitle.setText(userName);
			holder.imgArrow.setVisibility(View.GONE);
			break;
		case 3:
			// In this and the following cases the boolean flag, not whether the string is empty,
			// decides between the stored value and the placeholder.
			if (isNickname) {
				holder.itemSubTitle.setText(nickName);
			} else {
				holder.itemSubTitle.setText("未设置");
			}
			break;
		case 4:
			if (isEmail) {
				holder.itemSubTitle.setText(email);
			} else {
				holder.itemSubTitle.setText("未绑定");
			}
			break;
		case 5:
			if (isWebsite) {
				holder.itemSubTitle.setText(website);
			} else {
				holder.itemSubTitle.setText("未绑定");
			}
			break;
		case 7:
			if (isCityName) {
				holder.itemSubTitle.setText(cityName);
			} else {
				holder.itemSubTitle.setText("未选择");
			}
			break;
		case 9:
			if (isHonor) {
				holder.itemSubTitle.setText(honor);
			} else {
				holder.itemSubTitle.setText("未定义");
			}
			break;
		case 10:
			if (isSign) {
				holder.itemSubTitle.setText(sign);
			} else {
				holder.itemSubTitle.setText("未设置");
			}
			break;
		// Spacer rows hide the text and arrow and use the spacer background.
		case 1:
		case 6:
		case 8:
			holder.itemTitle.setVisibility(View.GONE);
			holder.itemSubTitle.setVisibility(View.GONE);
			holder.imgArrow.setVisibility(View.GONE);
			if (skin == 0) {
				layout.setBackgroundResource(R.color.setting_item_diver);
			} else if (skin == 1) {
				layout.setBackgroundResource(android.R.color.black);
			}
			break;
		}
		// Set for every row, including spacers where the title is hidden.
		holder.itemTitle.setText(titles[position]);
		return layout;
	}

	/**
	 * Caches the row's views through the layout tag so a recycled row skips findViewById.
	 */
	static class ViewHolder {
		TextView itemTitle;
		TextView itemSubTitle;
		ImageView imgArrow;
		RoundedImageView headPhoto;
		TextView line;
	}
}
