/*
 * Shows a list of article ids as rows, with article info and counts read from NewsCacheSharePref
 * on each bind and a thumbnail loaded through ImageLoader. The value of mSkinPref picks one of two
 * colour and icon sets. For the selection mode, a static map from row position to checkbox state
 * is rebuilt by the constructor through initData, and getView fills in any missing positions as
 * unchecked. setFlagBusy, setSkinPref and setDele change how later binds behave.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.bean.NewsStatus;
import com.garvirel.android.news.cache.NewsCacheSharePref;
import com.garvirel.android.news.service.CallBackInterface;
import com.garvirel.android.news.tool.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;

public class MyArticleAdapter extends BaseAdapter {

	/**
	 * Row position indexes this list, and the same position is the key in the selection map, so
	 * the two stay aligned only while the list order is unchanged.
	 */
	private ArrayList<String> mArticleIds;
	private Context mContext;
	private CallBackInterface mc;
	private ImageLoader mImageLoader;
	/**
	 * 是否显示删除
	 */
	private boolean isDele;
	/**
	 * getView runs the checkbox logic only when this equals 130; for any other value the checkbox
	 * visibility is left as the inflated or recycled row had it.
	 */
	private int mTag;
	/**
	 * Chooses the fourth argument passed to DisplayImage in getView: true while busy, false
	 * otherwise.
	 */
	private boolean mBusy = false;
	private int mSkinPref;
	/**
	 * Overwritten each time a new row is inflated, so it refers to the button of the most recently
	 * inflated row only.
	 */
	private Button mBtnDele;
	/**
	 * 用来存储checkBox的选中状态,boolean类型
	 */
	private static HashMap<Integer, Boolean> isSelected;

	/**
	 * Replaces the static selection map with a new one, so building a second adapter discards the
	 * selection of the first; initData then seeds one unchecked entry per id.
	 */
	public MyArticleAdapter(int tag, ArrayList<String> articleIds,
			Context context, CallBackInterface mc, int skinPref, boolean isDele) {
		mArticleIds = articleIds;
		if (mContext == null) {
			mContext = context;
		}
		this.isDele = isDele;
		this.mc = mc;
		mTag = tag;
		mSkinPref = skinPref;
		mImageLoader = new ImageLoader(context);
		isSelected = new HashMap<Integer, Boolean>();
		// 初始化数据
		initData();
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	// 初始化isSelected的数据
	public void initData() {
		// Clearing first removes keys past the new count; with 5 ids the map ends as keys 0 to 4,
		// all false.
		if (getIsSelected() != null && getIsSelected().size() > 0) {
			getIsSelected().clear();
		}
		for (int i = 0; i < mArticleIds.size(); i++) {
			getIsSelected().put(i, false);
		}
	}

	public void setSkinPref(int mSkinPref) {
		this.mSkinPref = mSkinPref;
	}

	/**
	 * The selection map is not rebuilt here; call initData afterwards if the count changed, or
	 * getView pads entries lazily.
	 */
	public void setArticleData(ArrayList<String> mArticleIds) {
		this.mArticleIds = mArticleIds;
	}

	@Override
	public int getCount() {
		// Each position is looked up again in the cache in getView.
		return mArticleIds.size();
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
		View convertV = null;
		ViewHolder holder = null;
		// A new row is inflated and its views are found once into a ViewHolder kept as the tag;
		// recycled rows reuse that holder, so any field not set below keeps the previous article's
		// value.
		if (convertView == null) {
			convertV = LayoutInflater.from(mContext).inflate(
					R.layout.myarticle_list_item, null);
			holder = new ViewHolder();
			holder.zan = (TextView) convertV.findViewById(R.id.tv_zan);
			holder.comments = (TextView) convertV.findViewById(R.id.tv_comment);
			holder.line = (TextView) convertV.findViewById(R.id.textView2);
			holder.imge_vote = (ImageView) convertV
					.findViewById(R.id.imageView2);
			mBtnDele = (Button) convertV.findViewById(R.id.btn_dele);
			holder.image = (ImageView) convertV
					.findViewById(R.id.home_list_image);
			holder.select = (CheckBox) convertV
					.findViewById(R.id.favor_select_chk);
			holder.title = (TextView) convertV.findViewById(R.id.home_list_title);
			holder.imgComment = (ImageView) convertV
					.findViewById(R.id.img_comment);
			holder.imgZan = (ImageView) convertV.findViewById(R.id.img_zan);
			convertV.setTag(holder);
		} else {
			convertV = convertView;
			holder = (ViewHolder) convertV.getTag();
		}
		NewsInfo info = NewsCacheSharePref.getInstance(mContext)
				.getArticleInfo(mArticleIds.get(position));
		NewsStatus status = NewsCacheSharePref.getInstance(mContext)
				.getArticleStatus(mArticleIds.get(position));
		// With no cached info, the callback is asked for content with null and the row is returned
		// unbound.
		if (info == null) {
			mc.getArticleContent(null);
		} else {
			if (mTag == 130) {
				if (isDele) {
					holder.select.setVisibility(View.VISIBLE);
					// A position without an entry is added as unchecked.
					if (getIsSelected().get(position) != null) {
						holder.select.setChecked(getIsSelected().get(position));
					} else {
						getIsSelected().put(position, false);
						holder.select.setChecked(false);
					}
				} else {
					holder.select.setVisibility(View.GONE);
				}
			}
			// Values other than 0 and 1 leave the colours and icons as the recycled row had them.
			if(mSkinPref == 0){
				holder.line.setBackgroundResource(R.color.divider_bg_color);
				holder.comments.setTextColor(mContext.getResources().getColor(R.color.home_comment_text));
				holder.zan.setTextColor(mContext.getResources().getColor(R.color.home_comment_text));
				holder.title.setTextColor(mContext.getResources().getColor(R.color.home_list_title_color));
				holder.imgComment.setImageResource(R.drawable.laycommon_ico);
				holder.imgZan.setImageResource(R.drawable.layzan_ico);
			}else if(mSkinPref == 1){
				holder.line.setBackgroundResource(R.color.divider_bg_color_ng);
				holder.comments.setTextColor(mContext.getResources().getColor(R.color.home_comment_text_ng));
				holder.title.setTextColor(mContext.getResources().getColor(R.color.home_list_title_color_ng));
				holder.zan.setTextColor(mContext.getResources().getColor(R.color.home_comment_text_ng));
				holder.imgComment.setImageResource(R.drawable.laycommon_ico_ng);
				holder.imgZan.setImageResource(R.drawable.layzan_ico_ng);
			}
			String imagethumbUrl = info.getImagethumbUrl();
			// Falls back to the original image URL when there is no thumbnail URL.
			if (imagethumbUrl == null) {
				imagethumbUrl = info.getImageOriginalUrl();
			}
			holder.title.setText(info.title);
			// A missing status leaves the counts from the recycled row in place.
			if (status != null) {
				holder.zan.setText(status.votes + "");
				holder.comments.setText(status.comments + "");
			}
			// The placeholder is set first so a recycled row does not show the previous article's
			// picture while loading.
			holder.image.setImageResource(R.drawable.no_pic);
			if (!mBusy) {
				mImageLoader.DisplayImage(imagethumbUrl, holder.image, null,
						false, true, false);
			} else {
				mImageLoader.DisplayImage(imagethumbUrl, holder.image, null,
						true, true, false);
			}
		}
		return convertV;
	}

	public void setDele(boolean dele) {
		isDele = dele;
	}

	public boolean getDeleIsShow() {
		return isDele;
	}

	/**
	 * The map is static, so every instance and caller reads and replaces the same one.
	 */
	public static HashMap<Integer, Boolean> getIsSelected() {
		return isSelected;
	}

	public static void setIsSelected(HashMap<Integer, Boolean> isSelected) {
		MyArticleAdapter.isSelected = isSelected;
	}

	/**
	 * Holds the views found once per inflated row.
	 */
	static class ViewHolder {
		ImageView image;
		TextView title;
		ImageView imge_vote;
		TextView zan;
		TextView comments;
		Button button;
		CheckBox select;
		ImageView imgZan;
		ImageView imgComment;
		TextView line;
	}
}
