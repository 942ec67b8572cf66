/*
 * Binds a numbered list of labels with their counts from a list of LabelCloudInfo, reusing row
 * views through a ViewHolder tag and colouring the reference text and divider by skin 0 or 1.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.LabelCloudInfo;

import java.util.ArrayList;

/**
 * 适配器
 *
 */
public class LabelCloudAdapter extends BaseAdapter{
	private Context mContext;
	private ArrayList<LabelCloudInfo> cloudInfos;
	private int mSkinPref;
	
	public LabelCloudAdapter(ArrayList<LabelCloudInfo> cloudInfos, Context context,
							 int skinPref){
		this.cloudInfos = cloudInfos;
		
		// mContext is always null at this point, so the given context is always stored.
		if(mContext==null){
			mContext=context;
		}
		mSkinPref = skinPref;
	}
	
	/*
	 * 接收刷新后或加载更多的数据
	 */
	public void setArticleData(ArrayList<LabelCloudInfo> cloudInfos){
		// Does not notify the adapter; the caller must do that after swapping.
		this.cloudInfos=cloudInfos;
	}

	public int getCount() {
		// getItem and getItemId return null and 0 for every row.
		return cloudInfos.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	/*
	 * 减少内存消耗
	 */
	static class ViewHolder {
        TextView reference;
        TextView tag;
        TextView times;
        TextView line;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view =null;
		ViewHolder holder = null;
		if(convertView ==null){
			view = LayoutInflater.from(mContext).inflate(R.layout.label_list_item, null);
			holder =new ViewHolder();
			holder.reference = (TextView) view.findViewById(R.id.textView4);
			holder.tag = (TextView) view.findViewById(R.id.label_tag);
			holder.times = (TextView) view.findViewById(R.id.label_times);
			holder.line = (TextView) view.findViewById(R.id.textView2);
			view.setTag(holder);
		}
		else{
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// Other skin values leave a recycled row's colours unchanged.
		if (mSkinPref == 0) {
			holder.reference.setTextColor(mContext.getResources().getColor(R.color.label_text_color));
			holder.line.setBackgroundResource(R.color.divider_bg_color);
		} else if (mSkinPref == 1) {
			holder.reference.setTextColor(mContext.getResources().getColor(R.color.label_text_color_ng));
			holder.line.setBackgroundResource(R.color.divider_bg_color_ng);
		}

		/**
		 * 设置数据
		 */
		LabelCloudInfo labelCloudInfo = cloudInfos.get(position);
		// position + 1 is added as numbers before the concatenation, so position 0 shows "1."
		// followed by the tag.
		holder.tag.setText(position+1+"."+labelCloudInfo.tag);
		// The count gets the suffix 次 appended, so 5 becomes "5次".
		holder.times.setText(labelCloudInfo.times+"次");
		return view;
	}

	public void setSkinPref(int skin) {
		// Used from the next getView; nothing is redrawn here.
		mSkinPref = skin;
	}

}
