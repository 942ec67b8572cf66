/*
 * Formats byte counts, sums file and folder sizes, and downloads a URL into the FileManager cache
 * folder under a name derived by MD5. downloadFile writes to a ".tmp" sibling and renames it only
 * after a complete, flushed and closed write. The final name therefore holds either a whole
 * download or nothing.
 */
package com.garvirel.android.news.tool;

import android.content.Context;

import com.garvirel.android.news.bean.AppInfo;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;

/**
 * 文件大小计算和资源文件下载
 */
public class FileUtil {
	/**
	 * Shared by all instances and calls; the same URL always yields the same file name, which is
	 * how a later call finds the cached copy.
	 */
	private static Md5FileNameGenerator fileNameGenerator = new Md5FileNameGenerator();

	/**
	 * 把字节数转为 B/KB/MB/GB 显示
	 */
	public String FormetFileSize(long fileS) {
		DecimalFormat df = new DecimalFormat("0.00");
		// Each unit boundary is a power of 1024; for example 1536 bytes is below 1048576, so it
		// prints 1536/1024 as "1.50KB".
		if (fileS < 1024) {
			return fileS + "B";
		} else if (fileS < 1048576) {
			return df.format((double) fileS / 1024) + "KB";
		} else if (fileS < 1073741824) {
			return df.format((double) fileS / 1048576) + "MB";
		} else {
			return df.format((double) fileS / 1073741824) + "GB";
		}
	}

	/**
	 * 单个文件的大小
	 */
	public long getFileSizes(File file) {
		if (file.exists() && file.isFile()) {
			return file.length();
		}
		return 0;
	}

	/**
	 * 文件夹（含子文件夹）的大小
	 */
	public long getFileSize(File dir) {
		long size = 0;
		// listFiles gives null for a path that is not a directory or cannot be read, and that
		// counts as size 0.
		File[] files = dir.listFiles();
		if (files == null) {
			return 0;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				size += getFileSize(file);
			} else {
				size += file.length();
			}
		}
		return size;
	}

	/**
	 * 返回 url 在缓存目录中的文件（文件名为 url 的 md5），本地没有时先下载。
	 * 下载失败时返回的文件不存在，不会返回 null。
	 */
	public File downloadFile(String url, Context context) {
		File dir = new File(FileManager.getSaveFilePath());
		File resFile = new File(dir, fileNameGenerator.generate(url));
		// 只下载 http/https 地址
		if (resFile.exists() || !url.startsWith("http")) {
			return resFile;
		}
		File tmpFile = new File(dir, resFile.getName() + ".tmp");
		HttpURLConnection conn = null;
		InputStream input = null;
		FileOutputStream fileOut = null;
		boolean success = false;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setRequestProperty("User-agent", AppInfo.getInstance()
					.AppInfoSearch(context));
			conn.setUseCaches(false);
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// 空间不足时不下载
			if (dir.getFreeSpace() < conn.getContentLength()) {
				// Reached only when the reported length exceeds the free space; getContentLength
				// returns -1 when the server sends no length, so an unknown size never stops the
				// download here.
				return resFile;
			}
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				input = conn.getInputStream();
				fileOut = new FileOutputStream(tmpFile);
				byte[] buffer = new byte[2048];
				int len;
				while ((len = input.read(buffer)) != -1) {
					fileOut.write(buffer, 0, len);
				}
				fileOut.flush();
				success = true;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (fileOut != null) {
				try {
					fileOut.close();
				} catch (IOException e) {
					// A failed close may mean not all data reached the file, so the download
					// counts as failed and the temp file is deleted below.
					success = false;
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		// 完整下载后才改名，避免留下不完整的缓存文件
		if (!success || !tmpFile.renameTo(resFile)) {
			tmpFile.delete();
		}
		return resFile;
	}
}
