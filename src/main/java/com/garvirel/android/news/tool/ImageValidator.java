package com.garvirel.android.news.tool;

import java.util.regex.Pattern;

/**
 * 判断地址是否指向图片文件（按扩展名，不区分大小写）。
 * Accepts a bare path as well as a full URL that carries a query string or fragment.
 */
public class ImageValidator {

	/**
	 * The part before the extension may not hold ? or #. "a/b.JPG?x=1" and "p.png#top" match;
	 * "b.jpg/c" and "x.jpg.exe" do not.
	 */
	private static final Pattern IMAGE_PATTERN = Pattern.compile(
			"^[^?#]+\\.(jpg|jpeg|png|gif|bmp|webp)([?#].*)?$",
			Pattern.CASE_INSENSITIVE);

	private static ImageValidator instance;

	public static synchronized ImageValidator getInstance() {
		if (instance == null) {
			instance = new ImageValidator();
		}
		return instance;
	}

	public static boolean validate(String image) {
		// null gives false rather than throwing.
		return image != null && IMAGE_PATTERN.matcher(image).matches();
	}
}
