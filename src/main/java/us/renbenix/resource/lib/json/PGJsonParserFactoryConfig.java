/*
 * Registry from a type string to a parser class; create builds a new parser on every call through
 * its public no-argument constructor. Adding a type again replaces its class.
 */
package us.renbenix.resource.lib.json;

import java.util.HashMap;
import java.util.Map;

public class PGJsonParserFactoryConfig {
    private static final Map<String, Class<?>> PARSERS = new HashMap<>();

    public static synchronized void addParser(String type, Class<?> parser) {
        PARSERS.put(type, parser);
    }

    /**
     * A new parser for the type; null if none is added.
     */
    public static synchronized IPGJsonParser<?> create(String type) {
        Class<?> parser = PARSERS.get(type);
        if (parser == null) {
            return null;
        }
        try {
            // Reflection failures become IllegalStateException.
            return (IPGJsonParser<?>) parser.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
