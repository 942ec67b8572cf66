/*
 * Shows messages through one shared Toast made by ToastCustom, replacing its text instead of
 * stacking new toasts; every read and write of mToast happens on the main thread through
 * runOnMain.
 */
package com.garvirel.android.news.tool;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.garvirel.android.news.R;

/**
 * 全局只用一个Toast：新的提示替换正在显示的文字。
 * Callers may be on worker threads, so the work is always done on the main Looper.
 */
public class ToastUtils {

	private static final Handler mHandler = new Handler(Looper.getMainLooper());
	private static Toast mToast;

	private static void runOnMain(Runnable runnable) {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			mHandler.post(runnable);
		}
	}

	public static void showToast(Context context, final String text) {
		// The shared Toast outlives the caller, so it is built from the application context rather
		// than from the caller's Context.
		final Context appContext = context.getApplicationContext();
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (mToast == null) {
					mToast = ToastCustom.makeText(appContext, text, Toast.LENGTH_SHORT);
				} else {
					// Relies on the view that ToastCustom built containing a TextView with id
					// tv_toast.
					TextView tv = (TextView) mToast.getView().findViewById(R.id.tv_toast);
					tv.setText(text);
				}
				mToast.show();
			}
		});
	}

	public static void cancelToast() {
		runOnMain(new Runnable() {
			@Override
			public void run() {
				if (mToast != null) {
					mToast.cancel();
					// Cleared so the next showToast builds a fresh Toast instead of reusing the
					// cancelled one.
					mToast = null;
				}
			}
		});
	}
}
