/*
 * Declares a collection of uris with add, remove, clear, a membership test and a list view.
 */
package us.renbenix.april.module.common.bitmap;

import android.net.Uri;

import java.util.List;

public interface UriDataSource {
    void add(Uri uri);

    void remove(Uri uri);

    void clear();

    boolean contains(Uri uri);

    List<Uri> getUris();
}
