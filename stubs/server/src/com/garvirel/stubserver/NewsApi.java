package com.garvirel.stubserver;

/** Placeholder until written. */
public class NewsApi {
	static void register() {
	}
}
