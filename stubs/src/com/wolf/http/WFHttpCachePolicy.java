/*
 * Stand-in for the com.wolf.http async HTTP library (not served by any registry): the cache
 * policy a request is made with. Only Default is used by the app, and it means "no cache": one
 * network answer, delivered with isCache = false.
 */
package com.wolf.http;

public enum WFHttpCachePolicy {
	WFAsyncCachePolicyType_Default
}
