/*
 * Fills an event hit map keyed by analytics parameter names, and build returns a copy of it.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google Analytics v3's MapBuilder (see EasyTracker): builds an event hit.
 */
public class MapBuilder {

	static final String CATEGORY = "&ec";
	static final String ACTION = "&ea";
	static final String LABEL = "&el";
	static final String VALUE = "&ev";
	private final Map<String, String> hit = new HashMap<String, String>();

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.hit.put("&t", "event");
		builder.hit.put(CATEGORY, category);
		builder.hit.put(ACTION, action);
		builder.hit.put(LABEL, label);
		builder.hit.put(VALUE, value == null ? null : value.toString());
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(hit);
	}
}
