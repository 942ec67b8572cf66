/*
 * Stand-in for the Sina Weibo SDK (not served by any registry): the image of a share message.
 * The stand-in sends no image, so it is not kept.
 */
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject {

	public void setImageObject(Bitmap bitmap) {
	}
}
