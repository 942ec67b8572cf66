/*
 * Copies JSON values into beans and bean fields into request parameters by reflection, using each
 * field's name as the key. Both directions go through getBeanFields. It collects non-static,
 * non-final fields from the class upward, stopping before java.* classes, and makes them
 * accessible.
 */
package com.garvirel.android.news.tool;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Bean与JSON互转：字段名即JSON的key（也即接口参数名）。
 */
public class WFFastJSON {

	/**
	 * Instance fields of the bean's class and its superclasses, stopping at java.* classes;
	 * static and final fields are left out.
	 */
	private static List<Field> getBeanFields(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		// The class's own fields come before its superclasses' fields; a name declared at two
		// levels appears twice, parseJSON sets both, and in convertObjToMap the superclass value,
		// put last, wins.
		for (Class<?> c = clazz; c != null && !c.getName().startsWith("java."); c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)) {
					continue;
				}
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/**
	 * 用JSON中与字段同名的值填充bean，值按字段类型转换；JSON中没有的字段保持原值。
	 */
	public static void parseJSON(JSONObject jsonObj, Object bean) {
		if (jsonObj == null || bean == null) {
			return;
		}
		for (Field field : getBeanFields(bean.getClass())) {
			String key = field.getName();
			if (!jsonObj.has(key)) {
				continue;
			}
			Class<?> type = field.getType();
			Object value = jsonObj.opt(key);
			try {
				if (jsonObj.isNull(key)) {
					// Primitive fields keep their value on JSON null, since setting null on them
					// would fail.
					if (!type.isPrimitive()) {
						field.set(bean, null);
					}
				} else if (type == String.class) {
					field.set(bean, value.toString());
				} else if (type == int.class || type == Integer.class) {
					// The opt getters coerce numeric strings, so "12" sets 12, while text that is
					// not a number gives 0, or false for booleans.
					field.set(bean, jsonObj.optInt(key));
				} else if (type == long.class || type == Long.class) {
					field.set(bean, jsonObj.optLong(key));
				} else if (type == double.class || type == Double.class) {
					field.set(bean, jsonObj.optDouble(key, 0));
				} else if (type == float.class || type == Float.class) {
					field.set(bean, (float) jsonObj.optDouble(key, 0));
				} else if (type == boolean.class || type == Boolean.class) {
					field.set(bean, jsonObj.optBoolean(key));
				} else if (type.isInstance(value)) {
					field.set(bean, value);
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 把bean的字段转成请求参数：字段名 → String.valueOf(值)，值为null的字段不放入。
	 * The map is a HashMap, so callers may add more parameters to it.
	 */
	public static Map<String, String> convertObjToMap(Object bean) {
		Map<String, String> params = new HashMap<String, String>();
		if (bean == null) {
			return params;
		}
		for (Field field : getBeanFields(bean.getClass())) {
			try {
				Object value = field.get(bean);
				// Null fields are left out, but primitive fields are always present, so an unset
				// int goes out as "0".
				if (value != null) {
					params.put(field.getName(), String.valueOf(value));
				}
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
		return params;
	}
}
