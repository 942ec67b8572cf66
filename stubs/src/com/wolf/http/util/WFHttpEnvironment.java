/*
 * Stand-in for the com.wolf.http async HTTP library (not served by any registry): holds the
 * application Context the app sets once (MainActivity.onCreate) and reads back everywhere.
 * It is null until setContext has run.
 */
package com.wolf.http.util;

import android.content.Context;

public class WFHttpEnvironment {

	private static Context sContext;

	public static void setContext(Context context) {
		Context app = context.getApplicationContext();
		sContext = app != null ? app : context;
	}

	public static Context getContext() {
		return sContext;
	}
}
