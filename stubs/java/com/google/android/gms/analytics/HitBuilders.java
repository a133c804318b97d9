// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Analytics SDK, not rebuilt): builds the event's fields.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public class HitBuilders {
	public static class EventBuilder {
		private final Map<String, String> mParams = new HashMap<String, String>();

		public EventBuilder setCategory(String category) {
			// Plain key names here, unlike the SDK's own parameter keys for event fields.
			mParams.put("category", category);
			return this;
		}

		public EventBuilder setAction(String action) {
			mParams.put("action", action);
			return this;
		}

		public EventBuilder setLabel(String label) {
			mParams.put("label", label);
			return this;
		}

		public Map<String, String> build() {
			return mParams;
		}
	}
}
