package com.google.analytics.tracking.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics v3's EasyTracker (not served by any registry): the analytics
 * service is not rebuilt, each hit is written to the log under the tag "EasyTracker".
 */
public class EasyTracker {

	private static final String TAG = "EasyTracker";
	private static EasyTracker INSTANCE;

	public static synchronized EasyTracker getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new EasyTracker();
		}
		return INSTANCE;
	}

	/**
	 * Only logs the hit; nothing reaches Google Analytics.
	 */
	public void send(Map<String, String> hit) {
		Log.i(TAG, "event category=" + hit.get(MapBuilder.CATEGORY) + " action=" + hit.get(MapBuilder.ACTION)
				+ " label=" + hit.get(MapBuilder.LABEL) + " value=" + hit.get(MapBuilder.VALUE));
	}
}
