package com.lansatra.simbox.events;

import java.util.Map;

/**
 * A global event named by its key, with an optional map of values.
 */
public class FireGlobalEvent {

    private final String key;
    private final Map<String, Object> param;

    public FireGlobalEvent(String key) {
        this(key, null);
    }

    @SuppressWarnings("unchecked")
    public FireGlobalEvent(String key, Map<String, ?> param) {
        this.key = key;
        // The same map is kept, not copied; it is null when the one-argument constructor is used.
        this.param = (Map<String, Object>) param;
    }

    public String getKey() {
        return key;
    }

    public Map<String, Object> getParam() {
        return param;
    }
}
