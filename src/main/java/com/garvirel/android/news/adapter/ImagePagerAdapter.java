/*
 * Each page is inflated from image_pager_item, filled with the album entry's title and image
 * through the app's ImageLoader, and added to the container. The inflated view is itself the page
 * key, so isViewFromObject compares by identity and destroyItem removes that view. setPrimaryItem
 * records each distinct image id the user lands on in openedAlbum, which callers read through
 * getOpenedAlbum.
 */
package com.garvirel.android.news.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvirel.android.news.R;
import com.garvirel.android.news.bean.ImgAlbum;
import com.garvirel.android.news.tool.ImageLoader;

import java.util.ArrayList;

/**
 * 图片浏览的页面适配器，每页一张图片和它的标题。
 * 图片经ImageLoader加载并缓存到本地，保存图片时从缓存复制。
 */
public class ImagePagerAdapter extends PagerAdapter {

	private ArrayList<ImgAlbum> imgAlbums;
	private LayoutInflater inflater;
	private ImageLoader mImageLoader;
	/** 已经看过的图片id */
	private ArrayList<String> openedAlbum = new ArrayList<String>();

	public ImagePagerAdapter(ArrayList<ImgAlbum> imgAlbums, Context context) {
		this.imgAlbums = imgAlbums;
		inflater = LayoutInflater.from(context);
		mImageLoader = new ImageLoader(context);
	}

	/**
	 * 获取已经看过的图片id
	 */
	public ArrayList<String> getOpenedAlbum() {
		// The caller gets the same list instance that setPrimaryItem keeps adding to.
		return openedAlbum;
	}

	@Override
	public int getCount() {
		return imgAlbums.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImgAlbum imgAlbum = imgAlbums.get(position);
		// The view is not attached during inflation because instantiateItem adds it to the
		// container itself two lines below.
		View page = inflater.inflate(R.layout.image_pager_item, container, false);
		ImageView imageView = (ImageView) page.findViewById(R.id.image_pager_img);
		TextView title = (TextView) page.findViewById(R.id.image_pager_title);
		title.setText(imgAlbum.getTitle());
		mImageLoader.DisplayImage(imgAlbum.getImgSrc(), imageView, null, false, true, false);
		container.addView(page);
		return page;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * 当前显示的页面，记下它的图片id
	 */
	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// The ViewPager can call setPrimaryItem many times for the same position, so the contains
		// check keeps each id listed once, in first-viewed order.
		String id = imgAlbums.get(position).getId();
		if (!openedAlbum.contains(id)) {
			openedAlbum.add(id);
		}
	}
}
