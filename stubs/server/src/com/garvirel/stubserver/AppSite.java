package com.garvirel.stubserver;

/** Placeholder until written. */
public class AppSite {
	static void register() {
	}
}
