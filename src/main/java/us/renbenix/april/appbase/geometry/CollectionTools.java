/*
 * Helpers for lists and collections that treat null as empty in emptiness, size, membership and
 * equality checks.
 */
package us.renbenix.april.appbase.geometry;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import us.renbenix.common.log.Logger;

public class CollectionTools {

    public static boolean isEmpty(Collection collection) {
        return collection == null || collection.isEmpty();
    }

    public static <T> boolean contains(T object, List<T> list) {
        return !isEmpty(list) && list.contains(object);
    }

    public static <T> int indexOf(T object, List<T> list) {
        return isEmpty(list) ? -1 : list.indexOf(object);
    }

    /**
     * Inserts at index by shifting the tail one slot right; an index at or past the end appends.
     * Example: [a,b,c] with index 1 and x builds [x,b,c], overwrites slots 1 and 2 with x and b,
     * then appends c, giving [a,x,b,c]. A negative index fails on list.get.
     */
    public static <T> void insertAt(List<T> list, int index, T object) {
        if (list == null) {
            Logger.debug("CollectionTools :add: list is null");
        } else {
            if (index >= list.size()) {
                list.add(object);
            } else {
                int count = list.size();
                List<T> reserveList = new ArrayList<T>();
                reserveList.add(object);
                for (int i = index; i < count; i++) {
                    T t = list.get(i);
                    reserveList.add(t);
                }
                int reserveCount = reserveList.size();
                for (int i = index; i < index + reserveCount; i++) {
                    T t = reserveList.get(i - index);
                    if (i < list.size()) {
                        list.set(i, t);
                    } else {
                        list.add(t);
                    }
                }
            }
        }
    }

    public static int sizeOf(Collection collection) {
        return collection == null ? 0 : collection.size();
    }

    /**
     * Copies at most out.length elements in iteration order. Slots past the copied ones keep their
     * old contents, and so does the whole array when the collection is null or empty.
     */
    public static <T> void copyTo(Collection<T> list, T[] out) {
        if (!isEmpty(list)) {
            int i = 0;
            int len = out.length;
            for (T t : list) {
                if (i < len) {
                    out[i++] = t;
                } else {
                    break;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    public static <T extends Cloneable> List<T> cloneAll(List<T> sources) {
        try {
            if (isEmpty(sources)) {
                return null;
            }

            List<T> result = new ArrayList<T>();
            int count = sources.size();
            for (int i = 0; i < count; i++) {
                T source = sources.get(i);
                Method clone = source.getClass().getDeclaredMethod("clone");
                clone.setAccessible(true);
                T clonePart = (T) clone.invoke(source);
                result.add(clonePart);
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Null and empty lists compare equal; otherwise elements are compared in order, with equals
     * called on the element from a.
     */
    public static <T> boolean equalsList(List<T> a, List<T> b) {
        int sizeA = sizeOf(a);
        int sizeB = sizeOf(b);
        if (sizeA != sizeB) {
            return false;
        }

        if (sizeA == 0) {
            return true;
        }

        for (int i = 0; i < sizeA; i++) {
            if (!a.get(i).equals(b.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each list element consumes one matching target, so duplicate targets need that many matches:
     * targets (x, x) against [x, y] give false. An empty targets array also gives false, because
     * the early return fires only after an element is removed.
     */
    public static <T> boolean containsAll(List<T> list, T... targets) {
        if (isEmpty(list) || (targets == null)) {
            return false;
        }
        List<T> remaining = new ArrayList<T>();
        for (T t : targets) {
            remaining.add(t);
        }
        for (T t : list) {
            if (remaining.contains(t)) {
                remaining.remove(t);
                if (remaining.isEmpty()) {
                    return true;
                }
            }
        }
        return false;
    }

}
