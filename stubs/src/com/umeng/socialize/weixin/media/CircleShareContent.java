/*
 * Stand-in for the Umeng social SDK (not served by any registry): share content for WeChat
 * Moments, whose image is set with setShareMedia. The stand-in sends nothing.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;

public class CircleShareContent extends BaseShareContent {

	public void setShareMedia(UMImage image) {
	}
}
