/*
 * Stand-in for the WeChat SDK (not served by any registry): the WeChat API handle. The app only
 * declares a field of this type, so it has no members.
 */
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
}
