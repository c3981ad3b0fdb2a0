/*
 * A hash set of pending task keys. A key added twice is one entry, so one remove finishes it.
 */
package us.renbenix.april.appbase.common;

import java.util.HashSet;
import java.util.Set;

/**
 * Pending tasks by key; the callback fires when a remove leaves none.
 */
public class TaskCounter {
    private final Set<Object> tasks = new HashSet<>();
    private Callback callback;

    public interface Callback {
        void onComplete();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void add(Object task) {
        tasks.add(task);
    }

    public void remove(Object task) {
        // Fires only when this call removed a key and left the set empty. Removing an unknown key
        // never fires it.
        if (tasks.remove(task) && tasks.isEmpty() && callback != null) {
            callback.onComplete();
        }
    }
}
