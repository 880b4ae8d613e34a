/*
 * Stand-in for Google Play services' analytics Tracker: instead of reporting to the analytics
 * service, send writes the hit, with the tracking id and the current screen, to the log under the
 * tag "Tracker", so a run shows what was reported.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	private final String trackingId;
	private String screenName;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new TreeMap<String, String>(hit);
		sent.put("tid", trackingId);
		sent.put("screen", screenName);
		Log.i("Tracker", sent.toString());
	}
}
