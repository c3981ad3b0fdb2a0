/*
 * Reinterprets a list's element type without copying it or checking its elements.
 */
package us.renbenix.resource.lib.util;

import java.util.List;

public class CollectionUtils {

    @SuppressWarnings("unchecked")
    public static <T> List<T> coercionType(List<?> list) {
        return (List<T>) list;
    }
}
