/*
 * Carries keyed values between screens in a HashMap; any key or value, null included, may be
 * stored, and a repeated put replaces the earlier value.
 */
package us.renbenix.april.appbase.screen;

import java.util.HashMap;
import java.util.Map;

/**
 * Values handed from one screen to the next, or back to the screen below.
 */
public class ScreenParams {
    private final Map<String, Object> values = new HashMap<>();

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    /**
     * Tells a key stored with a null value apart from a key never stored, which get alone cannot
     * do.
     */
    public boolean hasKey(String key) {
        return values.containsKey(key);
    }
}
