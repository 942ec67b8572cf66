/*
 * Builds toasts from the pop_toast_custom layout, placed across the full width at the top of the
 * screen.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirel.android.news.R;

public class ToastCustom extends Toast {

    public ToastCustom(Context context) {
        super(context);
    }

    /**
     * Returns a plain Toast built with the custom view, not a ToastCustom; the caller must still
     * call show().
     */
    public static Toast makeText(Context context, CharSequence text,
                                 int duration) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflate.inflate(R.layout.pop_toast_custom, null);
        TextView tv = (TextView) v.findViewById(R.id.tv_toast);
        tv.setText(text);
        toast.setView(v);
        // FILL_HORIZONTAL stretches the toast to the screen width, and TOP with zero offsets pins
        // it to the top edge.
        toast.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
        toast.setDuration(duration);
        return toast;
    }

}
