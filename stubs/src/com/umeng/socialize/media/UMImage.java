/*
 * Stand-in for the Umeng social SDK (not served by any registry): a share image given by a
 * resource id or a URL. The stand-in sends nothing.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {

	public UMImage(Context context, int resId) {
	}

	public UMImage(Context context, String url) {
	}
}
