/*
 * Stand-in for the Umeng social SDK (not served by any registry): share content for a WeChat
 * friend. The stand-in sends nothing.
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.BaseShareContent;

public class WeiXinShareContent extends BaseShareContent {
}
