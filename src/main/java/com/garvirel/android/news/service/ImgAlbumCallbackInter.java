/*
 * Receives the image album list parsed by ImgAlbumTask.
 */
package com.garvirel.android.news.service;

import com.garvirel.android.news.bean.ImgAlbum;

import java.util.ArrayList;

public interface ImgAlbumCallbackInter {
	void setImgAlbums(ArrayList<ImgAlbum> imgAlbums);
}
