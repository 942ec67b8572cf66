/*
 * Saves a bitmap as a JPEG in the FileManager folder, decodes local files, downloads an image
 * through Apache HttpClient with a given User-agent, and scales bitmaps.
 */
package com.garvirel.android.news.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 头像图片的保存、读取与下载
 */
public class PhotoUtils {

	/**
	 * 把图片保存为 FileManager 目录下的 name.jpg；图片为null时不写文件。
	 * 
	 * @return the directory, ending with "/"; callers append name + ".jpg"
	 */
	public static String saveMyBitmap(Bitmap bitmap, String name) {
		String dir = FileManager.getSaveFilePath();
		// A null bitmap writes nothing, yet the same folder is still returned, so a caller cannot
		// assume name + ".jpg" now exists.
		if (bitmap == null) {
			return dir;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(new File(dir, name + ".jpg"));
			// Quality 100 keeps the most detail; JPEG has no alpha channel, so transparent pixels
			// lose their transparency.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
		return dir;
	}

	/** 读取本地图片，文件不存在或无法解码时为null */
	public static Bitmap getLocalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}

	/** 带User-agent下载图片，失败时为null（需在子线程调用） */
	public static Bitmap returnBitMap(String url, String mAppInfo) {
		Bitmap bitmap = null;
		try {
			HttpGet httpRequest = new HttpGet(url);
			httpRequest.setHeader("User-agent", mAppInfo);
			// A new DefaultHttpClient is built on each call, and the request blocks the calling
			// thread until the body has been decoded.
			HttpResponse httpResponse = new DefaultHttpClient().execute(httpRequest);
			HttpEntity entity = httpResponse.getEntity();
			if (entity != null) {
				InputStream is = entity.getContent();
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/** 把图片缩放到指定宽高 */
	public static Bitmap big(Bitmap bitmap, int width, int height) {
		// Width and height are applied as given, so the aspect ratio is not kept; the true flag
		// turns on filtering for smoother scaling.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}
