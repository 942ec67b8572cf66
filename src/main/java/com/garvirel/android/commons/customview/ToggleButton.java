/*
 * Base LinearLayout for multi-button selectors. It keeps the construction Context for subclasses,
 * and setValue does nothing at this level.
 */
package com.garvirel.android.commons.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 多个按钮的选择控件的基类；选中的值由子类在setValue中显示出来。
 */
public class ToggleButton extends LinearLayout {

	protected Context context;

	public ToggleButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setValue(int value) {
	}
}
