/*
 * Stand-in for the Umeng social SDK (not served by any registry): the service's state object,
 * handed to listeners. The app never reads it; the stand-in passes null.
 */
package com.umeng.socialize.bean;

public class SocializeEntity {
}
