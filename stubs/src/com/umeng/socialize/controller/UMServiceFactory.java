/*
 * Stand-in for the Umeng social SDK (not served by any registry): hands out the UMSocialService
 * stand-in for a descriptor.
 */
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}
}
