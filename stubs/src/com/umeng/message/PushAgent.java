/*
 * Stand-in for the Umeng push SDK (not served by any registry). Push is not rebuilt: nothing is
 * registered or received. enable/disable only keep the on/off state (readable with isEnabled, for
 * a run's checks) and answer onSuccess.
 */
package com.umeng.message;

import android.content.Context;

public class PushAgent {

	private static PushAgent sInstance;

	private boolean enabled;

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void onAppStart() {
	}

	public void enable(IUmengCallback callback) {
		enabled = true;
		callback.onSuccess();
	}

	public void disable(IUmengCallback callback) {
		enabled = false;
		callback.onSuccess();
	}

	public boolean isEnabled() {
		return enabled;
	}
}
