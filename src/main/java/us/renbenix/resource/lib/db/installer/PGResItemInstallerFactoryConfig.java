/*
 * Registry from a type string to an installer class; create builds a fresh installer on every call
 * through reflection. Adding the same type again replaces the earlier class.
 */
package us.renbenix.resource.lib.db.installer;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class PGResItemInstallerFactoryConfig {
    private static final Map<String, Class<?>> INSTALLERS = new HashMap<>();

    public static synchronized void addInstaller(String type, Class<?> installer) {
        INSTALLERS.put(type, installer);
    }

    /**
     * A new installer for the type, built with the (Context) constructor; null if none is added.
     */
    public static synchronized IPGDataInstaller<Object> create(String type, Context context) {
        Class<?> installer = INSTALLERS.get(type);
        if (installer == null) {
            return null;
        }
        try {
            // The class needs a public (Context) constructor, and a missing one is wrapped as
            // IllegalStateException. A class that does not implement IPGDataInstaller fails this
            // cast with ClassCastException.
            @SuppressWarnings("unchecked")
            IPGDataInstaller<Object> result = (IPGDataInstaller<Object>) installer.getConstructor(Context.class).newInstance(context);
            return result;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
