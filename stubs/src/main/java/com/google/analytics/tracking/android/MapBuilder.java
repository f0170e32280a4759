package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MapBuilder of Google Analytics v3 (on no registry): builds the parameters of
 * one hit, under the same "&x" keys that the app sets on its tracker.
 */
public class MapBuilder {

    private final Map<String, String> params = new HashMap<String, String>();

    private MapBuilder(String hitType) {
        put("&t", hitType);
    }

    public static MapBuilder createAppView() {
        return new MapBuilder("appview");
    }

    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        return new MapBuilder("event").put("&ec", category).put("&ea", action).put("&el", label)
                .put("&ev", value == null ? null : value.toString());
    }

    public static MapBuilder createException(String description, Boolean fatal) {
        return new MapBuilder("exception").put("&exd", description)
                .put("&exf", fatal == null ? null : (fatal ? "1" : "0"));
    }

    public static MapBuilder createSocial(String network, String action, String target) {
        return new MapBuilder("social").put("&sn", network).put("&sa", action).put("&st", target);
    }

    public static MapBuilder createTiming(String category, Long intervalInMillis, String name, String label) {
        return new MapBuilder("timing").put("&utc", category)
                .put("&utt", intervalInMillis == null ? null : intervalInMillis.toString())
                .put("&utv", name).put("&utl", label);
    }

    private MapBuilder put(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
        return this;
    }

    public Map<String, String> build() {
        return new HashMap<String, String>(params);
    }
}
