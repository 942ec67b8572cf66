/*
 * Parses the first argument, a JSON array string rather than a URL, into ImgAlbum items off the
 * main thread, then hands the list to the callback on the main thread.
 */
package com.garvirel.android.news.service;

import android.os.AsyncTask;

import com.garvirel.android.news.bean.ImgAlbum;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImgAlbumTask extends AsyncTask<String, Void, ArrayList<ImgAlbum>>{
	private ArrayList<ImgAlbum> mImgAlbums;
	private ImgAlbumCallbackInter callback;

	public ImgAlbumTask(ImgAlbumCallbackInter callback) {
		this.callback = callback;
	}

	@Override
	protected ArrayList<ImgAlbum> doInBackground(String... params) {
		try {
			mImgAlbums = new ArrayList<ImgAlbum>();
			JSONArray jsonArray = new JSONArray(params[0]);
			
			for(int i = 0;i < jsonArray.length(); i++){
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				String src = jsonObject.getString("src");
				String title = jsonObject.getString("title");
				String id = jsonObject.getString("id");
				// A relative source gets the site host prefixed, so "/a.jpg" becomes the host
				// followed by "/a.jpg". A source that already starts with http is kept as is.
				if(!src.startsWith("http")){
					src = "http://news.app.example" + src;
				}
				ImgAlbum imgAlbum = new ImgAlbum(title, src, id);
				mImgAlbums.add(imgAlbum);
			}
		} catch (JSONException e) {

		}
		// A parse error stops at the failing item, so the callback gets only the items parsed
		// before it, possibly none.
		return mImgAlbums;
	}

	@Override
	protected void onPostExecute(ArrayList<ImgAlbum> result) {
		callback.setImgAlbums(result);
		super.onPostExecute(result);
	}


}
