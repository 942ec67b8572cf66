/*
 * Sets an EditText hint drawn at its own size, independent of the field's text size, by wrapping
 * the hint string in a size span.
 */
package com.garvirel.android.news.tool;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.style.AbsoluteSizeSpan;
import android.widget.EditText;

/**
 * 修改EditText hint大小的类
 * 
 * 
 */
public class SettingEditTextHintSize {
	/**
	 * size is taken as dip, not pixels, because the span is built with its dip flag set to true.
	 */
	public static void SetHintSize(EditText editText, String content, int size) {
		SpannableString ss = new SpannableString(content);
		// 新建一个属性对象,设置文字的大小
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(size, true);
		// 附加属性到文本
		ss.setSpan(sizeSpan, 0, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		// 设置hint
		editText.setHint(new SpannedString(ss)); // 一定要进行转换,否则属性会消失
	}
}
