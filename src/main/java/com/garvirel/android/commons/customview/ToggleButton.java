package com.garvirel.android.commons.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 多个按钮的选择控件的基类，保存当前选中的值。
 */
public class ToggleButton extends LinearLayout {

	protected Context context;
	/** 当前选中的值 */
	private int value = -1;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setValue(int value) {
		this.value = value;
	}
}
