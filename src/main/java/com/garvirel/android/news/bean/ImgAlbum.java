/*
 * One image in an album, holding a title, an image source and an id; it has only getters, so
 * values are fixed at construction.
 */
package com.garvirel.android.news.bean;

import java.io.Serializable;

/**
 * 图集中的一张图片
 */
public class ImgAlbum implements Serializable {
	private static final long serialVersionUID = 1L;
	private String title;
	private String imgSrc;
	private String id;

	public ImgAlbum(String title, String imgSrc, String id) {
		this.title = title;
		this.imgSrc = imgSrc;
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public String getImgSrc() {
		return imgSrc;
	}

	public String getId() {
		return id;
	}
}
