/*
 * Stand-in for the Umeng social SDK (not served by any registry): share content for
 * QZone. The stand-in sends nothing.
 */
package com.umeng.socialize.media;

public class QZoneShareContent extends BaseShareContent {
}
