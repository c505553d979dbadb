/* Stand-in for the Flurry analytics agent: events are logged, not sent anywhere. */
package com.flurry.android;

import android.util.Log;

public final class FlurryAgent {
	public static void logEvent(String event, boolean timed) {
		// Timed only adds a suffix to the log line here, while Flurry keeps a timed event open
		// until endTimedEvent is called.
		Log.i("Flurry", "Event: " + event + (timed ? " (timed)" : ""));
	}
}
