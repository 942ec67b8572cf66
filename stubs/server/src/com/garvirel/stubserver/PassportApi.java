package com.garvirel.stubserver;

/** Placeholder until written. */
public class PassportApi {
	static void register() {
	}
}
