/*
 * Registry from a type string to a loader class; create builds a new loader on every call through
 * its public (Context) constructor. Adding a type again replaces its class, and both methods share
 * the class lock.
 */
package us.renbenix.resource.lib.db.loader;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PGResItemLoaderFactoryConfig {
    private static final Map<String, Class<?>> LOADERS = new HashMap<>();

    public static synchronized void addLoader(String type, Class<?> loader) {
        LOADERS.put(type, loader);
    }

    /**
     * A new loader for the type, built with the (Context) constructor; null if none is added.
     */
    public static synchronized IPGResItemLoader<?> create(String type, Context context) {
        Class<?> loader = LOADERS.get(type);
        if (loader == null) {
            return null;
        }
        try {
            // Reflection failures become IllegalStateException.
            return (IPGResItemLoader<?>) loader.getConstructor(Context.class).newInstance(context);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
