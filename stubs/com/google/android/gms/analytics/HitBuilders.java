// Stand-in for Google Analytics' HitBuilders, which no registry here serves: an event hit is a map
// of its category, action and label.
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    /** Builds an event hit. */
    public static class EventBuilder {
        private final Map<String, String> hit = new LinkedHashMap<>();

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

        /**
         * The SDK also sets the hit type and uses &ec, &ea and &el keys.
         */
        public Map<String, String> build() {
            return new LinkedHashMap<>(hit);
        }
    }
}
