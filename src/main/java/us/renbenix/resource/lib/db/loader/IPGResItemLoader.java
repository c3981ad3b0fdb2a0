/*
 * Contract for reading stored resources back, either one by key or all.
 */
package us.renbenix.resource.lib.db.loader;

import android.content.ContentValues;

import java.util.List;

public interface IPGResItemLoader<T> {
    /**
     * The item matching where ("resGuid"), or null.
     */
    T load(ContentValues where);

    List<T> loadAll();
}
