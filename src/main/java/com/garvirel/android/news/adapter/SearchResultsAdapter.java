/*
 * Binds a list of NewsInfo search results to list rows, reusing inflated rows through a ViewHolder
 * kept in the view tag. Each row shows the title with the first case-insensitive occurrence of the
 * search term coloured, the vote and comment counts, a formatted publish time and an image loaded
 * through ImageLoader. The caller supplies the term with setArticleTitle before any row is drawn.
 * The setters only store their values and do not refresh the list.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.NewsInfo;
import com.garvirel.android.news.tool.ImageLoader;
import com.garvirel.android.news.tool.TimeTransferUtil;

import java.util.ArrayList;

public class SearchResultsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<NewsInfo> info;
	private ImageLoader mImageLoader;
	/**
	 * When true, getView passes true instead of false as the fourth DisplayImage argument. Only
	 * setFlagBusy changes it.
	 */
	private boolean mBusy = false;
	/**
	 * Search term to highlight. It must be non-null before getView runs, because changeKeyColor
	 * reads its length.
	 */
	private String mTitle;
	private int mSkinPref;

	public SearchResultsAdapter(ArrayList<NewsInfo> info, Context context,int pref) {
		this.info = info;
		this.mSkinPref = pref;
		if (mContext == null)
			mContext = context;
		mImageLoader = new ImageLoader(context);
	}

	public void setFlagBusy(boolean busy) {
		this.mBusy = busy;
	}

	public void setArticleInfoData(ArrayList<NewsInfo> info) {
		this.info = info;
	}
	/**
	 * 修改皮肤设置
	 * @param pref 皮肤类型
	 */
	public void setSkinPref(int pref){
		this.mSkinPref = pref;
	}


	public void setArticleTitle(String title) {
		this.mTitle = title;
	}

	@Override
	public int getCount() {
		// info must be non-null. The constructor and setArticleInfoData store whatever list is
		// passed in.
		return info.size();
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder vh;
		// A recycled row already carries its ViewHolder in the tag, so findViewById runs only when
		// a new row is inflated.
		if (view == null) {
			view = LayoutInflater.from(mContext).inflate(R.layout.search_results_list_item, null);
			vh = new ViewHolder();
			vh.zan = (TextView) view.findViewById(R.id.search_results_zan);
			vh.comments = (TextView) view.findViewById(R.id.search_results_comment);
			vh.image = (ImageView) view.findViewById(R.id.search_results_list_image);
			vh.title = (TextView) view.findViewById(R.id.search_results_list_title);
			vh.time = (TextView) view.findViewById(R.id.search_results_time);
			vh.line = (TextView) view.findViewById(R.id.textView1);
			vh.imgComment = (ImageView) view.findViewById(R.id.imageView1);
			vh.imgZan = (ImageView) view.findViewById(R.id.imageView2);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		NewsInfo newsInfo = info.get(position);
		// 优先使用缩略图，没有时使用原图
		String imageUrl = newsInfo.getImagethumbUrl();
		// Falls back to the original image when there is no thumbnail URL. Both URLs may still be
		// null.
		if(imageUrl==null){
			imageUrl = newsInfo.getImageOriginalUrl();
		}
		// Colours are set again on every bind because the row may have been recycled under the
		// other skin. A value other than 0 or 1 leaves the recycled row's previous colours.
		switch (mSkinPref) {
		case 0:
			vh.line.setBackgroundResource(R.color.divider_bg_color);
			vh.comments.setTextColor(mContext.getResources().getColor(R.color.home_comment_text));
			vh.zan.setTextColor(mContext.getResources().getColor(R.color.home_comment_text));
			vh.time.setTextColor(mContext.getResources().getColor(R.color.home_comment_text));
			vh.title.setTextColor(mContext.getResources().getColor(R.color.home_list_title_color));
			vh.imgComment.setImageResource(R.drawable.laycommon_ico);
			vh.imgZan.setImageResource(R.drawable.layzan_ico);
			break;
		case 1:
			vh.line.setBackgroundResource(R.color.divider_bg_color_ng);
			vh.comments.setTextColor(mContext.getResources().getColor(R.color.home_comment_text_ng));
			vh.zan.setTextColor(mContext.getResources().getColor(R.color.home_comment_text_ng));
			vh.title.setTextColor(mContext.getResources().getColor(R.color.home_list_title_color_ng));
			vh.time.setTextColor(mContext.getResources().getColor(R.color.home_comment_text_ng));
			vh.imgComment.setImageResource(R.drawable.laycommon_ico_ng);
			vh.imgZan.setImageResource(R.drawable.layzan_ico_ng);
			break;
		}
		changeKeyColor(newsInfo.title, vh.title);
		vh.zan.setText(newsInfo.votes + "");
		vh.comments.setText(newsInfo.comments);

		String nowTime = TimeTransferUtil.getInstance().getTime(newsInfo.publishtime);
		vh.time.setText(nowTime);
		// The placeholder is set before loading, so a recycled row does not keep showing the
		// previous item's picture while the new one loads.
		vh.image.setImageResource(R.drawable.no_pic);
		if (!mBusy) {
			mImageLoader.DisplayImage(imageUrl, vh.image, null, false, true, false);
		} else {
			mImageLoader.DisplayImage(imageUrl, vh.image, null, true, true, false);
		}
		return view;
	}

	static class ViewHolder {
		TextView title;
		TextView zan;
		TextView comments;
		TextView time;
		ImageView image;
		TextView line;
		ImageView imgComment, imgZan;
		Button button;
	}

	/**
	 * 将标题中第一个与搜索关键字匹配（忽略大小写）的部分高亮显示
	 */
	private void changeKeyColor(String title, TextView tv_title) {
		ForegroundColorSpan redColors = new ForegroundColorSpan(Color.parseColor(mContext.getResources().getString(R.color.search_key_color)));

		// Checks each start index i, comparing title[i, i+len) with mTitle while ignoring case.
		// The first match wins, and the scan stops once the window would run past the end.
		// Example: title "Android News" and term "news" match at i=8, so characters 8 to 12 are
		// coloured.
		int start = 0;
		boolean isHasMatched = false;
		for (int i = 0; i < title.length(); i++) {
			if (i + mTitle.length() <= title.length()) {
				Log.e("changeKeyColor", "title.substring(i, mTitle.length())  " + title.substring(i, mTitle.length() + i));
				Log.e("changeKeyColor", "mTitle  " + mTitle);
				Log.e("changeKeyColor", "title  " + title);
				if (mTitle.equalsIgnoreCase(title.substring(i, mTitle.length() + i))) {
					isHasMatched = true;
					start = i;
					Log.e("changeKeyColor", "start  " + start);
					break;
				}
			} else {
				break;
			}
		}
		// With no match, or an empty title, plain text is set. An empty term matches at index 0
		// with a zero-length span, so nothing visible is coloured.
		if (isHasMatched) {
			SpannableStringBuilder style = new SpannableStringBuilder(title);
			style.setSpan(redColors, start, mTitle.length() + start, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_title.setText(style);
		} else {
			tv_title.setText(title);
		}
	}
}
