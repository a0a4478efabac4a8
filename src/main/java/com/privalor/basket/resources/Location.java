package com.privalor.basket.resources;

/**
 * Where a text resource (e.g. shader source) comes from.
 */
public interface Location {
	String content();
}
