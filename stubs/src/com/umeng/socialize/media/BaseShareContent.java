/*
 * Stand-in for the Umeng social SDK (not served by any registry): the content of one share
 * (text, title, link, image), the common type UMSocialService.setShareMedia takes. The stand-in
 * sends nothing, so the content is not kept.
 */
package com.umeng.socialize.media;

public class BaseShareContent {

	public void setShareContent(String shareContent) {
	}

	public void setTitle(String title) {
	}

	public void setTargetUrl(String targetUrl) {
	}

	public void setShareImage(UMImage image) {
	}
}
