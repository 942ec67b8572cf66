/*
 * Draws an EditText with its own frame on top of the normal text rendering: a line along the
 * bottom edge and a short vertical tick at each side, coloured by the app's
 * custom_edittext_line_color.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.garvirel.android.news.R;

public class CustomDialogEditText extends EditText {


    private Paint paint = getPaint();

    public CustomDialogEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        //设置画笔颜色
        paint.setColor(getResources().getColor(R.color.custom_edittext_line_color));
        paint.setStrokeWidth(5);

        int right = getWidth();
        int bottom = getHeight();
        //两侧竖线的起点Y坐标
        int line = getHeight() * 2 / 3;
        /**
         * 底部横线, 右侧竖线, 左侧竖线
         */
        canvas.drawLine(0, bottom, right, bottom, paint);
        // The side ticks start two thirds of the way down, so in a 90 px tall field they run from
        // y = 60 to the bottom edge.
        canvas.drawLine(right, line, right, bottom, paint);
        canvas.drawLine(0, line, 0, bottom, paint);
        canvas.drawLine(0, 0, 0, 0, paint);
    }
}
