/*
 * Counts down on a background thread, updating a TextView through a Handler once a second. At the
 * end it restores the get-code text, makes the view clickable and broadcasts an sms_time_over
 * intent. run must be started off the main thread, since it sleeps between ticks.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.TextView;

import com.garvirel.android.news.R;

public class CountdownTimer implements Runnable {

	int secondsLeft = 60;
	private Handler mHandler;
	private TextView textView;
	private Context context;

	public CountdownTimer(Context context, Handler mHandler, TextView textView) {
		this.mHandler = mHandler;
		this.textView = textView;
		this.context = context;
	}

	@Override
	public void run() {
		// The loop stops at 1, so the view shows 59 down to 1 over about 59 seconds. Each posted
		// Runnable reads the field when it runs, so it may show a later value.
		while (secondsLeft > 1) {
			secondsLeft--;
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					textView.setText(secondsLeft
							+ context.getResources().getString(
									R.string.count_down_timer_tip));
				}
			});
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				textView.setText(context.getResources().getString(
						R.string.phone_register_tv_getcode));
				textView.setClickable(true);
				Intent timeIntent = new Intent(
						"com.garvirel.android.news.sms_time_over");
				context.sendBroadcast(timeIntent);
			}
		});
		// Reset so the same instance can be run again.
		secondsLeft = 60;
	}

}
