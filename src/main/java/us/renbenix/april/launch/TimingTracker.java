/*
 * Stores wall-clock marks by key and returns milliseconds since a mark, removing the mark when
 * read.
 */
package us.renbenix.april.launch;

import java.util.HashMap;
import java.util.Map;

public class TimingTracker {
    private static final Map<String, Long> timestamps = new HashMap<String, Long>();

    public static void markTime(String key) {
        Long now = System.currentTimeMillis();
        synchronized (timestamps) {
            timestamps.put(key, now);
        }
    }

    /**
     * Returns 0 for an unmarked or already read key, a negative span or one over an hour; e.g.
     * marked at 1000 and read at 3500 gives 2500, and reading again gives 0.
     */
    public static long elapsedSince(String key) {
        Long eventTimestamp;
        synchronized (timestamps) {
            eventTimestamp = timestamps.remove(key);
        }
        long timeUsage;
        if (null == eventTimestamp) {
            timeUsage = 0;
        } else {
            timeUsage = System.currentTimeMillis() - eventTimestamp;
            synchronized (timestamps) {
                // 过滤掉负值或超过一小时的耗时
                if (timeUsage < 0 || timeUsage > 60 * 60 * 1000) {
                    timeUsage = 0;
                }
            }
        }
        return timeUsage;
    }
}
