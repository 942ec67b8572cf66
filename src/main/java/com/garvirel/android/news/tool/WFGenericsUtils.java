package com.garvirel.android.news.tool;

import java.lang.reflect.Constructor;

/**
 * 通过反射创建对象
 */
public class WFGenericsUtils {

	/**
	 * Creates an instance through the class's no-arg constructor; null when that fails.
	 */
	public static <T> T newInstance(Class<T> clazz) {
		if (clazz == null) {
			return null;
		}
		try {
			Constructor<T> constructor = clazz.getDeclaredConstructor();
			// Lets a private no-arg constructor be used too.
			constructor.setAccessible(true);
			return constructor.newInstance();
		} catch (Exception e) {
			// Any failure, a class without a no-arg constructor included, gives null.
			e.printStackTrace();
			return null;
		}
	}
}
