/*
 * Returns the source text it was built with, unchanged, on every content() call.
 */
package com.privalor.basket.resources;

/**
 * Source text given in code.
 */
public class StringCodeLocation implements Location {
	private final String code;

	public StringCodeLocation(String code) {
		this.code = code;
	}

	@Override
	public String content() {
		return code;
	}
}
