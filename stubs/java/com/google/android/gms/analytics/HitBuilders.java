/*
 * Stand-in for Google Play services' analytics hit builders: each builds the plain map of fields
 * that the Tracker stand-in logs.
 */
package com.google.android.gms.analytics;

import java.util.Map;
import java.util.TreeMap;

public class HitBuilders {

	public static class AppViewBuilder {
		private final Map<String, String> hit = new TreeMap<String, String>();

		public AppViewBuilder() {
			// The keys in this map are plain names. The library's builders use hit parameter keys
			// such as "&t" and "&cd1" instead.
			hit.put("type", "screenview");
		}

		public AppViewBuilder setCustomDimension(int index, String dimension) {
			hit.put("dimension" + index, dimension);
			return this;
		}

		public Map<String, String> build() {
			return new TreeMap<String, String>(hit);
		}
	}

	public static class EventBuilder {
		private final Map<String, String> hit = new TreeMap<String, String>();

		public EventBuilder() {
			hit.put("type", "event");
		}

		public EventBuilder setCategory(String category) {
			hit.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			hit.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			hit.put("label", label);
			return this;
		}

		public EventBuilder setValue(long value) {
			hit.put("value", Long.toString(value));
			return this;
		}

		public Map<String, String> build() {
			return new TreeMap<String, String>(hit);
		}
	}
}
