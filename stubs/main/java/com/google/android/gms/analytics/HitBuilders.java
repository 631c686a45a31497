/*
 * Stand-in for the Google Analytics v4 hit builders (com.google.android.gms.analytics.HitBuilders),
 * which no registry serves: each builder builds the hit's parameters as a map with
 * Measurement-Protocol-like short keys ("t" hit type, "ec"/"ea"/"ev" event fields, "exd"/"exf"
 * exception fields).
 */
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {

    /**
     * Common part of the builders: the parameters collected so far.
     */
    public static class HitBuilder<T extends HitBuilder<T>> {

        private final Map<String, String> mParams = new LinkedHashMap<String, String>();

        protected HitBuilder(String hitType) {
            mParams.put("t", hitType);
        }

        @SuppressWarnings("unchecked")
        protected T set(String key, String value) {
            if (value != null) {
                mParams.put(key, value);
            } else {
                mParams.remove(key);
            }
            return (T) this;
        }

        public Map<String, String> build() {
            return new LinkedHashMap<String, String>(mParams);
        }
    }

    /**
     * A screen view hit.
     */
    public static class AppViewBuilder extends HitBuilder<AppViewBuilder> {

        public AppViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {

        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            return set("ec", category);
        }

        public EventBuilder setAction(String action) {
            return set("ea", action);
        }

        public EventBuilder setValue(long value) {
            return set("ev", Long.toString(value));
        }
    }

    public static class ExceptionBuilder extends HitBuilder<ExceptionBuilder> {

        public ExceptionBuilder() {
            super("exception");
        }

        public ExceptionBuilder setDescription(String description) {
            return set("exd", description);
        }

        public ExceptionBuilder setFatal(boolean fatal) {
            return set("exf", fatal ? "1" : "0");
        }
    }
}
