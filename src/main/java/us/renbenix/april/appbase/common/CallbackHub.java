/*
 * Two hash sets hold the registered keys and the keys selected this round. select compares their
 * sizes and, on a full round, empties the selected set before calling back.
 */
package us.renbenix.april.appbase.common;

import java.util.HashSet;
import java.util.Set;

/**
 * Waits for a set of keys: the callback runs once every added key has been selected, and the hub
 * then waits for all of them again.
 */
public class CallbackHub {
    private final Set<Object> keys = new HashSet<>();
    private final Set<Object> selected = new HashSet<>();
    private Callback callback;

    public interface Callback {
        void call();
    }

    public void add(Object key) {
        keys.add(key);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void select(int key) {
        // The int is boxed to an Integer, so it matches only keys added as Integers. With keys 1
        // and 2, select(1), select(1), select(2) fires once, since a repeat adds nothing to the
        // set.
        if (!keys.contains(key)) {
            return;
        }
        selected.add(key);
        if (selected.size() == keys.size()) {
            // Cleared before the callback, so selections made inside the callback count toward the
            // next round.
            selected.clear();
            if (callback != null) {
                callback.call();
            }
        }
    }
}
