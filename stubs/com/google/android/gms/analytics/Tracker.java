// Stand-in for Google Analytics' Tracker: keeps its settings; hits are dropped.
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {
	public final String trackingId;
	public String screenName;
	public boolean advertisingIdCollection;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void setScreenName(String name) {
		screenName = name;
	}

	public void send(Map<String, String> hit) {
	}

	public void enableAdvertisingIdCollection(boolean enabled) {
		advertisingIdCollection = enabled;
	}
}
