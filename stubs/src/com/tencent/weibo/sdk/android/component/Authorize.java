/*
 * Stand-in for the Tencent Weibo SDK (not served by any registry): the SDK's web sign-in screen.
 * Not rebuilt: it finishes at once, which leaves the sign-in cancelled.
 */
package com.tencent.weibo.sdk.android.component;

import android.app.Activity;
import android.os.Bundle;

public class Authorize extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
